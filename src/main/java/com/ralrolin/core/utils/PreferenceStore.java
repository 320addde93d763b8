/*
 * Wraps one private SharedPreferences file with typed put and get methods. Every put writes into a
 * single editor kept for the object's life, so values stay only staged until commit() or a put
 * with useCommit true saves them; such a commit also saves every earlier staged put. When
 * construction got no context or threw, the editor stays null: puts and commit return false, gets
 * return their defaults and getAll returns null, each logging an error.
 */
package com.ralrolin.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private String prefName;
    private static final String tag = PreferenceStore.class.getCanonicalName();

    /**
     * A null context skips setup without logging anything; a failure during setup is logged
     * through LogUtils.e, which always prints.
     */
    public PreferenceStore(Context context, String name) {

        if(context!=null){
            try{
                this.prefName = name;
                this.preferences = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
                this.editor = this.preferences.edit();
            }catch(Exception e){
                e.printStackTrace();
                LogUtils.e(tag, "ConfigModel()>>"+e);
            }
        }
    }

    public boolean putString(String key, String value, boolean useCommit) {
        if (!isEditorAvailable()) {
            return false;
        }

        // A null key throws NullPointerException here because nothing catches it; without
        // useCommit the method returns true although nothing is saved yet.
        this.editor.putString(key.toString(), value);
        if (useCommit)
            return this.editor.commit();
        else
            return true;
    }

    public boolean putString(String key, String value) {
        return putString(key, value, false);
    }

    public boolean putInt(String key, int value, boolean useCommit) {
        if (!isEditorAvailable()) {
            return false;
        }
        this.editor.putInt(key.toString(), value);
        if (useCommit)
            return this.editor.commit();
        else
            return true;
    }

    public boolean putInt(String key, int value) {
        return putInt(key, value, false);
    }

    public boolean putFloat(String key, float value, boolean useCommit) {
        if (!isEditorAvailable()) {
            return false;
        }
        this.editor.putFloat(key.toString(), value);
        if (useCommit)
            return this.editor.commit();
        else
            return true;
    }

    public boolean putFloat(String key, float value) {
        return putFloat(key, value, false);
    }

    public boolean putBoolean(String key, boolean value, boolean useCommit) {
        if (!isEditorAvailable()) {
            return false;
        }
        this.editor.putBoolean(key.toString(), value);
        if (useCommit)
            return this.editor.commit();
        else
            return true;
    }

    public boolean putBoolean(String key, boolean value) {
        return putBoolean(key, value, false);
    }

    public boolean putLong(String key,long value){
        return putLong(key, value,false);
    }

    public boolean putLong(String key, long value, boolean useCommit) {
        if(!isEditorAvailable()){
            return false;
        }
        this.editor.putLong(key.toString(), value);
        if (useCommit)
            return this.editor.commit();
        else
            return true;
    }

    /**
     * Any exception, such as a value of another type under this key or a null entry, gives
     * defValue. A null defValue is unboxed inside the try, so it also comes back as null.
     */
    public Long getLong(String entry, Long defValue) {
        Long ret = defValue;
        if (isEditorAvailable()) {
            try {
                ret = this.preferences.getLong(entry.toString(), defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * A missing entry and a read error both give defValue, so the caller cannot tell them apart.
     */
    public String getString(String entry, String defValue) {
        String ret = defValue;
        if (isEditorAvailable()) {
            try {
                ret = this.preferences.getString(entry.toString(), defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int getInt(String entry, int defValue) {
        int ret = defValue;
        if (isEditorAvailable()) {
            try {
                ret = this.preferences.getInt(entry.toString(), defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public float getFloat(String entry, float defValue) {
        float ret = defValue;
        if (isEditorAvailable()) {
            try {
                ret = this.preferences.getFloat(entry.toString(), defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public boolean getBoolean(String entry, boolean defValue) {
        boolean ret = defValue;
        if (isEditorAvailable()) {
            try {
                ret = this.preferences.getBoolean(entry.toString(), defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Writes everything staged in the shared editor and blocks until done; false when the write
     * failed or the store was never set up.
     */
    public boolean commit() {
        boolean ret = false;
        if (isEditorAvailable()) {
            ret = this.editor.commit();
        }
        else
            ret = false;
        return ret;
    }

    /**
     * The only setup check behind every method; it logs an error on each call made while the store
     * is unusable.
     */
    private boolean isEditorAvailable() {
        if (this.editor == null) {
            LogUtils.e(tag, "class ConfigModel>>Settings are null");
            return false;
        } else
            return true;
    }

    /**
     * Holds saved entries only; values still staged in the editor are not included.
     */
    public Map<String, ?> getAll() {
        Map<String, ?> ret = null;
        if (isEditorAvailable()) {
            ret = this.preferences.getAll();
        }
        return ret;
    }
}

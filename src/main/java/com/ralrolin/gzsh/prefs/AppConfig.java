package com.ralrolin.gzsh.prefs;

import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.core.utils.PreferenceStore;
import com.ralrolin.gzsh.MyApplication;

import java.util.List;

/**
 * App settings kept in one preferences file. Every write is committed at once.
 */
public class AppConfig {
    private static AppConfig instance;
    private final PreferenceStore store;

    private AppConfig() {
        store = new PreferenceStore(MyApplication.getInstance(), "gz_app_config");
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * The guide pages show until FirstLoadActivity sets the first-start flag to 1.
     */
    public void canIShowReadme(WelcomePresenter presenter) {
        if (store.getInt("first_start_flag", 0) != 1) {
            presenter.showReadme();
        } else {
            presenter.skipReadme();
        }
    }

    public void setFirstStartFlag(int flag) {
        store.putInt("first_start_flag", flag, true);
    }

    /** Failed login-code count (0 to 19), or the lock start in milliseconds. */
    public String getLoginCodeFlag() {
        return store.getString("login_code_flag", "0");
    }

    public void setLoginCodeFlag(String flag) {
        store.putString("login_code_flag", flag, true);
    }

    /** Time of a shortcut tap not yet served, or -1. */
    public long getKeyShortcutOpenDoor() {
        return store.getLong("shortcut_open_door", -1L);
    }

    public void setKeyShortcutOpenDoor(long time) {
        store.putLong("shortcut_open_door", time, true);
    }

    /** The gate chosen for a room, or -1. */
    public long getKeyOpenDoorGateId(String roomId) {
        return store.getLong("open_door_gate_" + roomId, -1L);
    }

    /**
     * Where the gate chosen for a room stands among its gates (ids compared as strings, so a saved
     * 12 matches gate_id "12"); 0, the first gate, when none was chosen or the room no longer has it.
     */
    public int getOpenDoorGateIndex(String roomId, List<DBGate> gates) {
        String gateId = String.valueOf(getKeyOpenDoorGateId(roomId));
        for (int i = 0; i < gates.size(); i++) {
            if (gates.get(i).getGate_id().equals(gateId)) {
                return i;
            }
        }
        return 0;
    }

    public void setKeyOpenDoorGateId(String roomId, Long gateId) {
        store.putLong("open_door_gate_" + roomId, gateId, true);
    }

    public long getDownloadId() {
        return store.getLong("download_id", -1L);
    }

    public void setDownloadId(long id) {
        store.putLong("download_id", id, true);
    }

    /** Version of the installed H5 bundle; the bundled one (21) until another is installed. */
    public int getDynamicResourceResVersionCode() {
        return store.getInt("h5_version", 21);
    }

    public void setDynamicResourceResVersionCode(int version) {
        store.putInt("h5_version", version, true);
    }

    public int getHomePageInstallState() {
        return store.getInt("h5_install_state", 0);
    }

    public void setHomePageInstallState(int state) {
        store.putInt("h5_install_state", state, true);
    }

    public long getStartDayTime() {
        return store.getLong("start_day_time", 0L);
    }

    public void setStartDayTime(long time) {
        store.putLong("start_day_time", time, true);
    }

    public long getStartDayTimeAnyNetwork() {
        return store.getLong("start_day_time_any_network", 0L);
    }

    public void setStartDayTimeAnyNetwork(long time) {
        store.putLong("start_day_time_any_network", time, true);
    }

    /** Scale settings: -1 until saved. */
    public int getThirdLexinCM() {
        return store.getInt("lexin_cm", -1);
    }

    public void setThirdLexinCM(int cm) {
        store.putInt("lexin_cm", cm, true);
    }

    public int getThirdLexinYear() {
        return store.getInt("lexin_year", -1);
    }

    public void setThirdLexinYear(int year) {
        store.putInt("lexin_year", year, true);
    }

    public int getThirdLexinSex() {
        return store.getInt("lexin_sex", -1);
    }

    public void setThirdLexinSex(int sex) {
        store.putInt("lexin_sex", sex, true);
    }
}

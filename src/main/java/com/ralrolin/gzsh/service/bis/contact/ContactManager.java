/*
 * Loads the phone's contact numbers from the contacts provider and turns them into ContactModel
 * objects. The list is sorted once every model has finished its own background processing.
 * getContactFromProvider asks for the read-contacts permission and queries the phone rows. A pool
 * thread reads the cursor and calls each model's start() with the invite list. Each model calls
 * back onUpdate when done. onUpdate counts those callbacks; when the count equals the list size it
 * sorts, marks the list loaded and passes it to the ContactsLoadedListener. Static helpers for
 * sort chars, letter groups and pinyin fields are shared with ContactModel.
 */
package com.ralrolin.gzsh.service.bis.contact;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.util.chineseChar.ConverChineseCharToEn;
import com.ralrolin.gzsh.util.chineseChar.pinyin.PinyinConverter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import rx.functions.Action1;

public class ContactManager implements ContactUpdateListener {
    private Context context;
    private List<ContactModel> contactsList;
    /**
     * The column order fixes the cursor indexes read below: 0 id, 1 name, 2 number, 3 starred.
     */
    private static final String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.STARRED};
    /**
     * 按排序键比较. A contact without a sort key (no name) counts as an empty key.
     */
    public static Comparator<ContactModel> NAME_COMPARATOR = new Comparator<ContactModel>() {
        @Override
        public int compare(ContactModel o1, ContactModel o2) {
            String key1 = o1.getSortKey() == null ? "" : o1.getSortKey();
            String key2 = o2.getSortKey() == null ? "" : o2.getSortKey();
            return key1.compareTo(key2);
        }
    };
    public static Comparator<ContactModel> PINYIN_COMPARATOR = new ContactComparator();
    private static ContactManager instance;

    /**
     * Counts finished models in onUpdate; atomic because the callbacks arrive from pool threads,
     * and replaced by a new zero counter on each load.
     */
    private AtomicInteger updateCount;

    /**
     * 系统联系人读取成功的数据监听
     */
    public interface ContactsLoadedListener {
        void onUpdateEnd(List<ContactModel> contactsList);
    }

    private ContactsLoadedListener loadedListener;

    private ContactManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the context from the first call; later calls return the same instance whatever context
     * they pass.
     */
    public static ContactManager getMe(Context context) {
        if (instance == null) {
            instance = new ContactManager(context);
        }
        return instance;
    }

    /**
     * Cleared at the start of each load and set only after onUpdate has sorted the full list.
     */
    private boolean loaded;

    /**
     * Returns null before any load and while one is running, so callers never get a half-built or
     * unsorted list.
     */
    public List<ContactModel> getContactsList() {
        if (loaded) {
            return contactsList;
        }
        return null;
    }

    private final String tag = "Contact";

    /**
     * Resets the list and counter on every call. When the permission has to be asked for, this
     * returns 0 and the contacts are read once the user has allowed it.
     */
    public synchronized int getContactFromProvider(final List<InviteModel> mHouseTreatedList) {
        // One-element arrays let the anonymous callbacks write these locals; count[0] holds the
        // row count at return only if the permission callback has already run by then.
        final int[] count = {0};
        LogUtils.w("verking", "begin...getContactFromProvider()");
        // Each call starts from an empty list, an unloaded flag and a zero counter.
        contactsList = new ArrayList<ContactModel>();
        loaded = false;
        updateCount = new AtomicInteger(0);
        final Cursor[] cursor = {null};
        RxPermissions.getInstance(context).request(Manifest.permission.READ_CONTACTS).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isGranted) {
                // Without the permission the cursor stays null and nothing is read; with it the
                // rows come back in the provider's sort_key order.
                if (isGranted) {
                    //Fine, permission is there
                    cursor[0] = context.getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, "sort_key asc");
                }
                if (null != cursor[0]) {
                    count[0] = cursor[0].getCount();
                    // total is fixed here and drives the one-behind start logic in the loop.
                    final int total = count[0];
                    ThreadPoolUtil.executeMore(new Runnable() {
                        @Override
                        public void run() {
                            // j is the 1-based number of the row just read, so the current model
                            // sits at index j - 1.
                            int j = 1;
                            try {
                                if (null != cursor[0] && total > 0) {
                                    // Each phone row becomes its own model, so a contact with two
                                    // numbers gives two models with the same id.
                                    for (boolean hasData = cursor[0].moveToFirst(); hasData; hasData = cursor[0].moveToNext(), j++) {
                                        ContactModel contact = new ContactModel();
                                        String id = cursor[0].getString(0);//获取联系人的ID
                                        // A non-numeric id makes Long.valueOf throw, and the catch
                                        // below then ends the whole read.
                                        contact.setContactId(Long.valueOf(id));
                                        String name = cursor[0].getString(1);//获取联系人的姓名
                                        contact.setContactName(name);
                                        boolean isStarred = cursor[0].getInt(3) == 1;//星标
                                        contact.setStarred(isStarred);
                                        String number = cursor[0].getString(2);//获取联系人的号码
                                        number = StringUtils.replaceBlank(number);
                                        contact.setNumber(number);
                                        contact.setListener(ContactManager.this);
                                        contactsList.add(contact);//将联系人加入列表
                                        // 每读到一个联系人就处理前一个，最后一个联系人读完后一并处理
                                        if (j == 1) {
                                            if (total == 1) {
                                                contact.start(mHouseTreatedList);
                                            }
                                        } else if (j > 1 && j < total) {
                                            // Index j - 2 is the previous row, since the current
                                            // one was just added at j - 1.
                                            ContactModel model = contactsList.get(j - 2);
                                            if (null != model) {
                                                model.start(mHouseTreatedList);
                                            }
                                        } else {
                                            ContactModel model = contactsList.get(j - 2);
                                            if (null != model) {
                                                model.start(mHouseTreatedList);
                                            }
                                            contact.start(mHouseTreatedList);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                // The cursor is closed on the pool thread once reading ends,
                                // including when a row throws.
                                if (null != cursor[0]) {
                                    cursor[0].close();
                                }
                            }
                        }
                    });
                    LogUtils.w("verking", "\u624b\u673a\u901a\u8baf\u5f55\u5171\u6709" + count[0] + "\u6761\u8bb0\u5f55");
                }
            }
        });
        return count[0];
    }

    /**
     * 联系人排序
     */
    private void sortContacts() {
        // Two passes: first by full sort key, then by the pinyin comparator; Collections.sort is
        // stable, so contacts the second comparator finds equal keep their sort-key order.
        Collections.sort(contactsList, NAME_COMPARATOR);
        Collections.sort(contactsList, PINYIN_COMPARATOR);
    }


    @Override
    public void onUpdate() {
        // Each finished model increments once; the list is complete when the count reaches the
        // list size.
        int updated = updateCount.incrementAndGet();
        LogUtils.w("verking", "updateCount.get() ---> " + updateCount.get() + "contactsList.size() " + contactsList.size());
        // Only the call whose count equals the size sorts and notifies; every other call returns
        // without doing anything more.
        int size = contactsList.size();
        if (null != contactsList && size > 0) {
            if (updated == size) {
                sortContacts();
                loaded = true;
            } else {
                return;
            }
            // Runs on the thread that ran the last model's start task, not necessarily the main
            // thread.
            if (null != loadedListener) {
                loadedListener.onUpdateEnd(contactsList);
            }
        }
    }

    /**
     * ' ' when the contact has no sort key, which getFirstType turns into "#".
     */
    public static char getSortChar(ContactModel c) {
        String sort = c.getSortKey();
        return TextUtils.isEmpty(sort) ? ' ' : sort.charAt(0);
    }

    /**
     * 取中文的拼音的首字母是否是英文字母，不是则为#
     *
     * @param sortChar 首字母拼音
     * @return 大写的英文字母，不是英文字母时为#
     */
    public static String getFirstType(final char sortChar) {
        // Example: 'z' gives "Z"; '3' or ' ' gives "#".
        String firstType = ("" + sortChar).toUpperCase();
        if (!firstType.matches("[A-Z]")) {
            firstType = "#";
        }
        return firstType;
    }

    /**
     * @param getSortContactListCallback 系统联系人读取成功回调的结口，读取成功后获得contactsList的集合，由调用者进行处理
     */
    public void setGetSortContactListCallback(ContactsLoadedListener getSortContactListCallback) {
        this.loadedListener = getSortContactListCallback;
    }

    /**
     * 实际的拼音工作
     *
     * @param contact 输入联系人
     */
    public static void converterToPingYing(ContactModel contact) {
        // An empty or null name sets nothing, so the pinyin fields keep their earlier values, null
        // on a new model.
        final String name = contact.getContactName();
        if (!TextUtils.isEmpty(name)) {
            final int nameSize = name.length();
            contact.pyEntities = new ConverChineseCharToEn.PyEntity[nameSize];
            StringBuilder sbName = new StringBuilder();
            StringBuilder sbLastName = new StringBuilder();
            // For each char, special chars are kept as themselves and others become their
            // lower-case pinyin; the first char of each piece goes into lastNamePy and the full
            // piece into namePy, and pyEntities keeps the pair per char.
            for (int index = 0; index < nameSize; index++) {
                char c = name.charAt(index);
                String onlyName;
                if (StringUtils.isSpecialChar(c)) {
                    onlyName = Character.toString(c);// 特殊字符
                } else {
                    onlyName = PinyinConverter.getPinYinUpMin(c).toLowerCase(Locale.CHINA);
                }
                sbLastName.append(onlyName.charAt(0));
                sbName.append(onlyName);
                ConverChineseCharToEn.PyEntity pyEntity = new ConverChineseCharToEn.PyEntity(c, onlyName);
                contact.pyEntities[index] = pyEntity;
            }

            contact.lastNamePy = sbLastName.toString();
            // Both letter strings are also turned into digit strings by converEnToNumber and
            // stored beside them.
            contact.lastNameToNumber = ConverChineseCharToEn.converEnToNumber(contact.lastNamePy);

            contact.namePy = sbName.toString();
            contact.nameToNumber = ConverChineseCharToEn.converEnToNumber(contact.namePy);
        }
    }

}

/*
 * Holds one phone row of a contact: id, name, number, starred flag and invite status. It also
 * holds the derived sort key, group letter and pinyin fields, plus match fields that only have
 * setters and getters here. start() computes the derived fields and the status on a pool thread.
 * It always ends by calling its ContactUpdateListener, which ContactManager uses to count finished
 * models. Two models are equal when both the number and the contact id compare equal.
 */
package com.ralrolin.gzsh.service.bis.contact;

import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.util.chineseChar.ConverChineseCharToEn;
import com.ralrolin.gzsh.util.chineseChar.pinyin.PinyinConverter;

import java.util.List;

public class ContactModel {
    /**
     * changeStatus copies this from a matching invite, and ContactAdapter maps it to the add
     * button or a status text.
     */
    private int status = -1; // -1 未添加 1、2 已添加 3 等待
    private String contactName;
    /**
     * 号码
     */
    private String number;
    /**
     * contactId
     */
    private long contactId;

    /**
     * 排序好后整个集合中的建
     */
    private String sortKey;
    /**
     * 是否星标
     */
    private boolean starred;
    /**
     * 排序好后的首字母; "#" for a contact without a sort key, as getFirstType gives for a non-letter
     */
    private String firstLetter = "#";
    /**
     * 位置
     */
    private int position;
    /**
     * Notified once per start() run, from the pool thread that ran it.
     */
    private ContactUpdateListener listener;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setFistLetter(String fistLetter) {
        this.firstLetter = fistLetter;
    }

    /**
     * The match fields are plain data; nothing in this class reads them.
     */
    public int matchType;

    /**
     * 匹配到的起始位置
     */
    public int matchIndex = -1;

    /**
     * 长度
     */
    public int matchLength = 0;

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public int getMatchIndex() {
        return matchIndex;
    }

    public void setMatchIndex(int matchIndex) {
        this.matchIndex = matchIndex;
    }

    public String matchKey;

    public String getMatchKey() {
        return matchKey;
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    public int getMatchLength() {
        return matchLength;
    }

    public void setMatchLength(int matchLength) {
        this.matchLength = matchLength;
    }

    public void setLastNamePy(String lastNamePy) {
        this.lastNamePy = lastNamePy;
    }

    public void setLastNameToNumber(String lastNameToNumber) {
        this.lastNameToNumber = lastNameToNumber;
    }

    /**
     * Filled by ContactManager.converterToPingYing during start(); they stay null for a model with
     * an empty name.
     */
    public String namePy;
    public String nameToNumber;
    public String lastNamePy;
    public String lastNameToNumber;
    public ConverChineseCharToEn.PyEntity[] pyEntities;


    public String getNamePy() {
        return namePy;
    }

    public void setNamePy(String namePy) {
        this.namePy = namePy;
    }

    public String getNameToNumber() {
        return nameToNumber;
    }

    public void setNameToNumber(String nameToNumber) {
        this.nameToNumber = nameToNumber;
    }

    public String getLastNamePy() {
        return lastNamePy;
    }

    public String getLastNameToNumber() {
        return lastNameToNumber;
    }

    public String getFistLetter() {
        return firstLetter;
    }

    public void setListener(ContactUpdateListener listener) {
        this.listener = listener;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public boolean equals(Object o) {
        // Every equality check logs both objects through toString.
        LogUtils.w("verking", "this ---> " + this.toString() + " obj ---> " + String.valueOf(o));
        if (null != o && o instanceof ContactModel) {
            final ContactModel temp = (ContactModel) o;
            // Both must match, so the same contact id with a different number is a different
            // model, as one contact yields one model per phone row.
            return StringUtils.compare(this.getNumber(), temp.getNumber()) &&
                    StringUtils.compare(Long.valueOf(this.getContactId()), Long.valueOf(temp.getContactId()));
        }
        return false;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    @Override
    public String toString() {
        return "Contact [ContactId=" + contactId + ", Number=" + number + ", contactName=" + contactName + ",sortKey=" + sortKey + ",starred=" + starred
                + "lastNameToNumber ---> " + lastNameToNumber + " nameToNumber ---> " + nameToNumber + "]";
    }


    public String getSortKey() {
        return sortKey;
    }

    /**
     * The listener is read when the task finishes, so it must be set before this call for the
     * finish to be counted.
     */
    public void start(final List<InviteModel> mHouseTreatedList) {
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty name skips all derived fields, but the finally block still notifies
                    // the listener, so the manager's count can still reach the list size.
                    if (StringUtils.isEmpty(contactName)) {
                        return;
                    }
                    sortKey = PinyinConverter.getSortKey(contactName);
                    // firstLetter stays "#" when the sort key is empty.
                    if (!StringUtils.isEmpty(sortKey)) {
                        // getSortChar reads the sortKey assigned just above, so these two steps
                        // must stay in this order.
                        char sortChar = ContactManager.getSortChar(ContactModel.this);
                        firstLetter = ContactManager.getFirstType(sortChar);
                    }
                    ContactManager.converterToPingYing(ContactModel.this);
                    //判断当前联系人的房屋认证状态
                    changeStatus(mHouseTreatedList);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 每个联系人处理完成后都会通知一次
                    if (null != listener) {
                        listener.onUpdate();
                    }
                }
            }
        });
    }

    /**
     * Scans from the end, so when several invites share this number the last one in the list sets
     * the status; with no match or a null list the status keeps its current value.
     */
    public void changeStatus(List<InviteModel> data) {
        if (null != data) {
            // An empty list gives size -1, so the loop does not run.
            int size = data.size() - 1;
            for (int i = size; i >= 0; i--) {
                InviteModel item = data.get(i);
                if (!StringUtils.isEmpty(number) && number.equals(item.getMobile())) {
                    setStatus(item.getStatus());
                    LogUtils.w("verking", "status ---> " + status + " number ---> " + number);
                    break;
                }
            }
        }
    }
}

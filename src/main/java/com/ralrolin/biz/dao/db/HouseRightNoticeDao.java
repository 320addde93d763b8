/*
 * Tracks the read state of house-right notices per phone. saveNoticeModel inserts a notice only
 * when no row with that phone and id exists. Unread rows are those with t_isClick 0; the count
 * reads them and setReadAllNotice sets them to 1.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBHouseRightNotice;
import com.ralrolin.biz.model.my.HouseRightNoticeModel;

import java.util.List;

public class HouseRightNoticeDao {


    /**
     * 描述:获取未读消息
     */
    private static List<DBHouseRightNotice> getUnreadNotices(String phone) {
        // Unread means t_isClick is 0 for the given phone; both the count and the mark-all-read
        // method rely on this filter.
        return new Select().from(DBHouseRightNotice.class).where("t_phone = ? AND t_isClick = ?",phone, 0).execute();
    }

    /**
     * 描述:获取通知消息
     */
    private static DBHouseRightNotice getNoticeById(String phone,String id) {
        DBHouseRightNotice dbHouseRightNotice = null;
        // A match needs both phone and id, so the same notice id stored under two phones gives two
        // separate rows.
        List<DBHouseRightNotice> list = new Select().from(DBHouseRightNotice.class).where("t_phone = ? AND t_id = ?",phone,id).execute();
        if (list != null && list.size() > 0) {
            dbHouseRightNotice = list.get(0);
        }
        return dbHouseRightNotice;
    }
    /**
     * 描述: 设置isRead
     */
    public static void saveNoticeModel(HouseRightNoticeModel notice,String phone,int isRead) {
        DBHouseRightNotice dbHouseRightNotice = getNoticeById(phone,notice.getId());
        // An existing row is left as it is, so a repeated call with a different isRead does not
        // change its read state; only the first save sets it.
        if (dbHouseRightNotice == null) {
            dbHouseRightNotice = new DBHouseRightNotice();
            dbHouseRightNotice.setT_id(notice.getId());
            dbHouseRightNotice.setAccount_id(notice.getAccount_id());
            dbHouseRightNotice.setCreated_at(notice.getCreated_at());
            dbHouseRightNotice.setType(notice.getType());
            dbHouseRightNotice.setIs_click(isRead);
            dbHouseRightNotice.setPhone(phone);
            dbHouseRightNotice.save();
        }
    }

    /**
     * 描述:全部已读
     */
    public static void setReadAllNotice(String phone) {
        List<DBHouseRightNotice> listDB = getUnreadNotices(phone);
        if (listDB != null) {
            // Each row is saved on its own, so there is one write per unread notice; a null result
            // skips the loop.
            for (int i = 0; i < listDB.size(); i++) {
                listDB.get(i).setIs_click(1);
                listDB.get(i).save();
            }
        }
    }

    public static int getUnreadNoticeCount(String phone) {
        // The count is the size of the loaded list, and a null result counts as zero.
        List<DBHouseRightNotice> listDB = getUnreadNotices(phone);
        if (listDB != null) {
            return listDB.size();
        } else {
            return 0;
        }
    }
}

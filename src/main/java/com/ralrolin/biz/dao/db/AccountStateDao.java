/*
 * Stores per-phone settings rows in DBAccountState. Each update method fetches the row for a
 * phone, changes one field and saves it. Fetching creates and saves a default row when none
 * matches, so the first update for a new phone writes twice.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBAccountState;

import java.util.List;

/**
 * 描述:用户状态的设置
 */

public class AccountStateDao {
    /**
     * 描述:获取账户状态,如果没有就新建并且返回
     */
    public static DBAccountState getDBAccountState(String phone) {
        // Only the first match is used; if several rows share a phone, the others are ignored.
        List<DBAccountState> list = new Select().from(DBAccountState.class).where("t_phone = ?", phone).execute();
        DBAccountState dbs = null;
        if (list != null && list.size() > 0) {
            dbs = list.get(0);
        } else {
            // The new row is saved at once with only the phone set, so later lookups for the same
            // phone find it instead of creating another.
            dbs = new DBAccountState();
            dbs.setPhone(phone);
            dbs.save();
        }
        return dbs;
    }

    /**
     * 描述:更新消息通知
     */
    public static void updateSystemNoticeFlag(String phone, int systemNoticeFlag) {
        DBAccountState dbs = getDBAccountState(phone);
        if (dbs != null) {
            dbs.setSystemNoticeFlag(systemNoticeFlag);
            dbs.save();
        }
    }
    /**
     * 描述:设置是否打扰
     */
    public static void updateDistrubFlag(String phone, int distrubFlag) {
        DBAccountState dbs = getDBAccountState(phone);
        if (dbs != null) {
            dbs.setDistrubFlag(distrubFlag);
            dbs.save();
        }
    }
    /**
     * 描述: 更新登陆时候的发送验证码的时间
     */
    public static void updateLoginCodeFlag(String phone, long loginCodeFlag) {
        DBAccountState dbs = getDBAccountState(phone);
        if (dbs != null) {
            dbs.setLoginCodeFlag(loginCodeFlag);
            dbs.save();
        }
    }
}

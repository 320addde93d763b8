/*
 * Keeps at most one signed-in account in the DBAccount table. Saving wipes the table first, reads
 * take the first row, and logout empties it again. Callers of getLoginDBAccount, and
 * updateDBAccountMobileId through it, must handle there being no stored row.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.core.utils.LogUtils;

import java.util.List;

public class AccountDao {

    /**
     * 只保留了一个账号数据，并储存
     */
    public static void onlySaveOneDBAccount(DBAccount dbAccount) {
        // Deleting every row before the save is what keeps the table down to a single account.
        new Delete().from(DBAccount.class).execute();
        dbAccount.save();
    }

    /**
     * 获取数据库的账号信息
     */
    public static DBAccount getLoginDBAccount() {
        try {
            List<DBAccount> list = new Select().from(DBAccount.class).execute();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            // Query failures are logged and fall through to the null return, so callers get the
            // same result as for an empty table.
            LogUtils.e("AccountDao", "getLoginDBAccount e:" + e.toString());
        }
        return null;
    }


    /**
     * 更新数据库账号的设备ID
     */
    public static void updateDBAccountMobileId(long mobile_device_id) {
        // Does nothing without a stored account, since getLoginDBAccount can return null.
        DBAccount data = getLoginDBAccount();
        if (data == null) {
            return;
        }
        data.setMobile_device_id(mobile_device_id);
        data.save();
    }


    /**
     * 描述:退出登录,清除数据库
     */
    public static void logout() {
        new Delete().from(DBAccount.class).execute();
    }
}

/*
 * Stores visitor records per phone in DBVisitor and lists them newest first by t_date. A t_state
 * of 0 counts as unread, and marking all as read sets it to 1. Deletion works either by the row's
 * Id column or on an already loaded object.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBVisitor;

import java.util.ArrayList;
import java.util.List;

public class VisitorDao {

    public static List<DBVisitor> getAllVisitorByPhone(String phone) {
        return new Select().from(DBVisitor.class).where("t_phone = ?", phone).orderBy("t_date desc").execute();
    }

    public static List<DBVisitor> getAllVisitorByPhoneUnRead(String phone) {
        return new Select().from(DBVisitor.class).where("t_phone = ? and t_state = 0", phone).orderBy("t_date desc").execute();
    }

    public static void setReadAllVisitor(String phone) {
        List<DBVisitor> listDB = getAllVisitorByPhoneUnRead(phone);
        if (listDB != null) {
            // Each unread row is saved on its own, so there is one write per visitor.
            for (int i = 0; i < listDB.size(); i++) {
                listDB.get(i).setState(1);
                listDB.get(i).save();
            }
        }
    }


    public static void saveDBVisitor(DBVisitor dbVisitor) {
        dbVisitor.save();
    }


    /**
     * 描述:通过sessionid返回相同的对象
     */
    public static List<DBVisitor> getVisitorBySessionId(String phone, String sessionId) {
        List<DBVisitor> visitorList = new Select().from(DBVisitor.class).where("t_phone = ? and t_session_id = ?", phone, sessionId).execute();
        // Callers always get a list, which is empty when no row has this phone and session id.
        if (visitorList == null) {
            visitorList = new ArrayList<>();
        }
        return visitorList;
    }



    public static void delDBVisitor(String id) {
        // Id is the primary key column that ActiveAndroid adds to every model table, so this
        // removes at most one row.
        new Delete().from(DBVisitor.class).where("Id = ? ", id).execute();
    }

    public static void delDBVisitor(DBVisitor dbVisitor) {
        dbVisitor.delete();
    }

}

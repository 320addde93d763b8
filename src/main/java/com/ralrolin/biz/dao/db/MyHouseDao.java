/*
 * Reads and writes a phone's houses in DBMyHouse and their gates in DBGate, linking the two by
 * phone and room id rather than by a stored reference. The read methods that return a house with
 * gates run one extra gate query per house and attach the list with setGates. saveMyHouseModel
 * stamps each gate with the house's phone and room id before saving it, so those queries find the
 * gates again.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.biz.dao.db.model.DBMyHouse;

import java.util.List;

public class MyHouseDao {

    /**
     * Unlike the other lookups, this one does not load gates, and it returns null when the phone
     * has no house.
     */
    public static DBMyHouse getFirstHouse(String phone) {//获取第一条数据
        List<DBMyHouse> houseList = new Select().from(DBMyHouse.class).where("t_phone = ?", phone).execute();

        if (houseList.size() > 0) {
            return houseList.get(0);
        } else {
            return null;
        }
    }

    /**
     * 描述:获取用户的所有房子
     */

    public static List<DBMyHouse> getAllHouse(String phone) {
        //查出关联的MyHouse
        List<DBMyHouse> houseList = new Select().from(DBMyHouse.class).where("t_phone = ?", phone).execute();
        //为每个Myhouse对象添加关联的所有Gate
        for (DBMyHouse myHouse : houseList) {
            // One gate query runs per house, so ten houses mean eleven queries in total.
            List<DBGate> gateList = new Select().from(DBGate.class).where("t_phone = ? and t_room_id = ?", phone, myHouse.getRoom_id()).execute();
            myHouse.setGates(gateList);
        }
        return houseList;
    }

    /**
     * 描述:根据id获取对应的房子
     */
    public static DBMyHouse getDBMyHouseByRoomId(String phone, String room_id) {
        List<DBMyHouse> houseList = new Select().from(DBMyHouse.class).where("t_room_id = ? AND t_phone = ?", room_id, phone).execute();
        DBMyHouse myHouse = null;
        if (houseList.size() > 0) {
            DBMyHouse dbMyHouse = houseList.get(0);

            List<DBGate> gateList = new Select().from(DBGate.class).where("t_phone = ? and t_room_id = ?", phone, dbMyHouse.getRoom_id()).execute();
            dbMyHouse.setGates(gateList);

            myHouse = dbMyHouse;
        }
        return myHouse;
    }

    /**
     * 描述: 获得用户默认房间
     */
    public static DBMyHouse getDefaultDBMyHouseByPhone(String phone) {
        List<DBMyHouse> houseList = new Select().from(DBMyHouse.class).where("t_is_default = ? AND t_phone = ?", 1, phone).execute();
        // When no default house exists, the caller gets a fresh unsaved DBMyHouse instead of null,
        // so a null check will not detect the missing default.
        DBMyHouse myHouse = new DBMyHouse();
        if (houseList.size() > 0) {
            myHouse = houseList.get(0);
            List<DBGate> gateList = new Select().from(DBGate.class).where("t_phone = ? and t_room_id = ?", phone, myHouse.getRoom_id()).execute();
            myHouse.setGates(gateList);
        }
        return myHouse;
    }


    /**
     * 描述:保存DBMyHouse
     */
    public static void saveMyHouseModel(DBMyHouse myHouse) {

        // The house is saved before its gates. Each gate gets the house's phone and room id copied
        // onto it, overwriting whatever values it carried.
        myHouse.save();

        //保存 关联的Gate模型
        for (DBGate dbGate : myHouse.getGates()) {
            dbGate.setPhone(myHouse.getPhone());
            dbGate.setRoom_id(myHouse.getRoom_id());
            dbGate.save();
        }

    }

    /**
     * 描述:根据id删除对应房间的DBMyHouse
     */
    public static void delMyHouseByRoom_id(String phone, String room_id) {
        // Only DBMyHouse rows are deleted here, while delAllMyHouse also clears the phone's DBGate
        // rows.
        new Delete().from(DBMyHouse.class).where("t_room_id = ? AND t_phone = ?", room_id, phone).execute();
    }

    /**
     * 描述:删除所有对应手机号在的房间
     */
    public static void delAllMyHouse(String phone) {
        new Delete().from(DBMyHouse.class).where("t_phone = ?", phone).execute();
        new Delete().from(DBGate.class).where("t_phone = ?", phone).execute();
    }

    /**
     * 描述:根据community_id获取房子
     */
    public static List<DBMyHouse> getMyHouseByCommunity_id(String phone, String community_id) {
        // Gates are not attached to the houses returned here.
        return new Select().from(DBMyHouse.class).where("community_id = ? AND t_phone = ?", community_id,phone).execute();
    }
}

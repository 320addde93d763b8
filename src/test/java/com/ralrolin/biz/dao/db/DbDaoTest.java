/*
 * Checks the DAO layer on a Robolectric application. setUp runs DbInitializer before every test,
 * then each test writes rows through the DAOs for two phone numbers and reads them back. Most
 * assertions thereby also show that one phone's data does not reach the other's. The helpers at
 * the end build model objects with only the fields the tests read.
 */
package com.ralrolin.biz.dao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.biz.model.my.HouseRightNoticeModel;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.biz.model.property.NoticePicsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The local database jobs through the DAOs, after DbInitializer as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class DbDaoTest {
    /**
     * Two owners; most tests store data for both and expect per-phone results.
     */
    private static final String PHONE = "13800000001";
    private static final String OTHER = "13800000002";

    @Before
    public void setUp() {
        // The DAOs need this initialization against the application before any call.
        DbInitializer.initAllDBClass(RuntimeEnvironment.getApplication());
    }

    @Test
    public void accountIsKeptAsTheOnlyLoginAccount() {
        // Saving a second account replaces the first as login account, so the login read
        // afterwards has id 2, the second phone and token2.
        AccountDao.onlySaveOneDBAccount(account(1, "13900000009"));
        AccountDao.onlySaveOneDBAccount(account(2, PHONE));
        // Sets the device id on the current login account, read back as 77 below.
        AccountDao.updateDBAccountMobileId(77);

        DBAccount login = AccountDao.getLoginDBAccount();
        assertEquals(2, login.getAccount_id());
        assertEquals(PHONE, login.getPhone());
        assertEquals("token2", login.getToken());
        assertEquals(77, login.getMobile_device_id());

        // After logout no login account exists, and updating the device id then creates none.
        AccountDao.logout();
        assertNull(AccountDao.getLoginDBAccount());
        AccountDao.updateDBAccountMobileId(78);
        assertNull(AccountDao.getLoginDBAccount());
    }

    @Test
    public void accountStateIsCreatedOnceAndKeptPerPhone() {
        // The first read for a phone creates its state with systemNoticeFlag 1.
        assertEquals(1, AccountStateDao.getDBAccountState(PHONE).getSystemNoticeFlag());
        AccountStateDao.updateSystemNoticeFlag(PHONE, 0);
        AccountStateDao.updateDistrubFlag(PHONE, 1);
        AccountStateDao.updateLoginCodeFlag(PHONE, 123456789L);

        assertEquals(0, AccountStateDao.getDBAccountState(PHONE).getSystemNoticeFlag());
        assertEquals(1, AccountStateDao.getDBAccountState(PHONE).getDistrubFlag());
        assertEquals(123456789L, AccountStateDao.getDBAccountState(PHONE).getLoginCodeFlag());
        // OTHER gets its own new state, untouched by the updates to PHONE, with distrubFlag 0.
        assertEquals(0, AccountStateDao.getDBAccountState(OTHER).getDistrubFlag());
    }

    @Test
    public void housesAndGatesAreReadByPhoneAndRoom() {
        // PHONE's room 101 has two gates and 102 is its default. OTHER also has a room 101, so
        // room lookups must be keyed by phone too.
        MyHouseDao.saveMyHouseModel(house(PHONE, "101", 0, gate("g1"), gate("g2")));
        MyHouseDao.saveMyHouseModel(house(PHONE, "102", 1, gate("g3")));
        MyHouseDao.saveMyHouseModel(house(OTHER, "101", 1, gate("g9")));

        List<DBMyHouse> houses = MyHouseDao.getAllHouse(PHONE);
        assertEquals(2, houses.size());
        assertEquals(2, MyHouseDao.getDBMyHouseByRoomId(PHONE, "101").getGates().size());
        assertEquals("g9", MyHouseDao.getDBMyHouseByRoomId(OTHER, "101").getGates().get(0).getGate_id());
        // The default is the house saved with is_default 1, loaded together with its gates.
        DBMyHouse byDefault = MyHouseDao.getDefaultDBMyHouseByPhone(PHONE);
        assertEquals("102", byDefault.getRoom_id());
        assertEquals("g3", byDefault.getGates().get(0).getGate_id());

        // With 102 deleted, 101 is the first house left, and delAllMyHouse then clears only
        // PHONE's houses.
        MyHouseDao.delMyHouseByRoom_id(PHONE, "102");
        assertEquals("101", MyHouseDao.getFirstHouse(PHONE).getRoom_id());
        MyHouseDao.delAllMyHouse(PHONE);
        assertNull(MyHouseDao.getFirstHouse(PHONE));
        assertEquals(1, MyHouseDao.getAllHouse(OTHER).size());
    }

    @Test
    public void propertyNoticesAreReadHiddenAndCountedUnread() {
        // Three unread notices for PHONE, the first with two pictures; OTHER stores a notice with
        // id 1 as well.
        PropertyNoticeDao.saveNoticeModel(PHONE, notice("1", "2017-01-01 10:00", "a", "b"), false);
        PropertyNoticeDao.saveNoticeModel(PHONE, notice("2", "2017-03-01 10:00"), false);
        PropertyNoticeDao.saveNoticeModel(PHONE, notice("3", "2017-02-01 10:00"), false);
        PropertyNoticeDao.saveNoticeModel(OTHER, notice("1", "2017-01-01 10:00"), false);
        assertEquals(3, PropertyNoticeDao.getAllUnReadProperty(PHONE));

        // readNotice marks notice 2 read and delNotice hides notice 3. That leaves one unread
        // notice for PHONE and leaves OTHER's notice 1 untouched.
        PropertyNoticeDao.readNotice(notice("2", "2017-03-01 10:00"), PHONE);
        PropertyNoticeDao.delNotice(notice("3", "2017-02-01 10:00"), PHONE);
        assertEquals(1, PropertyNoticeDao.getAllUnReadProperty(PHONE));
        assertEquals(1, PropertyNoticeDao.getAllUnReadProperty(OTHER));

        // The list skips hidden notices and is ordered newest date_time first. Notice 2 comes
        // first with is_click 1, and notice 1 keeps its pictures in order.
        List<NoticeModel> shown = PropertyNoticeDao.getAllNoticeModel(PHONE);
        assertEquals(2, shown.size());
        assertEquals("2", shown.get(0).getId());
        assertEquals(1, shown.get(0).getIs_click());
        assertEquals("2017-01-01 10:00", shown.get(1).getDate_time());
        assertEquals("b", shown.get(1).getPics().get(1).getUrl());
    }

    @Test
    public void syncKeepsTheLocalReadAndHiddenFlags() {
        // Hides notice 1, then saves it again as a new model with a changed title, as a sync from
        // the server would.
        PropertyNoticeDao.saveNoticeModel(PHONE, notice("1", "2017-01-01 10:00"), false);
        PropertyNoticeDao.delNotice(notice("1", "2017-01-01 10:00"), PHONE);
        NoticeModel again = notice("1", "2017-01-01 10:00");
        again.setTitle("changed");
        PropertyNoticeDao.saveNoticeModel(PHONE, again, false);

        // The save copies the stored hidden flag into the passed model, so is_localDel reads 1 on
        // it.
        assertEquals(1, again.getIs_localDel());
        // The notice stays out of the list, but getNoticeModel still reads it, with the new title.
        assertEquals(0, PropertyNoticeDao.getAllNoticeModel(PHONE).size());
        assertEquals("changed", PropertyNoticeDao.getNoticeModel(PHONE, "1").getTitle());
        // Deletes by community id; every notice built by notice() has c1, so notice 1 goes, and
        // getNoticeModel then answers an object with an empty id instead of null.
        PropertyNoticeDao.delNoticeList(PHONE, Arrays.asList("c1"));
        assertEquals("", PropertyNoticeDao.getNoticeModel(PHONE, "1").getId());
    }

    @Test
    public void houseRightNoticesAreCountedUnreadUntilAllRead() {
        // Ids 1 and 2 start unread. Saving id 2 again with last argument 1 still leaves the count
        // at 2, and OTHER gets its own id 1.
        HouseRightNoticeDao.saveNoticeModel(rightNotice("1"), PHONE, 0);
        HouseRightNoticeDao.saveNoticeModel(rightNotice("2"), PHONE, 0);
        HouseRightNoticeDao.saveNoticeModel(rightNotice("2"), PHONE, 1);
        HouseRightNoticeDao.saveNoticeModel(rightNotice("1"), OTHER, 0);
        assertEquals(2, HouseRightNoticeDao.getUnreadNoticeCount(PHONE));

        // Marks all notices read for PHONE only.
        HouseRightNoticeDao.setReadAllNotice(PHONE);
        assertEquals(0, HouseRightNoticeDao.getUnreadNoticeCount(PHONE));
        assertEquals(1, HouseRightNoticeDao.getUnreadNoticeCount(OTHER));
    }

    @Test
    public void visitorsByPhoneUnreadAndSession() {
        // PHONE gets two visits and OTHER one, each with its own session id.
        VisitorDao.saveDBVisitor(visitor(PHONE, "2017/01/02 10:00", "s1"));
        VisitorDao.saveDBVisitor(visitor(PHONE, "2017/01/03 10:00", "s2"));
        VisitorDao.saveDBVisitor(visitor(OTHER, "2017/01/04 10:00", "s3"));

        // Ordered newest date first, so the second visit heads the list.
        List<DBVisitor> list = VisitorDao.getAllVisitorByPhone(PHONE);
        assertEquals(2, list.size());
        assertEquals("2017/01/03 10:00", list.get(0).getDate());
        // Session lookup is limited to the phone: s3 belongs to OTHER and is not found for PHONE.
        assertEquals(1, VisitorDao.getVisitorBySessionId(PHONE, "s1").size());
        assertEquals(0, VisitorDao.getVisitorBySessionId(PHONE, "s3").size());

        // Marks only PHONE's visits read; OTHER keeps one unread.
        VisitorDao.setReadAllVisitor(PHONE);
        assertEquals(0, VisitorDao.getAllVisitorByPhoneUnRead(PHONE).size());
        assertEquals(1, VisitorDao.getAllVisitorByPhoneUnRead(OTHER).size());

        // Deletion accepts the entity or its row id as a string, and the two calls together empty
        // PHONE's list.
        VisitorDao.delDBVisitor(list.get(0));
        VisitorDao.delDBVisitor(String.valueOf(list.get(1).getId()));
        assertEquals(0, VisitorDao.getAllVisitorByPhone(PHONE).size());
    }

    @Test
    public void adIsPickedOnlyStrictlyInsideItsTime() {
        // Stored through the model's own save, with a window from 1000 to 2000.
        DBAd ad = new DBAd();
        ad.setPlanIdSha("p1");
        ad.setBegin_time(1000);
        ad.setEnd_time(2000);
        ad.save();

        // The window is open at both ends: 1500 finds the ad, while the bounds 1000 and 2000 do
        // not.
        assertEquals("p1", AdDao.getAdDbByDate(1500).getPlanIdSha());
        assertNull(AdDao.getAdDbByDate(1000));
        assertNull(AdDao.getAdDbByDate(2000));
        // After initData no ad is found, even at 1500.
        AdDao.initData();
        assertNull(AdDao.getAdDbByDate(1500));
    }

    /**
     * The token is derived from the id, so account 2 has token2.
     */
    private static DBAccount account(long id, String phone) {
        DBAccount account = new DBAccount();
        account.setAccount_id(id);
        account.setPhone(phone);
        account.setToken("token" + id);
        return account;
    }

    private static DBGate gate(String id) {
        DBGate gate = new DBGate();
        gate.setGate_id(id);
        return gate;
    }

    private static DBMyHouse house(String phone, String roomId, int isDefault, DBGate... gates) {
        DBMyHouse house = new DBMyHouse();
        house.setPhone(phone);
        house.setRoom_id(roomId);
        house.setIs_default(isDefault);
        house.setGates(Arrays.asList(gates));
        return house;
    }

    /**
     * Every notice gets community c1 and one NoticePicsModel per given URL, in order; with no URLs
     * the list is empty.
     */
    private static NoticeModel notice(String id, String dateTime, String... pics) {
        NoticeModel notice = new NoticeModel();
        notice.setId(id);
        notice.setCommunity_id("c1");
        notice.setDate_time(dateTime);
        NoticePicsModel[] list = new NoticePicsModel[pics.length];
        for (int i = 0; i < pics.length; i++) {
            list[i] = new NoticePicsModel();
            list[i].setUrl(pics[i]);
        }
        notice.setPics(Arrays.asList(list));
        return notice;
    }

    /**
     * Builds the model from JSON through Gson, so only fields present in that text are set, and
     * only the id varies.
     */
    private static HouseRightNoticeModel rightNotice(String id) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"account_id\":\"9\",\"type\":1,\"data\":{\"invite_id\":\"5\",\"status\":\"3\"}}",
                HouseRightNoticeModel.class);
    }

    /**
     * Only phone, date and session vary between visitors.
     */
    private static DBVisitor visitor(String phone, String date, String sessionId) {
        DBVisitor visitor = new DBVisitor();
        visitor.setPhone(phone);
        visitor.setDate(date);
        visitor.setImgPath("http://127.0.0.1/p.jpg");
        visitor.setSession_id(sessionId);
        return visitor;
    }
}

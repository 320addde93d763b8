/*
 * Robolectric tests of the door settings reached from the me tab: each house's door password,
 * inviting people by phone number or from the phone book, IC cards read at a gate and saved
 * through the door socket, and face enrolment. openWays stores the login, starts the main screen,
 * waits until MyHouseDao holds the expected number of houses, opens door settings and waits for
 * the default house's password to show. pickHouse switches the house through the title-bar
 * drop-down. Backend results are read from StandIns.backend().rooms(), and messages the door
 * received from StandIns.door().lastReceived. The nested Contacts provider serves the phone book
 * from a static row list and can stop a reader on its second row; that static state is shared
 * across tests, so each test that uses it clears the rows first.
 */
package com.ralrolin.gzsh.open;

import static com.ralrolin.gzsh.AppRule.await;
import static com.ralrolin.gzsh.AppRule.follow;
import static com.ralrolin.gzsh.AppRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.community.CommunityGates;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.service.bis.contact.ContactManager;
import com.ralrolin.gzsh.service.bis.contact.InviteContactAdapter;
import com.ralrolin.gzsh.service.bis.contact.InviteModel;
import com.ralrolin.gzsh.ui.activity.open.ContactsActivity;
import com.ralrolin.gzsh.ui.activity.open.FaceInputActivity;
import com.ralrolin.gzsh.ui.activity.open.OpenByIcCardActivity;
import com.ralrolin.gzsh.ui.activity.open.OpenByPhoneActivity;
import com.ralrolin.gzsh.ui.activity.open.OpenByPwdActivity;
import com.ralrolin.gzsh.ui.activity.open.OpenWaysActivity;
import com.ralrolin.gzsh.ui.iccard.GateSelectFragment;
import com.ralrolin.gzsh.ui.iccard.ResultIcCardFragment;
import com.ralrolin.gzsh.ui.viewholder.GateItemView;
import com.tbruyelle.rxpermissions.PermissionRequestActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandIns;

/**
 * Every test needs the public AppRule field for JUnit 4 to apply it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWaysTest {
    @Rule
    public AppRule app = new AppRule();

    /** The me tab's door settings, from the app's start with the stored login, its houses loaded. */
    private static OpenWaysActivity openWays() {
        // Two houses are what the login has unless a test binds another one first.
        return openWays(2);
    }

    /**
     * houses must equal the number the backend returns for this test, for example 3 after the
     * short-link bind, or the wait never ends.
     */
    private static OpenWaysActivity openWays(int houses) {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        await("houses", () -> MyHouseDao.getAllHouse(AppRule.PHONE).size() == houses);
        main.gotoDoorSet();
        OpenWaysActivity ways = (OpenWaysActivity) follow(main);
        // 135790 is the password of 1101, the default house, so its appearance means the screen
        // has loaded its house.
        await("permissions", () -> text(ways, R.id.tv_password).contains("135790"));
        return ways;
    }

    /** Picks a house in the title-bar drop-down (0 is 1101, the default; 1 is 1202). */
    private static void pickHouse(OpenWaysActivity ways, int position) {
        ways.findViewById(R.id.layout_home_titlebar).performClick();
        // The drop-down is a PopupWindow, and Robolectric's application shadow keeps the most
        // recent one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // The click goes to a fresh row view built by getView, not to a child of the list, so only
        // a click listener set on the row itself can react to it.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    /**
     * It searches depth first, including v itself, and returns the first view of the type or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * It looks the room up by room_id in the backend's rooms JSON and throws AssertionError naming
     * the id when the room is missing.
     */
    private static JsonObject room(String id) {
        for (JsonElement e : StandIns.backend().rooms()) {
            if (e.getAsJsonObject().get("room_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /**
     * The door answers a card read or a face enrolment only once the socket is logged in;
     * readCountdownEndsInResultPage leaves it out to get no answer.
     */
    private static void loginSocket() {
        AppRule.startSocket();
        await("socket login", () -> WebSocketManager.getInstance().isLogined());
    }

    /**
     * It returns the password screen still open, so callers can read its toast or leave it by
     * back().
     */
    private static OpenByPwdActivity typePassword(OpenWaysActivity ways, String pwd) {
        ways.findViewById(R.id.layout_pwd).performClick();
        OpenByPwdActivity screen = (OpenByPwdActivity) follow(ways);
        screen.findViewById(R.id.btn_over).performClick();
        ((TextView) screen.findViewById(R.id.tv_password)).setText(pwd);
        screen.findViewById(R.id.btn_sure).performClick();
        return screen;
    }

    /**
     * 1202 has no password at first, so picking it must give it a six-digit one on the backend
     * that the settings then show. A changed password must reach the backend, the settings text
     * and MyHouseDao once the screen is left.
     */
    @Test
    public void generatedPasswordShowsAndChangedOneIsKept() {
        OpenWaysActivity ways = openWays();
        pickHouse(ways, 1);
        await("generated", () -> room("1202").get("room_pwd").getAsString().matches("\\d{6}"));
        await("shown", () -> text(ways, R.id.tv_password).contains(room("1202").get("room_pwd").getAsString()));

        OpenByPwdActivity screen = typePassword(ways, "358024");
        await("changed", () -> "新密码设置成功".equals(AppRule.toast()));
        back(screen, ways);
        assertEquals("358024", room("1202").get("room_pwd").getAsString());
        assertTrue(text(ways, R.id.tv_password).contains("358024"));
        await("stored", () -> "358024".equals(MyHouseDao.getDBMyHouseByRoomId(AppRule.PHONE, "1202").getRoom_pwd()));
    }

    /** The phone book, as the contacts provider serves it (CONTACT_ID, DISPLAY_NAME, NUMBER, STARRED). */
    public static class Contacts extends ContentProvider {
        /**
         * Each array holds the values in projection order, which is CONTACT_ID, DISPLAY_NAME,
         * NUMBER and STARRED for the readers here; the list is static, so tests clear it before
         * filling it.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /** While set, a reader stops before the second row until it is counted down. */
        static volatile CountDownLatch hold;
        /**
         * It starts at one and is counted down when a reader is stopped, so a test can wait until
         * the reader is really held.
         */
        static final CountDownLatch held = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The latch is read once per query, so setting or clearing hold later does not change
            // a cursor already handed out.
            final CountDownLatch wait = hold;
            MatrixCursor c = new MatrixCursor(projection) {
                @Override
                public boolean onMove(int oldPosition, int newPosition) {
                    // newPosition 1 is the move to the second row; the reader blocks there for at
                    // most five seconds and then carries on.
                    if (wait != null && newPosition == 1) {
                        held.countDown();
                        try {
                            wait.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    // Returning true lets every move succeed, so the stop is only a delay.
                    return true;
                }
            };
            // The uri, selection, arguments and sort order are ignored: every query returns all
            // rows in list order.
            for (Object[] row : rows) c.addRow(row);
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider only serves queries; insert, update and delete change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Loading ends either with invitee rows or with the info title shown, so the wait accepts
     * whichever comes first.
     */
    private static OpenByPhoneActivity openByPhone(OpenWaysActivity ways) {
        ways.findViewById(R.id.layout_power).performClick();
        OpenByPhoneActivity phone = (OpenByPhoneActivity) follow(ways);
        ListView list = (ListView) phone.findViewById(R.id.open_byphone_other_listview);
        await("invitees", () -> list.getAdapter().getCount() > 0
                || phone.findViewById(R.id.tv_can_open_house_showinfo_title).getVisibility() == View.VISIBLE);
        return phone;
    }

    /** The status text of the row showing a number, or null. */
    private static String status(ListView list, int numberId, int statusId, String number) {
        // Rows are built by getView instead of being read as list children, so they need no
        // layout, and the number must match the shown text exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(numberId)).getText().toString().equals(number)) {
                return ((TextView) row.findViewById(statusId)).getText().toString();
            }
        }
        return null;
    }

    /**
     * The name and phone fields are filled in and the invite is sent; the invitee row for
     * 13512345678 must then show the status 待开通.
     */
    @Test
    public void personInvitedByPhoneAppearsAsWaiting() {
        OpenByPhoneActivity phone = openByPhone(openWays());
        ListView list = (ListView) phone.findViewById(R.id.open_byphone_other_listview);
        ((TextView) phone.findViewById(R.id.open_byphone_other_edt_id_edt_name)).setText("钱七");
        ((TextView) phone.findViewById(R.id.open_byphone_other_edt_id_edt_phone)).setText("13512345678");
        phone.findViewById(R.id.tv_open_by_phone_for_other).performClick();
        await("invited", () -> "待开通".equals(status(list, R.id.item_power_contact_tv_number,
                R.id.item_power_contact_tv_status, "13512345678")));
    }

    /** The contacts screen, opened by the icon at the end of the phone field. */
    private static ContactsActivity contacts(OpenByPhoneActivity phone) {
        View input = phone.findViewById(R.id.open_byphone_other_edt_id_edt_phone);
        // Only the lifting event is sent, one pixel inside getRight() at y 1, which the doc
        // comment places on the icon at the field's end.
        input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, input.getRight() - 1, 1, 0));
        return (ContactsActivity) follow(phone);
    }

    /**
     * Three contacts with spaced numbers are served under ContactsContract.AUTHORITY. The test
     * covers the permission step, loading, a live addition, a search by initials and an invite
     * from the contacts screen.
     */
    @Test
    public void contactFoundByPinyinInitialsIsInvited() {
        Contacts.rows.clear();
        Contacts.rows.add(new Object[]{"1", "李华", "136 0000 1111", 0});
        Contacts.rows.add(new Object[]{"2", "王小明", "135 1234 5678", 0});
        Contacts.rows.add(new Object[]{"3", "张伟", "137 0000 2222", 1});
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        OpenByPhoneActivity phone = openByPhone(openWays());
        // The first open asks for the permission through the library's own screen; the user allows.
        ContactsActivity asking = contacts(phone);
        // The library's request screen is launched with the intent the app started, as app.next
        // gives it.
        Activity request = AppRule.launch(PermissionRequestActivity.class, app.next(PermissionRequestActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        // The permission is granted on the application before the result is delivered, so a check
        // made while the result is handled finds it given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(request.isFinishing());
        // the screen that asked lists the phone book once the user has allowed it
        ContactsActivity contacts = asking;
        ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
        await("contacts", () -> list.getAdapter().getCount() == 3);
        // the loading thread registers the change observer after it hands the list on
        AppRule.quiet();
        // a contact added while the list is open appears
        Contacts.rows.add(new Object[]{"4", "赵六", "138 0000 3333", 0});
        // The observer sees the change on Contacts.CONTENT_URI and reloads, so the fourth row
        // appears.
        contacts.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        await("added", () -> list.getAdapter().getCount() == 4);
        // The query wxm must match only 王小明, by the initials of the name.
        find(contacts.getWindow().getDecorView(), android.support.v7.widget.SearchView.class).setQuery("wxm", false);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王小明", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        row.findViewById(R.id.bt_contact_add).performClick();
        // The contact was stored as "135 1234 5678" but is shown and looked up as 13512345678.
        await("invited", () -> "待开通".equals(status(list, R.id.contact_number, R.id.item_contact_status, "13512345678")));
        back(contacts, phone);
        ListView invitees = (ListView) phone.findViewById(R.id.open_byphone_other_listview);
        await("listed", () -> "待开通".equals(status(invitees, R.id.item_power_contact_tv_number,
                R.id.item_power_contact_tv_status, "13512345678")));
    }

    /** The contacts screen over these rows, the permission given before, its list loaded. */
    private static ActivityController<ContactsActivity> contactsOf(Object[]... rows) {
        // Granting the permission before the screen starts skips the request step, and the
        // controller is returned so tests can drive the lifecycle.
        Contacts.rows.clear();
        Contacts.rows.addAll(Arrays.asList(rows));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppRule.storeLogin();
        ActivityController<ContactsActivity> c = Robolectric.buildActivity(ContactsActivity.class, new Intent()).setup();
        ListView list = (ListView) c.get().findViewById(R.id.contacts_listview);
        // The wait needs the list to hold exactly as many rows as were given.
        await("contacts", () -> list.getAdapter().getCount() == rows.length);
        AppRule.quiet();
        return c;
    }

    @Test
    public void contactWithoutANameStillLoads() {
        // The second contact's name is empty, and loading must still reach two rows for the wait
        // in contactsOf to end.
        contactsOf(new Object[]{"1", "李华", "136 0000 1111", 0}, new Object[]{"2", "", "139 0000 4444", 0});
    }

    /**
     * Each of ^, ] and \ entered as a query must leave the list empty; the key is used as the
     * assertion message.
     */
    @Test
    public void searchStartingWithARegexCharacterFindsNothing() {
        ContactsActivity contacts = contactsOf(new Object[]{"1", "李华", "136 0000 1111", 0}).get();
        ListView list = (ListView) contacts.findViewById(R.id.contacts_listview);
        android.support.v7.widget.SearchView search = find(contacts.getWindow().getDecorView(), android.support.v7.widget.SearchView.class);
        for (String key : new String[]{"^", "]", "\\"}) {
            search.setQuery(key, false);
            assertEquals(key, 0, list.getAdapter().getCount());
        }
    }

    @Test
    public void reloadIsNotHandedOutBeforeItEnds() throws InterruptedException {
        ContactsActivity contacts = contactsOf(new Object[]{"1", "李华", "136 0000 1111", 0},
                new Object[]{"2", "王小明", "135 1234 5678", 0}).get();
        // hold is set only after the first load, so just the reload started by notifyChange stops
        // on the second row.
        Contacts.hold = new CountDownLatch(1);
        try {
            contacts.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
            idle();
            assertTrue(Contacts.held.await(5, TimeUnit.SECONDS));
            // While the reader is held, the contacts list must still be null, so a reload is not
            // handed out half built.
            assertEquals(null, ContactManager.getMe(contacts).getContactsList());
        } finally {
            // Releasing the latch and clearing hold in finally keeps later readers from stopping
            // even if an assertion fails.
            Contacts.hold.countDown();
            Contacts.hold = null;
        }
        await("reloaded", () -> ContactManager.getMe(contacts).getContactsList() != null);
    }

    /**
     * A reload caused by notifyChange must not add a second observer, and destroying the screen
     * must remove the one there is.
     */
    @Test
    public void changeObserverIsKeptOnceAndDroppedWithTheScreen() {
        ActivityController<ContactsActivity> c = contactsOf(new Object[]{"1", "李华", "136 0000 1111", 0});
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        c.get().getContentResolver().notifyChange(uri, null);
        AppRule.quiet();
        assertEquals(1, shadowOf(c.get().getContentResolver()).getContentObservers(uri).size());
        c.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(uri).isEmpty());
    }

    /**
     * Gson's default lenient reading accepts the single quotes and unquoted keys. The invite
     * created later, id 2, must end up first after both are added to the head.
     */
    @Test
    public void newInvitesGoToTheHead() {
        InviteContactAdapter adapter = new InviteContactAdapter(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        adapter.addDataToHeader(Arrays.asList(gson.fromJson("{id:'1',status:3,created_at:'2026-11-20 12:00:00'}", InviteModel.class)));
        adapter.addDataToHeader(Arrays.asList(gson.fromJson("{id:'2',status:3,created_at:'2026-12-10 12:00:00'}", InviteModel.class)));
        assertEquals("2", ((InviteModel) adapter.getItem(0)).getId());
    }

    /** Leaves a screen by the back key and hands its result to the screen that started it. */
    private static void back(Activity screen, Activity caller) {
        // The back key goes to the screen's onKeyDown, so the screen's own back handling sets its
        // result.
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Robolectric does not pass a result back to the caller by itself; receiveResult hands
        // over the code and intent the screen set.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static OpenByIcCardActivity openCards(OpenWaysActivity ways) {
        ways.findViewById(R.id.layout_iccard).performClick();
        return (OpenByIcCardActivity) follow(ways);
    }

    /**
     * It returns the first support fragment of the given type and fails the test naming the type
     * if there is none.
     */
    private static <T> T fragment(OpenByIcCardActivity a, Class<T> type) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * House 1101 starts with two cards. After a read at one of two gates, the new card is named
     * and saved with room_id "1101", which gives three rows. Deleting row 1 leaves two rows, with
     * the new card at index 1, and the phone screen then shows the owner's count.
     */
    @Test
    public void cardReadAtDoorIsSavedNamedListedThenDeleted() {
        OpenWaysActivity ways = openWays();
        loginSocket();
        OpenByIcCardActivity cards = openCards(ways);
        ListView list = (ListView) cards.findViewById(R.id.open_byphone_other_listview);
        await("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        readCard(cards, 2);
        await("read", () -> cards.isReadIcCardSuccessed() && fragment(cards, ResultIcCardFragment.class).isFront());
        View result = fragment(cards, ResultIcCardFragment.class).getView();
        ((TextView) result.findViewById(R.id.et_name)).setText("门卡二");
        result.findViewById(R.id.btn_named_card).performClick();
        await("listed", () -> list.getAdapter().getCount() == 3);
        assertEquals("保存成功", AppRule.toast());
        assertEquals("1101", StandIns.door().lastReceived("save_ic_card").optString("room_id"));

        // performItemClick selects row 1 the way a tap would, so btn_delete_card acts on it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        cards.findViewById(R.id.btn_delete_card).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> list.getAdapter().getCount() == 2);
        View left = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) left.findViewById(R.id.tv_card_name)).getText().toString().contains("门卡二"));
        OpenByPhoneActivity phone = openByPhone(ways);
        await("the owner's card counted", () -> text(phone, R.id.tv_can_open_house_isowner).contains("门禁卡 1 张"));
    }

    /** Make card, then read at the first of the house's gates once they are listed. */
    private static void readCard(OpenByIcCardActivity cards, int gateCount) {
        // idle lets the gate step's fragment be shown before its view is looked up.
        cards.findViewById(R.id.btn_make_card).performClick();
        idle();
        View gates = fragment(cards, GateSelectFragment.class).getView();
        ListView gateList = (ListView) gates.findViewById(R.id.listview);
        await("gates", () -> gateList.getAdapter().getCount() == gateCount);
        // The gate step has its own btn_make_card; this one starts the read at the first gate.
        gates.findViewById(R.id.btn_make_card).performClick();
    }

    /**
     * Face enrolment needs both the houses loaded and the socket logged in before the success
     * layout shows.
     */
    @Test
    public void faceEnrolmentSucceeds() {
        AppRule.storeLogin();
        AppRule.main();
        await("houses", () -> MyHouseDao.getAllHouse(AppRule.PHONE).size() == 2);
        loginSocket();
        FaceInputActivity face = AppRule.launch(FaceInputActivity.class, new android.content.Intent());
        await("face", () -> face.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE);
    }

    /**
     * A five-digit entry is refused first. Then come the current password, 135790, a run of
     * consecutive digits and three forms of repeated digits, and each must give its own toast.
     */
    @Test
    public void weakPasswordsRefused() {
        OpenByPwdActivity screen = typePassword(openWays(), "12345");
        assertEquals("请输入6位数字密码", AppRule.toast());
        // Each case pairs an entry with the toast it must produce; the entry is used as the
        // assertion message.
        String[][] cases = {{"135790", "请先设置一个新密码"}, {"234567", "密码过于简单,请重新设置密码"},
                {"111222", "密码过于简单,请重新设置密码"}, {"111411", "密码过于简单,请重新设置密码"},
                {"115511", "密码过于简单,请重新设置密码"}};
        for (String[] c : cases) {
            ((TextView) screen.findViewById(R.id.tv_password)).setText(c[0]);
            screen.findViewById(R.id.btn_sure).performClick();
            assertEquals(c[0], c[1], AppRule.toast());
        }
        // None of the refused entries may reach the backend, so 1101 keeps 135790.
        assertEquals("135790", room("1101").get("room_pwd").getAsString());
        // Two differing digits side by side among four equal ones are allowed.
        ((TextView) screen.findViewById(R.id.tv_password)).setText("113411");
        screen.findViewById(R.id.btn_sure).performClick();
        await("accepted", () -> "113411".equals(room("1101").get("room_pwd").getAsString()));
    }

    @Test
    public void twoHousesKeepTheirOwnPasswordInviteAndCard() throws Exception {
        // A third house that allows cards, bound as a scanned short link binds it; 1101 stays the session's house.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                StandIns.backend().url("api/v1/shortlink/qr402?token=" + AppRule.TOKEN)).openConnection();
        // The POST of the short link binds house 1402 for the login, which is why openWays waits
        // for three houses.
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        OpenWaysActivity ways = openWays(3);
        // Position 2 in the drop-down is 1402, which is given its own generated password while
        // 1101's stays unchanged.
        pickHouse(ways, 2);
        await("generated", () -> room("1402").get("room_pwd").getAsString().matches("\\d{6}"));
        assertEquals("135790", room("1101").get("room_pwd").getAsString());

        OpenByPhoneActivity phone = openByPhone(ways);
        ListView invitees = (ListView) phone.findViewById(R.id.open_byphone_other_listview);
        ((TextView) phone.findViewById(R.id.open_byphone_other_edt_id_edt_phone)).setText("13512345678");
        phone.findViewById(R.id.tv_open_by_phone_for_other).performClick();
        await("invited on 1402", () -> "待开通".equals(status(invitees, R.id.item_power_contact_tv_number,
                R.id.item_power_contact_tv_status, "13512345678")));

        loginSocket();
        OpenByIcCardActivity cards = openCards(ways);
        readCard(cards, 1);
        await("read", () -> cards.isReadIcCardSuccessed() && fragment(cards, ResultIcCardFragment.class).isFront());
        fragment(cards, ResultIcCardFragment.class).getView().findViewById(R.id.btn_named_card).performClick();
        await("saved", () -> "保存成功".equals(AppRule.toast()));
        // The saved card must carry room_id 1402 and the resident id MyHouseDao stores for 1402,
        // not the ids of the session's house.
        assertEquals(1402, StandIns.door().lastReceived("save_ic_card").optLong("room_id"));
        assertEquals(MyHouseDao.getDBMyHouseByRoomId(AppRule.PHONE, "1402").getResident_id(),
                StandIns.door().lastReceived("save_ic_card").optString("resident_id"));
    }

    @Test
    public void cardLimitHidesMakingCards() {
        // Two extra cards for 1101 bring it to the limit, so the make-card button hides.
        StandIns.backend().addCard("1101", "C2", "二", "");
        StandIns.backend().addCard("1101", "C3", "三", "");
        OpenWaysActivity ways = openWays();
        View make = openCards(ways).findViewById(R.id.btn_make_card);
        await("limit reached", () -> make.getVisibility() == View.GONE);
        // After switching to 1202, the settings hide the whole card row.
        pickHouse(ways, 1);
        await("no cards", () -> ways.findViewById(R.id.layout_iccard).getVisibility() == View.GONE);
    }

    @Test
    public void readCountdownEndsInResultPage() {
        // The socket is not logged in, so the door never answers the read.
        OpenByIcCardActivity cards = openCards(openWays());
        // Sixty-one seconds of main-looper time run past the read countdown, which must end on the
        // result page with the fail layout shown.
        readCard(cards, 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(fragment(cards, ResultIcCardFragment.class).isFront());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.layout_fail).getVisibility());
    }

    @Test
    public void gateStepResumedWhileItsGatesReload() {
        OpenWaysActivity ways = openWays();
        ways.findViewById(R.id.layout_iccard).performClick();
        // The screen is built from the intent the settings started, so the test holds a controller
        // and can pause and resume it.
        ActivityController<OpenByIcCardActivity> c = Robolectric.buildActivity(OpenByIcCardActivity.class,
                shadowOf(ways).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.btn_make_card).performClick();
        idle();
        ListView gateList = (ListView) fragment(c.get(), GateSelectFragment.class).getView().findViewById(R.id.listview);
        await("gates", () -> gateList.getAdapter().getCount() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // back in the app, the step asks for its gates again; while the stand-in holds the reply a
        // finger rests on the first row
        synchronized (StandIns.backend()) {
            // Between DOWN and CANCEL, 200 ms of main-looper time pass while a finger rests on the
            // first row, and no click is made; the lock is released at the end of the block.
            c.pause().resume();
            int y = gateList.getChildAt(0).getTop() + 1;
            gateList.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            gateList.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 200, android.view.MotionEvent.ACTION_CANCEL, 1, y, 0));
        }
        // Once the reply can arrive, the gate list must again hold both gates.
        await("gates again", () -> gateList.getAdapter().getCount() == 2);
    }

    @Test
    public void recycledGateRowShowsItsOwnGate() {
        // The same row view is given two gates in turn; the second has no building or unit, and it
        // must show its own name, not the first gate's.
        GateItemView row = new GateItemView(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        row.setData(gson.fromJson("{gate_name:'1单元门',building_name:'1栋',unit_name:'1单元',binding_type:1}", CommunityGates.class), true);
        row.setData(gson.fromJson("{gate_name:'小区北门',binding_type:2}", CommunityGates.class), false);
        assertEquals("小区北门", ((TextView) row.findViewById(R.id.tv_gate_name)).getText().toString());
    }

    @Test
    public void houseWithoutPasswordGetsOneOnItsPasswordScreen() {
        AppRule.storeLogin();
        // The house has only a room id and no password, so the screen shows the not-set toast and
        // the entered password is stored for 1202.
        DBMyHouse house = new DBMyHouse();
        house.setRoom_id("1202");
        OpenByPwdActivity screen = AppRule.launch(OpenByPwdActivity.class, new Intent().putExtra("param_house", house));
        await("asked", () -> "尚未设置密码".equals(AppRule.toast()));
        ((TextView) screen.findViewById(R.id.tv_password)).setText("358024");
        screen.findViewById(R.id.btn_sure).performClick();
        await("set", () -> "358024".equals(room("1202").get("room_pwd").getAsString()));
    }

    @Test
    public void failedChangeIsNotHandedBack() {
        OpenWaysActivity ways = openWays();
        OpenByPwdActivity screen = typePassword(ways, "358024");
        await("changed", () -> "新密码设置成功".equals(AppRule.toast()));
        String base = ApiConfig.baseUrl;
        // Port 1 on the local host does not answer, so the change request fails; the old base URL
        // is restored in finally so later requests reach the backend.
        ApiConfig.baseUrl = "http://127.0.0.1:1/";
        try {
            ((TextView) screen.findViewById(R.id.tv_password)).setText("246813");
            screen.findViewById(R.id.btn_sure).performClick();
            await("failed", () -> "请求失败，请稍后再试".equals(AppRule.toast()));
        } finally {
            ApiConfig.baseUrl = base;
        }
        back(screen, ways);
        // After back, the settings must still show 358024, since the failed change is not handed
        // back.
        assertTrue(text(ways, R.id.tv_password).contains("358024"));
    }
}

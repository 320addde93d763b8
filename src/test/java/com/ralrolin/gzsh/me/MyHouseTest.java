/*
 * Robolectric tests that drive the app's me-tab screens and check the result in the UI, in the
 * local DAOs and on the backend behind StandIns.backend(). They cover the house list and default
 * house, unbinding a house by SMS code, deleting a resident, house-right invites and notices,
 * visitors from pushes, feedback and the tab's red point. Most tests begin with start(), which
 * leaves the pending invite alert showing, so each test either answers that alert or leaves it
 * open on purpose. The helpers follow a fixed pattern: click, then AppRule.idle or AppRule.await,
 * and only then read. RecyclerViews are read through list(), which lays them out first, and
 * backend state is read back as raw text through get().
 */
package com.ralrolin.gzsh.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.VisitorDao;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.activity.me.MyHouseDelActivity;
import com.ralrolin.gzsh.ui.activity.me.MyHouseMainActivity;
import com.ralrolin.gzsh.ui.activity.me.MyHouseManagerActivity;
import com.ralrolin.gzsh.ui.activity.me.PicShowActivity;
import com.ralrolin.gzsh.ui.adapter.HouseManageAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import standin.StandIns;

/** My houses, residents, house-right notices and invites, visitors and feedback from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MyHouseTest {
    /**
     * JUnit 4 applies a rule only when the field is public.
     */
    @Rule
    public AppRule app = new AppRule();

    /**
     * This is the key for every MyHouseDao and VisitorDao lookup, so the data checked is always
     * the stored login's.
     */
    private static final String PHONE = AppRule.PHONE;

    /** The main screen of the stored login, once it shows the pending invite. */
    private static MainActivity start() {
        // The login must be stored before AppRule.main(), or the main screen would not start as
        // this user.
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        // The wait ends on any showing AlertDialog, which alert() finds; callers then answer it
        // with clickDialog or leave it open.
        AppRule.await("invite dialog", () -> alert() != null);
        return main;
    }

    /**
     * It switches to the me tab and idles so the tab's rows are attached and clickable, then
     * clicks the given row and returns the screen that click started, as AppRule.follow gives it.
     */
    private static Activity open(MainActivity main, int row) {
        main.findViewById(R.id.layout_mine).performClick();
        AppRule.idle();
        main.findViewById(row).performClick();
        return AppRule.follow(main);
    }

    /**
     * Robolectric gives a RecyclerView no layout pass of its own, so without measure and layout no
     * rows are bound and findViewByPosition returns null. The 480 by 2000 area fits every row
     * these tests use, and calling list() again after a data change binds the new contents.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = (RecyclerView) a.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /**
     * Passing child 0 returns the row's root view; any other id is looked up inside the row. The
     * position must lie in the laid-out area, because a position outside it gives a null row.
     */
    private static View row(RecyclerView rv, int i, int child) {
        View row = rv.getLayoutManager().findViewByPosition(i);
        return child == 0 ? row : row.findViewById(child);
    }

    /**
     * It searches from the newest dialog back so that the most recent showing alert wins, and it
     * returns null when none shows, which is what start() waits on.
     */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /**
     * which is Dialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, and an alert must be showing. The idle
     * lets work posted by the click run before the caller reads.
     */
    private static void clickDialog(int which) {
        alert().getButton(which).performClick();
        AppRule.idle();
    }

    /**
     * It triggers the toolbar's delete action as if the menu item had been chosen; the tests then
     * select rows by tapping them and press btn_delete.
     */
    private static void deleteMode(Activity a) {
        ((Toolbar) a.findViewById(R.id.id_toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
    }

    /**
     * The \A delimiter makes Scanner return the whole body as one token, and Scanner.next throws
     * NoSuchElementException on an empty body. The token query parameter is the stored login's.
     */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL(StandIns.backend().url(path) + "?token=" + AppRule.TOKEN).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * It waits until exactly one visitor exists for the session, so every call within one test
     * must use a session id not used before in that test.
     */
    private static void callPush(String session) {
        // msgbody is a JSON string that holds more JSON, so its inner quotes appear as \" in the
        // payload and as \\\" in the Java source; room_id is 1101 and the photo URL points at the
        // backend.
        String call = "{\"msgtype\":8,\"title\":\"访客\",\"content\":\"有人按门铃\",\"msgbody\":\"{\\\"session_id\\\":\\\"" + session
                + "\\\",\\\"room_id\\\":1101,\\\"photo_url\\\":\\\"" + StandIns.backend().url("files/v.png") + "\\\"}\"}";
        PushManager.deliverPayload(RuntimeEnvironment.getApplication(), call.getBytes(StandardCharsets.UTF_8));
        AppRule.await("visitor " + session, () -> VisitorDao.getVisitorBySessionId(PHONE, session).size() == 1);
    }

    /**
     * Two rows are the login's two houses; in these tests row 0 is 1101, the default, and row 1 is
     * 1202.
     */
    private static Activity houses(MainActivity main) {
        Activity houses = open(main, R.id.layout_myhouse);
        AppRule.await("houses", () -> list(houses, R.id.open_byphone_other_listview).getAdapter().getItemCount() == 2);
        return houses;
    }

    /**
     * Resetting first keeps a toast from an earlier step from ending the wait. The text is
     * gathered from the toast's whole view, because the view may be a layout rather than a single
     * TextView.
     */
    private static String toastAfter(Runnable action, String what) {
        ShadowToast.reset();
        action.run();
        AppRule.await(what, () -> ShadowToast.getLatestToast() != null);
        return text(ShadowToast.getLatestToast().getView());
    }

    /**
     * It concatenates every TextView's text depth first in child order; any other kind of leaf
     * view adds "".
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * Setting row 1 as default must make 1202 the default in MyHouseDao; the null check is there
     * because the wait can run while no default is stored.
     */
    @Test
    public void housesListedAndDefaultMoves() {
        MainActivity main = start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        Activity houses = houses(main);
        row(list(houses, R.id.open_byphone_other_listview), 1, R.id.tv_set_default).performClick();
        AppRule.await("default", () -> MyHouseDao.getDefaultDBMyHouseByPhone(PHONE) != null
                && "1202".equals(MyHouseDao.getDefaultDBMyHouseByPhone(PHONE).getRoom_id()));
    }

    /**
     * Row 0, 1101, offers no delete button, while row 1 opens the unbind screen. The test sends a
     * code, shows that a wrong code is refused, and then lets an incoming SMS fill the right code
     * in before unbinding.
     */
    @Test
    public void houseUnboundBySmsCodeLeavesList() {
        MainActivity main = start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        Activity houses = houses(main);
        RecyclerView rv = list(houses, R.id.open_byphone_other_listview);
        assertEquals(View.GONE, row(rv, 0, R.id.tv_delete).getVisibility());
        row(rv, 1, R.id.tv_delete).performClick();
        Activity del = AppRule.follow(houses);
        del.findViewById(R.id.btn_code).performClick();
        // Once a code has been sent, the field gets a code sure to differ from it: "0001" if the
        // sent code is "0000", otherwise "0000".
        AppRule.await("code", () -> StandIns.backend().lastSmsCode(PHONE) != null);
        ((EditText) del.findViewById(R.id.edt_code)).setText("0000".equals(StandIns.backend().lastSmsCode(PHONE)) ? "0001" : "0000");
        assertEquals("您输入的验证码有误!", toastAfter(() -> del.findViewById(R.id.btn_del).performClick(), "refusal"));
        // the code's SMS fills the field
        byte[] submit = SmsMessage.getSubmitPdu(null, "10690000", "您的验证码是" + StandIns.backend().lastSmsCode(PHONE) + "，请勿泄露", false).encodedMessage;
        // SmsMessage.createFromPdu expects a PDU that starts with the service-centre address; the
        // new array's first byte stays 0, an empty address, in front of the submit PDU.
        byte[] pdu = new byte[submit.length + 1];
        System.arraycopy(submit, 0, pdu, 1, submit.length);
        // This is the broadcast the system sends for an incoming SMS, with the pdus array and the
        // 3gpp format extra, so the unbind screen reads the code from the message body.
        del.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        AppRule.idle();
        assertEquals(StandIns.backend().lastSmsCode(PHONE), ((EditText) del.findViewById(R.id.edt_code)).getText().toString());
        del.findViewById(R.id.btn_del).performClick();
        // A successful unbind finishes the screen, and the houses list behind it then shows one
        // row.
        AppRule.await("unbound", () -> del.isFinishing());
        AppRule.await("list", () -> list(houses, R.id.open_byphone_other_listview).getAdapter().getItemCount() == 1);
    }

    /**
     * The house 1101 is taken from the DAO cache, which fills only after the main screen has
     * loaded. The correct code is still refused with the owner toast, and the screen stays open.
     */
    @Test
    public void ownerCannotUnbind() {
        start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        AppRule.await("houses cached", () -> MyHouseDao.getDBMyHouseByRoomId(PHONE, "1101") != null);
        Activity del = AppRule.launch(MyHouseDelActivity.class, new Intent().putExtra("PARAM_MODEL", MyHouseDao.getDBMyHouseByRoomId(PHONE, "1101")));
        del.findViewById(R.id.btn_code).performClick();
        AppRule.await("code", () -> StandIns.backend().lastSmsCode(PHONE) != null);
        ((EditText) del.findViewById(R.id.edt_code)).setText(StandIns.backend().lastSmsCode(PHONE));
        assertEquals("房主不能删除自己的房屋!", toastAfter(() -> del.findViewById(R.id.btn_del).performClick(), "refusal"));
        assertFalse(del.isFinishing());
    }

    @Test
    public void ownerDeletesResident() throws Exception {
        MainActivity main = start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        Activity houses = houses(main);
        row(list(houses, R.id.open_byphone_other_listview), 0, R.id.tv_manager).performClick();
        Activity manager = AppRule.follow(houses);
        AppRule.await("residents", () -> list(manager, R.id.listview).getAdapter().getItemCount() == 2);
        deleteMode(manager);
        RecyclerView rv = list(manager, R.id.listview);
        // The resident order is not fixed, so the index of 13900139000 is chosen: 0 if the first
        // resident has that number, otherwise 1.
        int other = "13900139000".equals(((HouseManageAdapter) rv.getAdapter()).getDatas().get(0).getMobile()) ? 0 : 1;
        row(rv, other, 0).performClick();
        manager.findViewById(R.id.btn_delete).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        AppRule.await("deleted", () -> list(manager, R.id.listview).getAdapter().getItemCount() == 1);
        // Deletion is checked on the backend too, through the residents path of 1101.
        assertFalse(get("api/v1/rooms/1101/residents").contains("13900139000"));
    }

    /**
     * The invite is accepted through the alert while the notices screen, already loaded with the
     * invite, stays open behind it.
     */
    @Test
    public void inviteAcceptedFromDialog() throws Exception {
        MainActivity main = start();
        AlertDialog invite = alert();
        Activity notices = open(main, R.id.layout_myroom);
        AppRule.await("notices", () -> list(notices, R.id.list).getAdapter().getItemCount() == 1);
        invite.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // get can throw while the request runs; returning false lets the wait try again instead of
        // failing.
        AppRule.await("accepted", () -> {
            try {
                return get("api/v5/rooms").contains("\"1301\"");
            } catch (Exception e) {
                return false;
            }
        });
        // the list shown before holds the invite no longer valid: accepting it there removes its row
        row(list(notices, R.id.list), 0, R.id.btn_status).performClick();
        // Accepting the stale invite from its row makes the row disappear and leaves the list
        // empty.
        AppRule.await("stale notice removed", () -> list(notices, R.id.list).getAdapter().getItemCount() == 0);
    }

    @Test
    public void inviteAcceptedFromNoticesAndNoticeDeleted() throws Exception {
        MainActivity main = start();
        // the dialog left open: the notice list answers the same invite
        Activity notices = open(main, R.id.layout_myroom);
        AppRule.await("notices", () -> list(notices, R.id.list).getAdapter().getItemCount() == 1);
        row(list(notices, R.id.list), 0, R.id.btn_status).performClick();
        // An accepted notice hides its status button, and the backend then lists room 1301.
        AppRule.await("accepted", () -> row(list(notices, R.id.list), 0, R.id.btn_status).getVisibility() == View.GONE);
        assertTrue(get("api/v5/rooms").contains("\"1301\""));
        deleteMode(notices);
        row(list(notices, R.id.list), 0, 0).performClick();
        notices.findViewById(R.id.btn_delete).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        AppRule.await("deleted", () -> list(notices, R.id.list).getAdapter().getItemCount() == 0);
        // The deleted notice must be gone from the backend's residents notices, checked by the
        // text "inv".
        assertFalse(get("api/v1/notices/residents").contains("inv"));
    }

    /**
     * Two pushes create two visitors. Opening the visitors screen marks them all read, tapping a
     * row opens the photo screen, and deleting one row leaves one visitor both in the list and in
     * VisitorDao.
     */
    @Test
    public void visitorsListedReadDeletedAndPhotoOpens() {
        MainActivity main = start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        callPush("s1");
        callPush("s2");
        Activity visitors = open(main, R.id.layout_visitor);
        AppRule.await("visitors", () -> list(visitors, R.id.list).getAdapter().getItemCount() == 2);
        AppRule.await("read", () -> VisitorDao.getAllVisitorByPhoneUnRead(PHONE).isEmpty());
        row(list(visitors, R.id.list), 0, 0).performClick();
        Activity photo = AppRule.follow(visitors);
        assertTrue(photo instanceof PicShowActivity);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.imgHead).getVisibility());
        deleteMode(visitors);
        row(list(visitors, R.id.list), 1, 0).performClick();
        visitors.findViewById(R.id.btn_delete).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        AppRule.await("deleted", () -> list(visitors, R.id.list).getAdapter().getItemCount() == 1);
        assertEquals(1, VisitorDao.getAllVisitorByPhone(PHONE).size());
    }

    /**
     * The final count of exactly one proposal also shows that the press with empty input sent
     * nothing.
     */
    @Test
    public void feedbackSentAndEmptyNot() {
        MainActivity main = start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        Activity feedback = open(main, R.id.layout_feedback);
        assertEquals(feedback.getString(R.string.txt_advice_empty), toastAfter(() -> feedback.findViewById(R.id.btn_send).performClick(), "empty"));
        ((EditText) feedback.findViewById(R.id.edt_input)).setText("电梯常坏");
        feedback.findViewById(R.id.btn_send).performClick();
        AppRule.await("proposal", () -> StandIns.backend().proposals().size() == 1);
        assertEquals("电梯常坏", StandIns.backend().proposals().get(0).get("content").getAsString());
    }

    @Test
    public void meTabRedPointCounts() {
        MainActivity main = start();
        // The view is taken before the alert is dismissed; the point appears for the unread
        // notice, clears once the notices screen is opened, and appears again for a new visitor
        // push.
        View point = main.findViewById(R.id.btn_icon_point);
        clickDialog(Dialog.BUTTON_NEGATIVE);
        AppRule.await("unread notice", () -> point.getVisibility() == View.VISIBLE);
        open(main, R.id.layout_myroom);
        AppRule.await("read", () -> point.getVisibility() == View.GONE);
        callPush("s9");
        AppRule.await("unread visitor", () -> point.getVisibility() == View.VISIBLE);
    }

    @Test
    public void unbindScreenWithoutHouseCloses() {
        // No PARAM_MODEL is given, so the screen finishes itself during setup; no login is needed,
        // and destroy closes the lifecycle.
        ActivityController<MyHouseDelActivity> del = Robolectric.buildActivity(MyHouseDelActivity.class, new Intent()).setup();
        assertTrue(del.get().isFinishing());
        del.destroy();
    }

    @Test
    public void codeButtonBackAfterRefusedCodeRequest() {
        start();
        clickDialog(Dialog.BUTTON_NEGATIVE);
        AppRule.await("houses cached", () -> MyHouseDao.getDBMyHouseByRoomId(PHONE, "1202") != null);
        Activity del = AppRule.launch(MyHouseDelActivity.class, new Intent().putExtra("PARAM_MODEL", MyHouseDao.getDBMyHouseByRoomId(PHONE, "1202")));
        // Setting the current user's token to "expired" makes the code request come back refused
        // with the login-expired toast.
        com.ralrolin.gzsh.config.SessionManager.getInstance().getCurrentUser().setToken("expired");
        assertEquals("登录已过期，请重新登录", toastAfter(() -> del.findViewById(R.id.btn_code).performClick(), "refusal"));
        // After the refusal the code button must be enabled again so the user can ask once more.
        assertTrue(del.findViewById(R.id.btn_code).isEnabled());
    }

    /**
     * The selected row must still show icon_circle_checked after notifyDataSetChanged and a fresh
     * layout bind the row again.
     */
    @Test
    public void pickedResidentStaysCheckedWhenRowsRebind() {
        AppRule.storeLogin();
        Activity manager = AppRule.launch(MyHouseManagerActivity.class, new Intent().putExtra("param_room_id", "1101"));
        AppRule.await("residents", () -> list(manager, R.id.listview).getAdapter().getItemCount() == 2);
        deleteMode(manager);
        row(list(manager, R.id.listview), 0, 0).performClick();
        list(manager, R.id.listview).getAdapter().notifyDataSetChanged();
        ImageView selector = (ImageView) row(list(manager, R.id.listview), 0, R.id.iv_selector);
        // The shadow reports the resource id the selector's drawable was created from.
        assertEquals(R.drawable.icon_circle_checked, shadowOf(selector.getDrawable()).getCreatedFromResId());
    }

    /**
     * h140dp leaves room for only the first row. The backend default is made 1202 before the
     * screen loads, and list() is not used, because its 2000-pixel layout would bind both rows.
     */
    @Test
    @Config(qualifiers = "h140dp")
    public void defaultSetWhileDefaultRowOffScreen() throws Exception {
        AppRule.storeLogin();
        HttpURLConnection put = (HttpURLConnection) new URL(StandIns.backend().url("api/v1/rooms/1202/default-room") + "?token=" + AppRule.TOKEN).openConnection();
        put.setRequestMethod("PUT");
        put.getInputStream().close();
        Activity houses = AppRule.launch(MyHouseMainActivity.class, new Intent());
        RecyclerView rv = (RecyclerView) houses.findViewById(R.id.open_byphone_other_listview);
        AppRule.await("first row", () -> rv.getChildCount() > 0);
        // This confirms that the default row, 1202, has no view when row 0 is set as default.
        assertNull(rv.getLayoutManager().findViewByPosition(1));
        row(rv, 0, R.id.tv_set_default).performClick();
        AppRule.await("default", () -> MyHouseDao.getDefaultDBMyHouseByPhone(PHONE) != null
                && "1101".equals(MyHouseDao.getDefaultDBMyHouseByPhone(PHONE).getRoom_id()));
    }

    /**
     * The DBVisitor has only an image path and no date, and its photo must still show.
     */
    @Test
    public void visitorPhotoWithoutDateShows() {
        AppRule.storeLogin();
        DBVisitor visitor = new DBVisitor();
        visitor.setImgPath(StandIns.backend().url("files/v.png"));
        Activity photo = AppRule.launch(PicShowActivity.class, new Intent().putExtra("PARAM_MODEL", visitor));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.imgHead).getVisibility());
    }
}

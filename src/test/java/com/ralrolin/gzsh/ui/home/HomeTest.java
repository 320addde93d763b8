package com.ralrolin.gzsh.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.biz.dao.db.AdDao;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.service.ad.AdResourceManager;
import com.ralrolin.gzsh.ui.activity.AdActivity;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.OpenDoorTipActivity;
import com.ralrolin.gzsh.ui.activity.PropertyActivity;
import com.ralrolin.gzsh.ui.activity.SyncWebActivity;
import com.ralrolin.gzsh.ui.commonView.BadgeView;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.commonView.cycleview.ImageCycleView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public AppRule app = new AppRule();

    private static String room() {
        // Reads the room id of the house the session currently holds, so each check sees whatever
        // the last switch or reload chose.
        return SessionManager.getInstance().getCurrentHouse().getRoom_id();
    }

    /** The main screen after a stored login, its houses loaded; with the door connection logged in if asked. */
    private static MainActivity home(boolean door) {
        // The stored login must come first; when the door is wanted, its websocket login finishes
        // before the screen exists, so an open-door tap is sent on a logged-in connection.
        AppRule.storeLogin();
        if (door) {
            AppRule.startSocket();
            AppRule.await("websocket login", () -> WebSocketManager.getInstance().isLogined());
        }
        MainActivity main = AppRule.main();
        // The wait needs both parts: room 1101 chosen as current, and two houses stored for
        // AppRule.PHONE, which pick() by row index relies on.
        AppRule.await("rooms", () -> "1101".equals(room()) && MyHouseDao.getAllHouse(AppRule.PHONE).size() == 2);
        // the rest of the screen's loading (its dialogs, the reload after the house-right notices) lands before a tap
        AppRule.quiet();
        return main;
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the next screen built has to fall back on
        // cached data.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Taps row i of the drop-down the view opens, as a finger would. */
    private static void pick(View opener, int i) {
        // The popup is the one most recently recorded by the application shadow; the list is the
        // first child of its content view.
        opener.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdapterView<?> list = (AdapterView<?>) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // The row view is built from the adapter for position i and clicked directly, which
        // reaches the click listener set on that row view.
        list.getAdapter().getView(i, null, list).performClick();
        AppRule.idle();
    }

    private static Intent started(Activity from, Class<?> type) {
        // peek only checks that a start is queued; getNext then takes it off, so successive calls
        // on one activity each see their own intent.
        AppRule.await(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void setDefault(String roomId, int isDefault) {
        // Changes is_default on the stored row and saves it, the flag the house-choice test below
        // relies on when choosing a house.
        DBMyHouse h = MyHouseDao.getDBMyHouseByRoomId(AppRule.PHONE, roomId);
        h.setIs_default(isDefault);
        h.save();
    }

    @Test
    public void housesAndGatesLoadAndSwitch() {
        MainActivity main = home(false);
        TextView gate = (TextView) main.findViewById(R.id.tv_home_gate_text);
        View title = main.findViewById(R.id.layout_home_titlebar);
        // The unit gate is shown first; picking row 1 switches to the east gate and stores 502 as
        // the open-door gate id for room 1101.
        assertEquals("1单元门", gate.getText().toString());

        pick(gate, 1);
        assertEquals("小区东门", gate.getText().toString());
        assertEquals(502L, AppConfig.getInstance().getKeyOpenDoorGateId("1101"));

        // Row 1 of the title picker switches the current house to 1202.
        pick(title, 1);
        assertEquals("1202", room());
        // the second house has no password: one is generated and saved at the server
        AppRule.await("password saved", () -> StandIns.backend().rooms().get(1).getAsJsonObject().get("room_pwd").getAsString().matches("\\d{6}"));
        // the gate picked in a room is kept for that room
        pick(title, 0);
        assertEquals("小区东门", gate.getText().toString());
        // picked again, the house keeps the password made for it, also in its stored row
        String pwd = StandIns.backend().rooms().get(1).getAsJsonObject().get("room_pwd").getAsString();
        pick(title, 1);
        assertEquals(pwd, SessionManager.getInstance().getCurrentHouse().getRoom_pwd());
        assertEquals(pwd, MyHouseDao.getDBMyHouseByRoomId(AppRule.PHONE, "1202").getRoom_pwd());
        // The backend still holds the same value, so the second pick sent no new password.
        assertEquals(pwd, StandIns.backend().rooms().get(1).getAsJsonObject().get("room_pwd").getAsString());
    }

    @Test
    public void homeTilesDrawAndOpenTheirPagesAlsoFromTheCacheOffline() {
        MainActivity main = home(false);
        ViewGroup tiles = (ViewGroup) main.findViewById(R.id.layout_link_1);
        // Both conditions are needed: four tiles drawn, and home.json written to the files
        // directory, the cache the offline start below reads.
        AppRule.await("tiles and their cache", () -> tiles.getChildCount() == 4 && new File(main.getFilesDir(), "home.json").exists());
        // Posting an unread count of 2 must show a visible BadgeView reading "2" on the first
        // tile.
        EventBus.getDefault().post(new BaseEvent("event_bus_tag_property_unread", 2));
        ViewGroup icon = (ViewGroup) tiles.getChildAt(0).findViewById(R.id.iv_icon).getParent();
        // The badge is taken as the last child of the icon's parent view.
        TextView badge = (TextView) icon.getChildAt(icon.getChildCount() - 1);
        assertTrue(badge instanceof BadgeView && badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        tiles.getChildAt(0).performClick();
        started(main, PropertyActivity.class);

        // Offline, a freshly built main screen must still draw four tiles from the cache file.
        offline();
        MainActivity cached = AppRule.main();
        assertEquals(4, ((ViewGroup) cached.findViewById(R.id.layout_link_1)).getChildCount());
        cached.findViewById(R.id.iv_1).performClick();
        // launch is needed because a started intent alone creates no activity; the web screen's
        // WebView must load the backend's bridge page.
        Activity web = AppRule.launch(SyncWebActivity.class, started(cached, SyncWebActivity.class));
        assertEquals(StandIns.backend().url("pages/bridge.html"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void bannerShowsThePlansAndOpensTheLink() {
        MainActivity main = home(false);
        ImageCycleView banner = (ImageCycleView) main.findViewById(R.id.imageCycleView);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The banner pager is filled after the data arrives, so the wait is for an adapter holding
        // the two plans.
        AppRule.await("banner", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // instantiateItem builds page 0 directly, so its image controller can be checked against
        // the first banner file and the page clicked.
        SimpleDraweeView page = (SimpleDraweeView) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(page.getController().toString().contains(StandIns.backend().url("files/ad/banner1.png")));
        page.performClick();
        assertEquals(StandIns.backend().url("pages/bridge.html"), started(main, CommonWebViewActivity.class).getStringExtra("key_weburl_code"));
    }

    @Test
    public void topButtonOpensTheDoor() {
        MainActivity main = home(true);
        main.findViewById(R.id.layout_opendoor_top).performClick();
        assertEquals(1, started(main, OpenDoorTipActivity.class).getIntExtra("param_OpenDoorTipActivity_tag", 0));
        assertEquals(501L, StandIns.door().lastReceived("open_door").optLong("gate_id"));
    }

    @Test
    public void unknownGateGivesTheErrorDialogWithThePassword() {
        MainActivity main = home(true);
        // the door machine of the unit gate no longer serves room 1101
        StandIns.door().addRoom(7, "示范小区", 11, "1栋", 1101, "101", 502);
        main.findViewById(R.id.layout_opendoor_top).performClick();
        // Both conditions are awaited because another dialog may be the latest before the error
        // dialog with its hint view appears.
        AppRule.await("error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_hint_content1) != null);
        // the room's own password, not a generated one
        assertEquals("135790", text(ShadowDialog.getLatestDialog(), R.id.txt_hint_content1));
        // The title is the message for a door that cannot find the room or the gate.
        assertEquals("门禁未找到该房间或大门", text(ShadowDialog.getLatestDialog(), R.id.txt_hint_title));
    }

    @Test
    public void adSuccessShowsTheAd() {
        MainActivity main = home(true);
        StandIns.door().setOpenDoorAd(StandIns.backend().url("files/ad/door.png"), StandIns.backend().url("pages/faq.html"), 3);
        try {
            main.findViewById(R.id.layout_opendoor_top).performClick();
            Activity ad = AppRule.launch(AdActivity.class, started(main, AdActivity.class));
            ad.findViewById(R.id.ad_image).performClick();
            assertEquals(StandIns.backend().url("pages/faq.html"), started(ad, CommonWebViewActivity.class).getStringExtra("key_weburl_code"));
        } finally {
            // Passing null links and 0 clears the ad set above.
            StandIns.door().setOpenDoorAd(null, null, 0);
        }
    }

    @Test
    public void splashAdPlansAreSavedAndTheirFilesDownloaded() {
        home(false);
        // Three seconds of looper time let delayed start-up work run; the wait then needs both ad
        // rows saved, one ad valid at the current time, and its downloaded file non-empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppRule.await("splash ads", () -> new Select().from(DBAd.class).execute().size() == 2
                && AdDao.getAdDbByDate(System.currentTimeMillis()) != null
                && new File(AdResourceManager.get().getResourceInstallFilePath(AdDao.getAdDbByDate(System.currentTimeMillis()))).length() > 0);
    }

    @Test
    public void currentHouseIsTheSameResidentElseTheDefaultElseTheFirst() {
        home(false);
        // With 1202 made the default and the network off, a new main screen chooses 1202.
        setDefault("1101", 0);
        setDefault("1202", 1);
        offline();
        MainActivity main = AppRule.main();
        assertEquals("1202", room());
        // Switching to 1101 and then posting a network change must keep 1101 rather than go back
        // to the default.
        pick(main.findViewById(R.id.layout_home_titlebar), 0);
        EventBus.getDefault().post(new BaseEvent("event_bus_tag_network_change", true));
        AppRule.idle();
        // The reload after the network change has kept the house that was chosen.
        assertEquals("1101", room());
        pick(main.findViewById(R.id.layout_home_titlebar), 1);
        setDefault("1202", 0);
        setDefault("1101", 0);
        AppRule.main();
        // With no default left, a new main screen falls back to the first house, 1101.
        assertEquals("1101", room());
    }

    @Test
    public void noDoorAnswerIn8SecondsGivesThePasswordDialog() throws InterruptedException {
        MainActivity main = home(true);
        // the door server is busy and answers nothing while the test holds it
        synchronized (StandIns.door()) {
            main.findViewById(R.id.layout_opendoor_top).performClick();
            AppRule.idle();
            // Right after the tap, no password dialog may be showing yet.
            assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.txt_hint_content1) == null);
            // The 8 s timeout is measured in real time here, so the test sleeps for 8.5 s instead
            // of advancing the looper; idle then runs what the timeout posted to the main thread,
            // and the dialog shows room 1101's own password.
            Thread.sleep(8500);
            AppRule.idle();
            assertEquals("135790", text(ShadowDialog.getLatestDialog(), R.id.txt_hint_content1));
        }
    }

    @Test
    public void expiredTokenAtStartLogsOut() {
        AppRule.storeLogin();
        // The token is replaced before the screen starts, so the first request goes out with it.
        SessionManager.getInstance().getCurrentUser().setToken("expired-token");
        AppRule.main();
        AppRule.quiet();
        // After the screen settles, a LoginActivity start must have been recorded.
        assertTrue(app.next(LoginActivity.class) != null);
    }

    @Test
    public void openDoorTimeoutAfterTheMainScreenIsGone() throws InterruptedException {
        AppRule.storeLogin();
        AppRule.startSocket();
        AppRule.await("websocket login", () -> WebSocketManager.getInstance().isLogined());
        // setup runs the activity through create, start and resume; the extra and the explicit
        // class name are on the intent the screen is built from.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("key_not_destory", true).setClassName("com.ralrolin.gzsh", MainActivity.class.getName())).setup();
        AppRule.await("rooms", () -> "1101".equals(room()));
        AppRule.quiet();
        // Exceptions that escape on other threads are collected instead of ending the run; the
        // previous handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            synchronized (StandIns.door()) {
                main.get().findViewById(R.id.layout_opendoor_top).performClick();
                AppRule.idle();
                main.pause().stop().destroy();
                Thread.sleep(8500);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Passing the list as the message shows any collected exceptions when the check fails.
        assertTrue(String.valueOf(crashes), crashes.isEmpty());
    }
}

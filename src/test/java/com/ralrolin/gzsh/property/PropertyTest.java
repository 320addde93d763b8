/*
 * Exercises the property-notice list, its details screen, deletion and push handling under
 * Robolectric, with AppRule doing login, main-screen start and polling. Helpers open the list only
 * after the main screen has loaded and gone quiet. They lay out the RecyclerView so rows exist,
 * confirm the latest dialog, feed JSON through PushManager, and read what the shadow
 * NotificationManager posted. Most tests call AppRule.storeLogin() before AppRule.main(), since
 * pushIgnoredWhenLoggedOut shows a push posts nothing without it. Assertions check the UI against
 * PropertyNoticeDao and VisitorDao rows for the PHONE account.
 */
package com.ralrolin.gzsh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.dao.db.VisitorDao;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.core.utils.PreferenceStore;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.PropertyActivity;
import com.ralrolin.gzsh.ui.activity.PropertyDetailsActivity;
import com.ralrolin.gzsh.ui.activity.me.VisitorActivity;
import com.ralrolin.gzsh.ui.adapter.NoticeAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Property notices and push messages from the app's start, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PropertyTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Every DAO query and the cursor preference key below are scoped to this account number.
     */
    private static final String PHONE = AppRule.PHONE;

    /**
     * Login, main screen, quiet, list: this order matters because the list only asks the backend
     * from the cursor the main screen has already advanced.
     */
    private static PropertyActivity openList() {
        AppRule.storeLogin();
        AppRule.main();
        // the main screen stores the same notices and advances the cursor the list asks from
        AppRule.quiet();
        PropertyActivity list = AppRule.launch(PropertyActivity.class, new Intent());
        // Every caller indexes rows 0 to 2, so this blocks until exactly three notices are bound.
        AppRule.await("notices", () -> adapter(list).getItemCount() == 3);
        return list;
    }

    private static NoticeAdapter adapter(Activity list) {
        return (NoticeAdapter) ((RecyclerView) list.findViewById(R.id.list)).getAdapter();
    }

    /**
     * findViewByPosition returns null until rows are attached, so a view of row i is only
     * available after this layout pass.
     */
    private static View row(Activity list, int i) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.list);
        rv.measure(0, 0);
        // The 480 by 2000 bounds are tall enough to attach all three rows, so indexes 0 to 2 give
        // non-null views.
        rv.layout(0, 0, 480, 2000);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Assumes the latest dialog is a support AlertDialog; idling afterwards runs the main-looper
     * work the positive answer posts.
     */
    private static void clickOk() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRule.idle();
    }

    private static void push(String json) {
        // The JSON is turned into UTF-8 bytes because that is the form the push SDK hands to the
        // app's receiver.
        PushManager.deliverPayload(RuntimeEnvironment.getApplication(), json.getBytes(StandardCharsets.UTF_8));
        AppRule.idle();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads posted notifications from Robolectric's shadow rather than the real manager, so
        // nothing is shown; order is posting order.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void noticeListLoadsNewestFirst() {
        PropertyActivity list = openList();
        // Newest first means the last notice, p3, heads the list and the first, p1, sits at index
        // 2.
        assertEquals("p3", adapter(list).getDatas().get(0).getId());
        assertEquals("p1", adapter(list).getDatas().get(2).getId());
    }

    @Test
    public void rowOpensDetailsWithPicturesAndCountsRead() {
        PropertyActivity list = openList();
        // Captured after the list has loaded, so the later decrease measures only the effect of
        // this click.
        int before = PropertyNoticeDao.getAllUnReadProperty(PHONE);
        row(list, 1).performClick();
        Activity details = AppRule.follow(list);
        assertTrue(details instanceof PropertyDetailsActivity);
        ListView pics = (ListView) details.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, pics.getVisibility());
        // Two adapter entries means the details screen listed both pictures of notice p2.
        assertEquals(2, pics.getAdapter().getCount());
        // The unread count drops asynchronously after the click, hence a poll rather than a direct
        // assert.
        AppRule.await("read", () -> PropertyNoticeDao.getAllUnReadProperty(PHONE) == before - 1);
        assertEquals(1, PropertyNoticeDao.getNoticeModel(PHONE, "p2").getIs_click());
    }

    @Test
    public void deleteModeHidesNotice() {
        PropertyActivity list = openList();
        Toolbar toolbar = (Toolbar) list.findViewById(R.id.id_toolbar);
        // The toolbar delete action switches the list into selection mode, so the row click below
        // selects p3 instead of opening details.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        row(list, 0).performClick();
        list.findViewById(R.id.btn_delete).performClick();
        clickOk();
        AppRule.await("deleted", () -> adapter(list).getItemCount() == 2);
        // Both the adapter and the stored rows are checked: the notice leaves the list and the
        // database.
        for (NoticeModel n : PropertyNoticeDao.getAllNoticeModel(PHONE)) {
            assertTrue(!"p3".equals(n.getId()));
        }
    }

    @Test
    public void deletionChangesListOnMainThreadOnly() throws Exception {
        PropertyActivity list = openList();
        ((Toolbar) list.findViewById(R.id.id_toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        row(list, 0).performClick();
        list.findViewById(R.id.btn_delete).performClick();
        // the worker's one thread takes tasks in turn: held until the dialog's answer has queued its task
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch worked = new CountDownLatch(1);
        // This blocker occupies the worker until hold is released, so the delete task queued by
        // clickOk waits behind it.
        ThreadPoolUtil.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        clickOk();
        // Queued after the delete task, so once worked counts down the delete's worker part has
        // surely run.
        ThreadPoolUtil.execute(worked::countDown);
        hold.countDown();
        // the worker's part done, the main looper not run since
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        // The adapter still holds three entries: its change is posted to the main looper, which
        // has not run yet.
        assertEquals(3, adapter(list).getDatas().size());
        // Polling idles the looper, which applies the posted change and brings the count to two.
        AppRule.await("deleted", () -> adapter(list).getItemCount() == 2);
    }

    @Test
    public void propertyPushShowsNotificationOpeningList() throws Exception {
        AppRule.storeLogin();
        AppRule.main();
        // A payload with msgtype 1 is expected to post exactly one notification whose tap opens
        // PropertyActivity.
        push("{\"msgtype\":1,\"title\":\"停水通知\",\"content\":\"周六停水\"}");
        assertEquals(1, notifications().size());
        // contentIntent is a PendingIntent; the shadow exposes the Intent it wraps so its target
        // class can be checked.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(PropertyActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void callPushSavesOneVisitor() throws Exception {
        AppRule.storeLogin();
        AppRule.main();
        // the call is titled from the house rows the main screen stores (and reloads after the house-right notices)
        AppRule.quiet();
        // msgbody is itself a JSON string inside the outer JSON, hence the double escaping of its
        // quotes.
        String call = "{\"msgtype\":8,\"title\":\"访客\",\"content\":\"有人按门铃\",\"msgbody\":"
                + "\"{\\\"session_id\\\":\\\"s1\\\",\\\"room_id\\\":1101,\\\"photo_url\\\":\\\"http://127.0.0.1/v.jpg\\\"}\"}";
        push(call);
        AppRule.await("visitor", () -> VisitorDao.getAllVisitorByPhone(PHONE).size() == 1);
        // The same call, same session_id, is delivered again; the sleep and idle give any second
        // save time to land before the count check.
        push(call);
        Thread.sleep(300);
        AppRule.idle();
        assertEquals(1, VisitorDao.getAllVisitorByPhone(PHONE).size());
        assertEquals("示范小区1栋101", VisitorDao.getAllVisitorByPhone(PHONE).get(0).getTitle());
        // Notification 0 belongs to the call, and tapping it opens VisitorActivity.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(VisitorActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void clientIdPushReachesServer() {
        AppRule.storeLogin();
        AppRule.main();
        Application context = RuntimeEnvironment.getApplication();
        AppRule.startSocket();
        PushManager.getInstance().initialize(context);
        String cid = PushManager.getInstance().getClientid(context);
        // The upload is asynchronous, so the backend record for AppRule.DEVICE_ID is polled until
        // its getui_client_id equals the id the SDK reported.
        AppRule.await("client id", () -> StandIns.backend().mobileInfo(String.valueOf(AppRule.DEVICE_ID)) != null
                && cid.equals(StandIns.backend().mobileInfo(String.valueOf(AppRule.DEVICE_ID)).get("getui_client_id").getAsString()));
    }

    // ---- rules ----

    @Test
    public void cursorAdvancesToNewestAndUnreadCounts() throws Exception {
        PropertyActivity list = openList();
        PreferenceStore prefs = new PreferenceStore(list, ApiConfig.appTag);
        // The preference key is the constant joined with PHONE; the default "1" would show if the
        // cursor had never been written, so a match means it moved to the newest notice's time.
        assertEquals("2026-12-10 08:00:00", prefs.getString("GZ_SP_KEY_PROPERTY_DATE" + PHONE, "1"));
        // All three notices are still unread, since none was opened.
        assertEquals(3, PropertyNoticeDao.getAllUnReadProperty(PHONE));
        // a pull to refresh asks from the cursor on: nothing newer, no notice twice
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_widget);
        // mListener is private, and setRefreshing(true) does not call the listener, so reflection
        // invokes onRefresh directly as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppRule.await("refreshed", () -> !refresh.isRefreshing());
        // After the spinner stops, the sleep and idle let any late delivery reach the list before
        // asserting it still holds three.
        Thread.sleep(500);
        AppRule.idle();
        assertEquals(3, adapter(list).getItemCount());
    }

    @Test
    public void expiredNoticesStyled() {
        PropertyActivity list = openList();
        // The newest row hides its status label while the oldest shows it, which is how an expired
        // notice is marked.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_status).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.txt_status).getVisibility());
    }

    @Test
    public void pushIgnoredWhenLoggedOut() {
        // No storeLogin here, so the app runs logged out.
        AppRule.main();
        push("{\"msgtype\":1,\"title\":\"停水通知\",\"content\":\"周六停水\"}");
        assertTrue(notifications().isEmpty());
    }
}

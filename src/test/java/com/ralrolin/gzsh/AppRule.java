/*
 * Wraps each app test. Before the test it starts the StandIns services and resets the ad, page and
 * download flags and queues that an earlier test may have left. After the test it waits for HTTP
 * calls in flight, shuts down the socket service and the web socket, and nulls the app's singleton
 * fields by reflection so the next test makes new ones. Static helpers drive the app as a user
 * would: they launch screens, follow started intents and read the latest toast. Other helpers wait
 * for the main looper, the worker pools and the HTTP dispatcher to settle, polling every 20 ms by
 * the real clock.
 */
package com.ralrolin.gzsh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.service.WebSocketService;
import com.ralrolin.httputils.download.DownloadQueue;
import com.ralrolin.httputils.request.DownloadRequest;
import com.ralrolin.gzsh.service.ad.AdResourceManager;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;
import com.squareup.okhttp.OkHttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import standin.StandIns;

/**
 * Runs a test against the stand-ins, as the app runs: the app's singletons live in statics that
 * Robolectric keeps from one test to the next, so they are dropped after each test.
 */
public class AppRule extends ExternalResource {
    /**
     * Seed account written by storeLogin; tests look up stored per-account state by PHONE.
     */
    public static final String PHONE = "13800138000";
    public static final String TOKEN = "seed-token-13800138000";
    public static final long DEVICE_ID = 9001;

    @Override
    protected void before() {
        StandIns.startAll();
        // a fetch that an earlier test left in flight would keep these set, and later fetches would not start
        AdResourceManager.downloading = false;
        AdResourceManager.fetchingBanners = false;
        DynamicResource.updating = false;
        // likewise a download it left in the one-at-a-time queue would hold back every later one
        DownloadQueue.clearWaitingQueue();
        // Both the waiting queue and the downloading queue are emptied.
        DownloadQueue.getDownloadingQueue().clear();
    }

    @Override
    protected void after() {
        // requests still on the wire answer into this test's looper, not the next test's
        awaitCalls();
        // Reached only when a test called startSocket; nulling the field means the next test
        // starts with no controller.
        if (socket != null) {
            socket.destroy();
            socket = null;
        }
        // Reading the raw field instead of calling getInstance() means disconnect runs only when a
        // manager already exists.
        if (instance(WebSocketManager.class, "instance") != null) {
            WebSocketManager.getInstance().disconnect();
        }
        // Each pair is a class name and its static singleton field. A missing class fails the rule
        // with IllegalStateException, and so does a missing field, through setStatic.
        for (String[] s : new String[][]{
                {"com.ralrolin.gzsh.config.SessionManager", "sharedInstance"},
                {"com.ralrolin.gzsh.prefs.AppConfig", "instance"},
                {"com.ralrolin.gzsh.service.dynamic.DynamicResource", "instance"},
                {"com.ralrolin.gzsh.service.ad.AdResourceManager", "instance"},
                {"com.ralrolin.gzsh.service.bis.contact.ContactManager", "instance"},
                {"com.ralrolin.biz.websocket.WebSocketManager", "instance"},
                {"com.ralrolin.gzsh.pay.PayManager", "instance"},
                {"com.ralrolin.gzsh.pay.AppContextHolder", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}}) {
            try {
                setStatic(Class.forName(s[0]), s[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // clearCaches drops EventBus's static lookup caches, which nulling defaultInstance does
        // not touch.
        EventBus.clearCaches();
    }

    /** A stored login of the seed account, as a login leaves it; the session logs in as MyApplication does. */
    public static void storeLogin() {
        DBAccount account = new DBAccount();
        account.setPhone(PHONE);
        account.setToken(TOKEN);
        account.setAccount_id(1);
        account.setMobile_device_id(DEVICE_ID);
        // Account 1 with the seed phone, token and device id is saved as the only stored account.
        AccountDao.onlySaveOneDBAccount(account);
        // The session field is cleared first, so getInstance() gives a new session and not one
        // made before the account was saved.
        setStatic(SessionManager.class, "sharedInstance", null);
        SessionManager.getInstance().setUserLogin(true);
    }

    /**
     * Controller of the service started by startSocket, null when none runs; static because
     * startSocket is static while after() runs on the rule.
     */
    private static ServiceController<WebSocketService> socket;

    /**
     * Starts the door socket service as the session does. It is destroyed after the test: a service
     * left running keeps its reconnect thread, which would connect a later test's socket.
     */
    public static void startSocket() {
        // Flags 0 and start id 1, as a first start gets.
        socket = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
    }

    /** The main screen as the welcome flow opens it. */
    public static MainActivity main() {
        // key_not_destory is also the extra that AppStart treats as reaching the main screen.
        return launch(MainActivity.class, new Intent().putExtra("key_not_destory", true));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // The intent is aimed at the class explicitly and setup() drives the activity to resumed.
        // idle() then runs what its start posted to the main looper.
        T activity = Robolectric.buildActivity(type, intent.setClassName("com.ralrolin.gzsh", type.getName())).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that from last started, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        // getNextStartedActivity consumes the intent, so a second follow on the same activity sees
        // the next start or none.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            // The started intent itself is launched, so its extras reach the new screen.
            return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the latest toast (ToastUtil shows it in its own view), or null if none showed. */
    public static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // The text is read from ToastUtil's own layout view by textview_toast.
        return toast == null ? null : ((android.widget.TextView) toast.getView()
                .findViewById(com.ralrolin.core.R.id.textview_toast)).getText().toString();
    }

    /**
     * Set only when next() finds a match; otherwise it keeps the earlier match.
     */
    private Intent last;

    /** The next started screen of that type (others are skipped), kept as last(). */
    public Intent next(Class<?> type) {
        Intent i;
        // This reads the application's queue, so starts from any activity count. Intents of other
        // types are consumed and lost, and null means the queue ran dry.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                last = i;
                return i;
            }
        }
        return null;
    }

    public Intent last() {
        return last;
    }

    /** Forgets the screens started so far. */
    public static void drain() {
        // The empty body is intended: each call consumes one intent until none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Waits until the screens' own loading has landed: no request on the wire, no task on the app's
     * worker threads, nothing due on the main looper, twice in a row (a finished task may just have
     * handed on the next step).
     */
    public static void quiet() {
        int[] polls = {0};
        // polls counts quiet rounds in a row: 0, 1, 2 while each round is quiet, back to 0 on a
        // busy one. So await returns only after two quiet rounds about 20 ms apart.
        await("the app's own loading", () -> (polls[0] = quietNow() ? polls[0] + 1 : 0) == 2);
    }

    private static boolean quietNow() {
        // Calls are checked first and again last, because a worker task or looper message seen in
        // between may have started a request.
        return runningCalls() == 0
                && idle(instance(ThreadPoolUtil.class, "singleThreadExecutor"))
                && idle(instance(ThreadPoolUtil.class, "cachedExecutor"))
                && shadowOf(Looper.getMainLooper()).isIdle()
                && runningCalls() == 0;
    }

    /** The app's HTTP requests on the wire. */
    private static int runningCalls() {
        // Reads DownloadRequest's static client by reflection and asks its dispatcher how many
        // calls are running.
        return ((OkHttpClient) instance(DownloadRequest.class, "client")).getDispatcher().getRunningCallCount();
    }

    private static boolean idle(Object pool) {
        // A pool not yet made counts as idle; otherwise it needs no active thread and an empty
        // queue, since a queued task would start work later.
        return pool == null || ((ThreadPoolExecutor) pool).getActiveCount() == 0 && ((ThreadPoolExecutor) pool).getQueue().isEmpty();
    }

    private static void awaitCalls() {
        // At most 5 seconds. Unlike await it does not fail on timeout, so after() always goes on
        // to tear down.
        long end = System.currentTimeMillis() + 5000;
        while (runningCalls() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is 10 seconds of real time. The looper is idled before every check, so
        // main-thread callbacks from replies that landed during the sleep run before the condition
        // is read.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is tested only after a check, so one last check always runs at or past
            // it; fail then throws AssertionError.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A static field of type, read by reflection. */
    public static Object instance(Class<?> type, String field) {
        try {
            // getDeclaredField finds only fields declared on that class itself, not inherited
            // ones.
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // setAccessible lets a private static field be written; a static final field still
            // makes set throw IllegalAccessException, which becomes IllegalStateException.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

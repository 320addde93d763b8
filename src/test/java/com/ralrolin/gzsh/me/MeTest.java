/*
 * Covers the me tab's switches, the app update download, the life tab's web page and its updates,
 * the door shortcut and logout. Each test starts from MainActivity against the StandIns backend
 * and door server. Helpers pick a tab by clicking its layout, find a started service among those
 * started alongside, and accept a dialog by its message text. The update helper does
 * DownloadManager's part: it writes the served bytes to the requested destination, marks the
 * request successful, sets the archive's package info, and sends the completion broadcast. It then
 * returns the activity the app started.
 */
package com.ralrolin.gzsh.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.AccountStateDao;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.service.DownloadService;
import com.ralrolin.gzsh.service.ShortCutService;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.TransparentActivity;
import com.ralrolin.gzsh.ui.activity.WelcomeActivity;
import com.ralrolin.gzsh.ui.home.LifeFragment;
import com.ralrolin.gzsh.ui.home.MeFragment;
import com.ralrolin.gzsh.util.PushUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Me tab, app update, life tab, shortcut and logout, from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    @Rule
    public AppRule app = new AppRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, int layoutId, Class<T> type) {
        main.findViewById(layoutId).performClick();
        AppRule.idle();
        // The first fragment of that type is returned, hidden or not.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The last start of a service (other services start alongside). */
    private Intent started(Class<?> type) {
        Intent found = null;
        // The loop drains the started-service queue, so a later start of the type overrides an
        // earlier one and later calls see only newer starts.
        for (Intent i; (i = shadowOf(context).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        assertNotNull(type.getSimpleName() + " not started", found);
        return found;
    }

    /** Accepts the showing dialog with this message (the pending-invite dialog may show before or after it). */
    private static void confirm(String message) {
        AppRule.await(message, () -> dialog(message) != null);
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
    }

    private static AlertDialog dialog(String message) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are matched, so one already dismissed with the same
            // message is passed over.
            android.widget.TextView text = d.isShowing() ? (android.widget.TextView) d.findViewById(android.R.id.message) : null;
            if (d instanceof AlertDialog && text != null && message.contentEquals(text.getText())) return (AlertDialog) d;
        }
        return null;
    }

    /** The life tab once its web view reports the page loaded (Robolectric's WebView loads nothing). */
    private static LifeFragment life(MainActivity main) {
        LifeFragment life = tab(main, R.id.layout_property, LifeFragment.class);
        // Progress 100 is reported by hand, after which the tab is expected to make the web view
        // visible.
        shadowOf(life.getWebView()).getWebChromeClient().onProgressChanged(life.getWebView(), 100);
        AppRule.idle();
        assertEquals(View.VISIBLE, life.getWebView().getVisibility());
        return life;
    }

    @Test
    public void switchesChangeStoredStateAndPush() {
        AppRule.storeLogin();
        View me = tab(AppRule.main(), R.id.layout_mine, MeFragment.class).getView();
        me.findViewById(R.id.img_notice).performClick();
        // The first click turns system notices off: flag 0 and the push service not running.
        assertEquals(0, AccountStateDao.getDBAccountState(AppRule.PHONE).getSystemNoticeFlag());
        assertFalse(PushUtil.isServerRuning(context));
        // A push that arrives while the switch is off must post no notification.
        PushManager.deliverPayload(context, "{\"msgtype\":1,\"title\":\"t\",\"content\":\"c\"}".getBytes(StandardCharsets.UTF_8));
        AppRule.idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue("a push while the switch is off arrived", shadowOf(nm).getAllNotifications().isEmpty());
        me.findViewById(R.id.img_notice).performClick();
        assertEquals(1, AccountStateDao.getDBAccountState(AppRule.PHONE).getSystemNoticeFlag());
        assertTrue(PushUtil.isServerRuning(context));
        me.findViewById(R.id.img_visit).performClick();
        // The visit switch stores its own flag, now 1.
        assertEquals(1, AccountStateDao.getDBAccountState(AppRule.PHONE).getDistrubFlag());
    }

    /** Accepts the update and completes its download as the system would; returns what was opened then. */
    private Intent update(String archivePackage) throws Exception {
        // The apk is put on the StandIns backend before the app starts, so the download has bytes
        // to fetch.
        StandIns.backend().putFile("files/app-3.0.0.apk", "apk bytes".getBytes(StandardCharsets.UTF_8));
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        tab(main, R.id.layout_mine, MeFragment.class);
        // Accepting the update dialog, found by its release-notes text, is what starts
        // DownloadService.
        confirm("修复了一些问题，提升了稳定性。");
        Intent start = started(DownloadService.class);
        // Robolectric records service starts without running them, so the service is run by hand
        // from the captured intent.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

        // The id the app stored in AppConfig finds the shadow's request, which holds the
        // destination and the source URL.
        long id = AppConfig.getInstance().getDownloadId();
        DownloadManager dm = (DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        // Fetches the request's URI from the backend and writes the bytes where the app asked.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PackageInfo own = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The app's package gets a signature and the archive gets the same one, so only the
        // package name differs between the accept and refuse cases.
        own.signatures = new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = archivePackage;
        archive.signatures = own.signatures;
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        // Earlier starts are cleared, so the return value is what the completion broadcast led to,
        // or null if the app opened nothing.
        shadowOf(context).clearNextStartedActivities();
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRule.idle();
        // The file still holds the served bytes after the app handled the broadcast.
        assertEquals("apk bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return shadowOf(context).getNextStartedActivity();
    }

    @Test
    public void updateDownloadsServedApkAndOpensInstaller() throws Exception {
        Intent install = update(context.getPackageName());
        // The started activity carries the apk MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void lifeTabShowsBundledPageThenUpdatedPage() throws Exception {
        MainActivity main = AppRule.main();
        LifeFragment life = life(main);
        String first = shadowOf(life.getWebView()).getLastLoadedUrl();
        // The first load is the page under version 21.
        assertTrue(first, first.endsWith("/21/index.html"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With the looper moved on 3 seconds for timed work, the wait is for the page under
        // version 22.
        AppRule.await("newer page", () -> shadowOf(life.getWebView()).getLastLoadedUrl().endsWith("/22/index.html"));
        String page = new String(Files.readAllBytes(new File(shadowOf(life.getWebView()).getLastLoadedUrl().substring(7)).toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("v22"));
    }

    @Test
    public void aFailedPageDownloadIsFetchedAgain() {
        // a folder where the zip would be saved makes the download fail
        File blocker = new File(DynamicResource.downloadDir, "22.zip");
        assertTrue(blocker.mkdirs());
        AppRule.main();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The state awaited here is the one the test labels download failed; 8888 below is the one
        // it labels page installed.
        AppRule.await("download failed", () -> AppConfig.getInstance().getHomePageInstallState() == 2);
        // The blocking folder is removed, so the manual downloadResource call can save the zip.
        assertTrue(blocker.delete());
        DynamicResource.get().downloadResource(context);
        AppRule.await("page installed", () -> AppConfig.getInstance().getHomePageInstallState() == 8888);
        assertTrue(new File(DynamicResource.workDir, "22/index.html").exists());
    }

    @Test
    public void downloadServiceRestartedWithoutIntentKeepsListening() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A null intent is how Android restarts a sticky service, and the service must answer
        // START_STICKY again.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
        service.onDestroy();
    }

    private static long opens() {
        // Counts every open_door message the door server has received so far.
        return StandIns.door().received().stream().filter(m -> "open_door".equals(m.optString("cmd"))).count();
    }

    @Test
    public void shortcutOpensDoorAfterLoginOrAtOnce() {
        // Messages from before this test are counted first, so the checks compare against that
        // base.
        long before = opens();
        AppRule.storeLogin();
        TransparentActivity tap = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // The first tap is expected to open WelcomeActivity rather than open the door.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(tap).getNextStartedActivity().getComponent().getClassName());
        AppRule.main();
        // Waits until the session's current house has a room before the socket starts.
        AppRule.await("current house", () -> SessionManager.getInstance().getCurrentHouse().getRoom_id() != null);
        AppRule.startSocket();
        // Once the socket is up, the door opens once for the earlier tap and the stored shortcut
        // value becomes -1.
        AppRule.await("door opened after login", () -> opens() == before + 1);
        assertEquals(-1L, AppConfig.getInstance().getKeyShortcutOpenDoor());

        tap = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // The second tap starts ShortCutService instead of a screen; it is run by hand, as in
        // update().
        Intent service = started(ShortCutService.class);
        Robolectric.buildService(ShortCutService.class, service).create().startCommand(0, 1);
        AppRule.await("door opened by the shortcut", () -> opens() == before + 2);
        // no gate was ever picked: the house's first gate, as the home tab shows
        assertEquals(501L, StandIns.door().lastReceived("open_door").optLong("gate_id"));
    }

    @Test
    public void logoutClearsAccountAndShowsLogin() {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        View me = tab(main, R.id.layout_mine, MeFragment.class).getView();
        shadowOf(main).clearNextStartedActivities();
        me.findViewById(R.id.layout_logout).performClick();
        // the confirmation shows at once; the tab's own update check may put its dialog on top later
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertNull(AccountDao.getLoginDBAccount());
        assertFalse(SessionManager.getInstance().isUserLogin());
        // After logout the next screen started from the main screen is LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- rules ----

    @Test
    public void foreignApkIsRefused() throws Exception {
        // Same signatures but another package name, so no installer is started.
        assertNull(update("com.other.app"));
    }

    @Test
    public void olderServerPageLeavesBundledPage() {
        // The backend offers version 20, older than the 21 the app starts with.
        StandIns.backend().setH5Version(20);
        MainActivity main = AppRule.main();
        LifeFragment life = life(main);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AppRule.await("version checked", () -> AppConfig.getInstance().getHomePageInstallState() == 8888);
        // The stored resource version stays 21, and the page is still the one under 21.
        assertEquals(21, AppConfig.getInstance().getDynamicResourceResVersionCode());
        assertTrue(shadowOf(life.getWebView()).getLastLoadedUrl().endsWith("/21/index.html"));
    }
}

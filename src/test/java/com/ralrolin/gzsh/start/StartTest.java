/*
 * Covers app start-up and the main screen under Robolectric. It routes from the launcher through
 * the welcome screen to the first-start guide, the splash ad or the main screen, and exercises the
 * splash countdown and its ad link. It also covers tabs that need an account, back-key handling,
 * ad plan downloads, the bundled web page install, and state kept across recreation. The clock
 * moves only when pass advances the main looper, so the welcome wait and the splash countdown run
 * exactly as far as each test allows. The welcome screen picks the splash when a current plan's
 * file exists, and not for expired or undownloaded plans.
 */
package com.ralrolin.gzsh.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrolin.biz.dao.db.AdDao;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrolin.gzsh.service.ad.AdResourceManager;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.FirstLoadActivity;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.WelcomeADActivity;
import com.ralrolin.gzsh.ui.activity.WelcomeActivity;
import com.ralrolin.gzsh.ui.activity.me.FeedbackActivity;
import com.ralrolin.gzsh.ui.commonView.CommonEXEditText;
import com.ralrolin.gzsh.ui.commonView.CommonLoadingView;
import com.ralrolin.gzsh.ui.home.HomeFragment;
import com.ralrolin.gzsh.ui.home.MeFragment;
import com.ralrolin.httputils.request.DownloadRequest;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRule app = new AppRule();

    /** The launcher as Android starts it, past the welcome screen's wait, to the screen it routes to. */
    private static Activity startApp() {
        // Started with ACTION_MAIN, the launcher hands over to the welcome screen.
        Activity launcher = AppRule.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity welcome = AppRule.follow(launcher);
        assertTrue(welcome instanceof WelcomeActivity);
        // 1500 ms lets the welcome screen's wait elapse; by then the launcher must be finishing.
        pass(1500);
        assertTrue(launcher.isFinishing());
        // every frame that an idle draws moves Robolectric's clock on: the launcher's own loading
        // lands before the splash screen's countdown starts
        AppRule.quiet();
        return AppRule.follow(welcome);
    }

    /** Where the welcome screen routes after its wait. */
    private static Intent route() {
        Activity welcome = AppRule.launch(WelcomeActivity.class, new Intent());
        pass(1500);
        // Null if the welcome screen started nothing within 1500 ms.
        return shadowOf(welcome).getNextStartedActivity();
    }

    private static void pass(long ms) {
        // Runs every main-looper task due within the span and moves Robolectric's clock forward by
        // that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries; the first non-hidden fragment is taken as
            // the tab on screen.
            if (f != null && !f.isHidden()) return f;
        }
        return null;
    }

    private static boolean back(Activity a) {
        // Calls onKeyDown directly, so the result is whether the screen consumed the key, not what
        // the system would do next.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** An ad plan as the ad download stores it; with its file when downloaded. */
    private static DBAd ad(String plan, long begin, long end, boolean downloaded) throws IOException {
        DBAd ad = new DBAd();
        ad.setPlanIdSha(plan);
        ad.setBegin_time(begin);
        ad.setEnd_time(end);
        ad.setLinkUrl("http://127.0.0.1/ad");
        ad.save();
        if (downloaded) {
            // The file is written where AdResourceManager expects the plan's download; this
            // one-byte file is enough for the welcome route to treat the plan as downloaded.
            File file = new File(AdResourceManager.get().getResourceInstallFilePath(ad));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{1});
            }
        }
        return ad;
    }

    @Test
    public void firstStartShowsGuidePagesThenMainTabs() {
        Activity guide = startApp();
        assertTrue(guide instanceof FirstLoadActivity);
        // The guide shows four indicator dots in layout_point.
        assertEquals(4, ((LinearLayout) guide.findViewById(R.id.layout_point)).getChildCount());
        guide.findViewById(R.id.btn_start).performClick();
        assertTrue(guide.isFinishing());
        MainActivity main = (MainActivity) AppRule.follow(guide);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_life)).isChecked());
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        // Leaving the guide opens only the main screen, on the home tab, and the main screen
        // starts nothing on its own.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void laterStartShowsTheDownloadedSplashAd() {
        // Flag 1 skips the guide, so this start can reach the splash ad.
        AppConfig.getInstance().setFirstStartFlag(1);
        AppRule.storeLogin();
        AppRule.main();
        AppRule.await("default house", () -> SessionManager.getInstance().getDefaultHouse() != null);
        // 3000 ms lets the main looper's delayed tasks run before the ad download is awaited.
        pass(3000);
        AppRule.await("splash ad downloaded", () -> {
            DBAd ad = AdDao.getAdDbByDate(System.currentTimeMillis());
            return ad != null && FileUtils.isFileExits(AdResourceManager.get().getResourceInstallFilePath(ad));
        });
        Activity splash = startApp();
        assertTrue(splash instanceof WelcomeADActivity);
        assertTrue(splash.getIntent().getStringExtra("KEY_AD_PATH").startsWith("file:///"));
        splash.findViewById(R.id.welcome_main).performClick();
        // The ad body is tapped, then the countdown box; the first recorded start must be the main
        // screen carrying the ad's link and key_not_destory.
        splash.findViewById(R.id.layout_time).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_not_destory", false));
        assertTrue(next.getStringExtra("key_ad_link_url").endsWith("pages/bridge.html"));
        // the main screen is singleTask: any further start of it arrives in its onNewIntent
        Intent again = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Robolectric does not route a second start to the existing instance, so it is delivered
        // through newIntent by hand.
        if (again != null) main.newIntent(again);
        AppRule.idle();
        assertEquals(next.getStringExtra("key_ad_link_url"), app.next(CommonWebViewActivity.class).getStringExtra("key_weburl_code"));
        // Even with both starts, the ad link opens only one web view.
        assertNull(app.next(CommonWebViewActivity.class));
    }

    @Test
    public void welcomeRoutesByFirstStartFlagAndAdDates() throws IOException {
        assertEquals(FirstLoadActivity.class.getName(), route().getComponent().getClassName());
        // Finishing the guide once changes later routing: the next route goes to the main screen
        // instead of the guide.
        AppRule.launch(FirstLoadActivity.class, new Intent()).finish();
        long now = System.currentTimeMillis();
        ad("expired", now - 200000, now - 100000, true);
        // Neither plan qualifies, since one ended before now and one has no file, so the welcome
        // screen goes to the main screen with key_not_destory.
        ad("notDownloaded", now - 100000, now + 100000, false);
        Intent intent = route();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("key_not_destory", false));
        AdDao.initData();
        // A plan whose window contains now and whose file exists routes to the splash, with its
        // image URI from AdResourceManager under KEY_AD_PATH.
        DBAd current = ad("current", now - 100000, now + 100000, true);
        intent = route();
        assertEquals(WelcomeADActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AdResourceManager.get().getFileImageURI(current), intent.getStringExtra("KEY_AD_PATH"));
        // untouched, the splash countdown opens the main screen on its third second, and then stops
        Activity splash = AppRule.launch(WelcomeADActivity.class, intent);
        pass(5000);
        // After 5000 ms the countdown reads "0", and exactly one main-screen start was recorded.
        assertEquals("0", ((TextView) splash.findViewById(R.id.textViewTime)).getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void meTabWithAStoredAccountOpensWithoutLogin() {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        main.findViewById(R.id.layout_mine).performClick();
        AppRule.idle();
        assertTrue(shown(main) instanceof MeFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mine)).isChecked());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void meAndDoorTabsWithoutAnAccountOpenTheLoginScreen() {
        MainActivity main = AppRule.main();
        for (int tab : new int[]{R.id.layout_mine, R.id.layout_open}) {
            main.findViewById(tab).performClick();
            AppRule.idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shown(main) instanceof HomeFragment);
        }
    }

    @Test
    public void houseRightNoticeShowsTheMeTabBadge() {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        AppRule.await("me tab badge", () -> main.findViewById(R.id.btn_icon_point).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backKeyModesIgnoreOnWelcomeAndConfirmThenMinimizeOnMain() {
        Activity welcome = AppRule.launch(WelcomeActivity.class, new Intent());
        // The welcome screen consumes back and stays open.
        assertTrue(back(welcome));
        assertFalse(welcome.isFinishing());

        MainActivity main = AppRule.main();
        // The first back on main shows the exit tip and keeps the task in front. The second, with
        // no clock advance between the presses, moves the task to the back without finishing the
        // activity.
        assertTrue(back(main));
        assertEquals(main.getString(R.string.tip_back_exit), AppRule.toast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        assertTrue(back(main));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    /** The plans the backend serves, and one more without ad files. */
    private static final Interceptor PLAN_WITHOUT_FILES = chain -> {
        Response r = chain.proceed(chain.request());
        // Only responses for URLs containing /plans are rewritten; all others pass through
        // unchanged.
        if (!chain.request().urlString().contains("/plans")) return r;
        // string() consumes the body, so the response is rebuilt with a new body made from the
        // edited JSON.
        JsonObject body = JsonParser.parseString(r.body().string()).getAsJsonObject();
        JsonObject plan = new JsonObject();
        plan.addProperty("plan_id", "299");
        plan.addProperty("plan_type", 1);
        plan.add("ad_files", new JsonArray());
        // Plan 299, of type 1, with an empty ad_files array, is appended after the backend's own
        // plans in data.
        body.getAsJsonArray("data").add(plan);
        return r.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), body.toString())).build();
    };

    private static OkHttpClient client() {
        // The download client is read from a field of the DownloadRequest instance, so
        // interceptors added to it affect every download in the process.
        return (OkHttpClient) AppRule.instance(DownloadRequest.class, "client");
    }

    @Test
    public void adPlansWithoutFilesAreSkipped() throws Exception {
        // The interceptor goes on that shared client and is removed in finally, even when an await
        // fails, so later tests do not see the extra plan.
        client().interceptors().add(PLAN_WITHOUT_FILES);
        try {
            AppRule.storeLogin();
            MainActivity main = AppRule.main();
            ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.imageCycleView)).getChildAt(0);
            // The banner must settle at two pages with the fileless plan present, and the splash
            // ad must still download.
            AppRule.await("banner", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
            AppRule.await("default house", () -> SessionManager.getInstance().getDefaultHouse() != null);
            pass(3000);
            AppRule.await("splash ad downloaded", () -> {
                DBAd ad = AdDao.getAdDbByDate(System.currentTimeMillis());
                return ad != null && FileUtils.isFileExits(AdResourceManager.get().getResourceInstallFilePath(ad));
            });
        } finally {
            client().interceptors().remove(PLAN_WITHOUT_FILES);
        }
    }

    @Test
    public void firstStartInstallsTheBundledPageWhateverVersionIsSaved() {
        // Even with version 20 saved and no bundled directory, firstTimeLoad installs the bundled
        // page and stores version 21.
        AppConfig.getInstance().setDynamicResourceResVersionCode(20);
        FileUtils.delDirectory(DynamicResource.bundledDir);
        DynamicResource.get().firstTimeLoad(RuntimeEnvironment.getApplication());
        assertEquals(21, AppConfig.getInstance().getDynamicResourceResVersionCode());
        assertTrue(new File(DynamicResource.get().getCurrentH5PathHtml()).exists());
    }

    @Test
    public void aRecreatedSplashOpensTheMainScreenOnce() {
        ActivityController<WelcomeADActivity> splash = Robolectric.buildActivity(WelcomeADActivity.class,
                new Intent().putExtra("KEY_AD_PATH", "file:///none")).setup();
        // The recreated splash's countdown must open the main screen once, not once per instance.
        splash.recreate();
        pass(5000);
        assertNotNull(app.next(MainActivity.class));
        assertNull(app.next(MainActivity.class));
    }

    private static String typedAfterRecreate(Class<? extends Activity> type, int field, String text) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent()).setup();
        ((EditText) screen.get().findViewById(field)).setText(text);
        // recreate destroys the activity and builds a new one from saved state; the returned text
        // is read from the new instance.
        screen.recreate();
        return ((EditText) screen.get().findViewById(field)).getText().toString();
    }

    @Test
    public void recreatedScreensKeepTypedText() {
        assertEquals(AppRule.PHONE, typedAfterRecreate(LoginActivity.class, R.id.edt_phone, AppRule.PHONE));
        assertEquals("好用", typedAfterRecreate(FeedbackActivity.class, R.id.edt_input, "好用"));
    }

    private static void tap(View v, int x) {
        int[] at = new int[2];
        // Location in window includes the parents' offsets, such as outer's 50-pixel left padding,
        // so x stays relative to the view's own left edge.
        v.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events go through the root view, so they are routed down the hierarchy like real
            // touches; y is 10 pixels below the view's top.
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + 10, 0));
        }
    }

    @Test
    public void fieldIconTapsCountFromTheFieldInAnOffsetBox() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout outer = new FrameLayout(screen);
        // outer's left padding shifts box and field 50 pixels right in the window.
        outer.setPadding(50, 0, 0, 0);
        FrameLayout box = new FrameLayout(screen);
        outer.addView(box);
        CommonEXEditText field = new CommonEXEditText(screen);
        // With 10 px left padding, 20 px right padding and 30 px icons in a 200 px field, the left
        // icon spans x 10 to 40 and the right one 150 to 180.
        field.setPadding(10, 0, 20, 0);
        Drawable icon = new ColorDrawable();
        icon.setBounds(0, 0, 30, 30);
        field.setCompoundDrawables(icon, null, icon, null);
        box.addView(field, new FrameLayout.LayoutParams(200, 80));
        screen.setContentView(outer);
        AppRule.idle();
        int[] taps = new int[2];
        field.setDrawableLeftListener(v -> taps[0]++);
        field.setDrawableRightListener(v -> taps[1]++);
        tap(field, 15);
        tap(field, 140);
        // Taps at 15 and 170 fall on the left and right icons, and 140 on the text between them,
        // so each listener must fire exactly once.
        tap(field, 170);
        assertArrayEquals(new int[]{1, 1}, taps);
    }

    @Test
    public void dockingLoadingViewStops() throws Exception {
        // Two docking points, at 0 and 180, with 500 ms each.
        CommonLoadingView view = new CommonLoadingView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dockingPointTotal, "2").addAttribute(R.attr.dockingPoints, "0,180")
                .addAttribute(R.attr.dockingDurations, "500,500").build());
        // the first layout starts it
        view.layout(0, 0, 100, 100);
        view.stopAnimation();
        Field animator = CommonLoadingView.class.getDeclaredField("animator");
        animator.setAccessible(true);
        // animator is private and is read by reflection to check that stopAnimation left it not
        // running.
        assertFalse(((android.animation.ValueAnimator) animator.get(view)).isRunning());
    }
}

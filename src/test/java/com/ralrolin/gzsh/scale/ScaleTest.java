/*
 * Drives the smart-scale flows: binding through the backend HTTP API, device rows and tiles on the
 * WeiLian tab, AirKiss Wi-Fi setup, weight readings with BMI and charts, unbinding, and several
 * view-level rules. bind() posts straight to the backend as the account's other phone would, so
 * the app sees the device only when it next loads it. Helpers open the tab and wait for its rows,
 * launch ElecWeightActivity for a device id, and read texts, chart points and pager pages. Tests
 * that change shared state, the scale's answering and the default locale, restore it in finally
 * blocks. later() advances the main looper's clock for timed view work.
 */
package com.ralrolin.gzsh.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.biz.model.lifesense.LsWeightData;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.thirdapi.lexin.ui.LexinMeSettingActivity;
import com.ralrolin.gzsh.thirdapi.lexin.ui.view.RulerView;
import com.ralrolin.gzsh.ui.activity.lifesense.BMIActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.AddDeviceActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.ConnErrorActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.ElecWeightActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.ElecWeightSettingActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.WIFIDeviceActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.WIFISettingActivity;
import com.ralrolin.gzsh.ui.commonView.CustomArcView;
import com.ralrolin.gzsh.ui.home.WeiLianFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;

import lecho.lib.hellocharts.view.LineChartView;
import standin.StandIns;

/** The smart scale from the door/IoT tab, against the backend and scale stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    @Rule
    public AppRule app = new AppRule();

    /** The scale as the account's other phone binds it; returns its device id. */
    private static String bind(String sn) throws Exception {
        // Posts a form body carrying the token to the binding path for this serial; the reply's
        // data.device_id is what callers pass back into the app.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.backend().url("iot/api/v1/iot/weight/lifesense/binding/" + sn)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + AppRule.TOKEN).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("device_id");
        }
    }

    private static WeiLianFragment tab(MainActivity main) {
        // Clicking layout_open and idling attaches the tab fragment; it is then found by type
        // among the attached fragments, and an AssertionError is thrown if it is missing.
        main.findViewById(R.id.layout_open).performClick();
        AppRule.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeiLianFragment) {
                return (WeiLianFragment) f;
            }
        }
        throw new AssertionError("WeiLianFragment not shown");
    }

    private static ViewGroup rows(WeiLianFragment tab, int count) {
        ViewGroup rows = (ViewGroup) tab.getView().findViewById(R.id.layout_content);
        // The container's visibility is checked together with the row count, so rows(tab, 0) also
        // proves the empty state hides the layout.
        AppRule.await(count + " device rows", () -> rows.getChildCount() == count
                && tab.getView().findViewById(R.id.layout).getVisibility() == (count > 0 ? View.VISIBLE : View.GONE));
        return rows;
    }

    private static ElecWeightActivity weights(String deviceId) {
        LsDevice device = new LsDevice();
        device.setDevice_id(deviceId);
        // The device passed in carries only its id, which is all the screen needs to fetch
        // readings.
        ElecWeightActivity weights = AppRule.launch(ElecWeightActivity.class, new Intent().putExtra("BINDLE_DEVICES", device));
        // The date label fills in only once readings arrive, so its content signals the load is
        // done.
        AppRule.await("readings", () -> text(weights, R.id.tv_lifesense_date).contains("2026"));
        return weights;
    }

    private static int chartPoints(Activity weights) {
        LineChartView chart = (LineChartView) weights.findViewById(R.id.chart);
        // Zero when the chart has no line yet, otherwise the number of points on the first line.
        return chart.getLineChartData().getLines().isEmpty() ? 0 : chart.getLineChartData().getLines().get(0).getValues().size();
    }

    private static int pages(Activity weights) {
        return ((ViewPager) weights.findViewById(R.id.viewPager)).getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void onWifi() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A connected SSID is set so the Wi-Fi setup screen finds a current network.
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wm).setConnectionInfo(info);
    }

    @Test
    public void tabListsDeviceAndTiles() throws Exception {
        AppRule.storeLogin();
        bind("LS0001");
        WeiLianFragment tab = tab(AppRule.main());
        ViewGroup rows = rows(tab, 1);
        // The row's name ends with the serial's last digits, linking it to the bound LS0001.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_good_name)).getText().toString().endsWith("0001"));
        AppRule.await("tiles", () -> ((ViewGroup) tab.getView().findViewById(R.id.hot_layout_content)).getChildCount() == 2);
    }

    @Test
    public void addByScanBindsDeviceAndOpensWifiSetup() throws Exception {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        WeiLianFragment tab = tab(main);
        Toolbar toolbar = (Toolbar) tab.getView().findViewById(R.id.id_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        AddDeviceActivity add = (AddDeviceActivity) AppRule.follow(main);
        ((ViewGroup) add.findViewById(R.id.ll_content)).getChildAt(0).findViewById(R.id.layout_out).performClick();
        Intent scanner = shadowOf(add).getNextStartedActivity();
        String code;
        int pad = 0;
        // The query counter changes the encoded bytes until the Base64 text holds no '/', so the
        // code stays a single path segment after the scanner's URL prefix.
        do {
            code = Base64.getEncoder().encodeToString(StandIns.backend().url("iot/api/v1/iot/weight/lifesense/binding/LS0001?q=" + pad++)
                    .getBytes(StandardCharsets.UTF_8));
        } while (code.contains("/"));
        // The scan result is delivered as the scanner would return it; the app decodes it and
        // posts to the binding URL inside.
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "https://qrcode.vendor.example/" + code));
        AppRule.await("Wi-Fi setup", () -> shadowOf(add).peekNextStartedActivity() != null);
        Activity wifi = AppRule.follow(add);
        assertTrue(wifi instanceof WIFIDeviceActivity);
        // The tab reflects the new binding, showing one row, while the Wi-Fi setup screen is open.
        rows(tab, 1);
        wifi.findViewById(R.id.ll_next).performClick();
        assertTrue(AppRule.follow(wifi) instanceof WIFISettingActivity);
    }

    @Test
    public void airKissReachesScaleThenSettingsAreSaved() throws Exception {
        AppRule.storeLogin();
        onWifi();
        String id = bind("LS0001");
        WIFISettingActivity wifi = AppRule.launch(WIFISettingActivity.class, new Intent().putExtra("BINDLE_DEVICES", id));
        ((EditText) wifi.findViewById(R.id.edt_pwd)).setText("pass1234");
        wifi.findViewById(R.id.ll_search).performClick();
        AppRule.await("AirKiss answer", () -> shadowOf(wifi).peekNextStartedActivity() != null);
        // The scale side recorded the password sent by AirKiss, showing the typed value reached
        // it.
        assertEquals("pass1234", StandIns.scale().lastPassword());
        LexinMeSettingActivity settings = (LexinMeSettingActivity) AppRule.follow(wifi);
        // Female is stored as sex 0, and the saved height and age equal the values the rulers
        // display.
        settings.findViewById(R.id.lx_setting_rb_female).performClick();
        settings.findViewById(R.id.btn_over).performClick();
        assertEquals(Integer.parseInt(text(settings, R.id.tv_cm_value)), AppConfig.getInstance().getThirdLexinCM());
        assertEquals(Integer.parseInt(text(settings, R.id.tv_year_value)), AppConfig.getInstance().getThirdLexinYear());
        assertEquals(0, AppConfig.getInstance().getThirdLexinSex());
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The next screen receives an LsDevice whose id is the bound device's id.
        assertEquals(id, ((LsDevice) next.getSerializableExtra("BINDLE_DEVICES")).getDevice_id());
    }

    @Test
    public void weightsShowBmiFromSavedHeightAndBothCharts() throws Exception {
        AppRule.storeLogin();
        bind("LS0012");
        // Height is stored before the screen opens, since BMI is computed from this saved value.
        AppConfig.getInstance().setThirdLexinCM(175);
        MainActivity main = AppRule.main();
        rows(tab(main), 1).getChildAt(0).findViewById(R.id.layout_out).performClick();
        Activity weights = AppRule.follow(main);
        AppRule.await("readings", () -> text(weights, R.id.tv_lifesense_date).contains("2026-11-12"));
        // The default range gives 11 chart points and 10 pages; the thirty-day range below gives
        // 13 and 12.
        assertEquals(11, chartPoints(weights));
        assertEquals(10, pages(weights));
        // newest first: 70.9 kg at 1.75 m
        assertEquals("23.2", text(weights, R.id.tv_bmi));
        // BMI 23.2 falls in the txt_lifesense_fat band, which bmiBands places above 22.7's health
        // band.
        assertEquals(weights.getString(R.string.txt_lifesense_fat), text(weights, R.id.tv_char));
        weights.findViewById(R.id.tv_thirty_time).performClick();
        assertEquals(13, chartPoints(weights));
        assertEquals(12, pages(weights));
    }

    @Test
    public void unbindRemovesDevice() throws Exception {
        AppRule.storeLogin();
        String id = bind("LS0001");
        MainActivity main = AppRule.main();
        WeiLianFragment tab = tab(main);
        rows(tab, 1);
        ElecWeightActivity weights = weights(id);
        ((Toolbar) weights.findViewById(R.id.id_toolbar)).getMenu().performIdentifierAction(R.id.action_setting, 0);
        // Peeked rather than taken so the same intent can be answered with receiveResult below.
        Intent open = shadowOf(weights).peekNextStartedActivity();
        ElecWeightSettingActivity settings = (ElecWeightSettingActivity) AppRule.follow(weights);
        settings.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.await("unbound", settings::isFinishing);
        // Robolectric does not pass results between activities, so the settings screen's result
        // code is forwarded by hand; weights then finishes.
        shadowOf(weights).receiveResult(open, shadowOf(settings).getResultCode(), null);
        assertTrue(weights.isFinishing());
        // After the unbind the tab shows no rows and hides its container.
        rows(tab, 0);
    }

    // ---- rules ----

    @Test
    public void airKissTimeoutLeadsToErrorScreen() throws Exception {
        AppRule.storeLogin();
        onWifi();
        // With the scale silent the AirKiss wait must end in the error screen; finally restores
        // answering for later tests.
        StandIns.scale().setAnswering(false);
        try {
            WIFISettingActivity wifi = AppRule.launch(WIFISettingActivity.class, new Intent().putExtra("BINDLE_DEVICES", bind("LS0001")));
            ((EditText) wifi.findViewById(R.id.edt_pwd)).setText("pass1234");
            wifi.findViewById(R.id.ll_search).performClick();
            // Polls for up to a minute, idling each turn so main-thread callbacks from the AirKiss
            // attempt run.
            long end = System.currentTimeMillis() + 60000;
            while (shadowOf(wifi).peekNextStartedActivity() == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no AirKiss result");
                }
                Thread.sleep(200);
                AppRule.idle();
            }
            assertTrue(AppRule.follow(wifi) instanceof ConnErrorActivity);
        } finally {
            StandIns.scale().setAnswering(true);
        }
    }

    @Test
    public void bmiBands() throws Exception {
        AppRule.storeLogin();
        String id = bind("LS0001");
        // newest reading 69.5 kg: BMI 18.3, 22.7, 24.0, 27.1, 30.9
        int[] heights = {195, 175, 170, 160, 150};
        int[] bands = {R.string.txt_lifesense_thin, R.string.txt_lifesense_health, R.string.txt_lifesense_fat,
                R.string.txt_lifesense_fat_too, R.string.txt_lifesense_fat_too_much};
        for (int i = 0; i < heights.length; i++) {
            AppConfig.getInstance().setThirdLexinCM(heights[i]);
            // A fresh screen per height, because BMI is taken from the height saved before launch;
            // the assert message names the failing height.
            Activity weights = weights(id);
            assertEquals(heights[i] + " cm", weights.getString(bands[i]), text(weights, R.id.tv_char));
        }
    }

    @Test
    public void tenReadingSetHoldsAllOfFewerReadings() throws Exception {
        AppRule.storeLogin();
        Activity weights = weights(bind("LS0001"));
        // This device has only three readings, so both the ten-reading and the thirty-reading sets
        // show three pages.
        assertTrue(text(weights, R.id.tv_lifesense_date).contains("2026-12-03"));
        assertEquals(3, pages(weights));
        weights.findViewById(R.id.tv_thirty_time).performClick();
        assertEquals(3, pages(weights));
    }

    private static void later(int ms) {
        // Advances the main looper's clock so posted and delayed work up to that point runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rulerLeftAloneWhileFlingGoesOn() {
        LexinMeSettingActivity settings = AppRule.launch(LexinMeSettingActivity.class, new Intent());
        // Lets the first layout and the ruler's initial scroll settle before x is read.
        later(300);
        RulerView ruler = (RulerView) settings.findViewById(R.id.rv_year);
        HorizontalScrollView scroll = (HorizontalScrollView) ruler.findViewById(R.id.ruler);
        int x = scroll.getScrollX();
        long t = SystemClock.uptimeMillis();
        // A tap at x 100 starts and ends the touch; the scrolls that follow stand for a fling
        // still moving.
        ruler.onTouch(scroll, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.onTouch(scroll, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10, 0));
        for (int i = 1; i <= 4; i++) {
            // Four steps of 60 px, 60 ms apart, must leave the view at x + 240, so the ruler does
            // not snap it back mid-motion.
            scroll.scrollTo(x + 60 * i, 0);
            later(60);
        }
        assertEquals(x + 240, scroll.getScrollX());
    }

    @Test
    public void bmiMarkerAtPanelPosition() {
        LsWeightData reading = new LsWeightData();
        reading.setMeasurement_date("2026-12-03");
        reading.setWeight(60.0);
        // The BMI value is passed as the string "0"; 1500 ms then lets the marker's placement
        // finish.
        Activity bmi = AppRule.launch(BMIActivity.class, new Intent().putExtra("BINDLE_DATA", reading).putExtra("BINDLE_BMI_DATA", "0"));
        later(1500);
        // The 280dip panel is centred, so its left edge is half of the screen width minus panel
        // width.
        float panelLeft = (bmi.getResources().getDisplayMetrics().widthPixels - bmi.getResources().getDimension(R.dimen.dimen_dip_280)) / 2;
        // BMI 0 is the panel's left end: the marker's middle stays there
        assertEquals(panelLeft - bmi.findViewById(R.id.iv_tag).getWidth() / 2f, bmi.findViewById(R.id.rl_tag).getTranslationX(), 0.5f);
    }

    @Test
    public void refreshBeforeAnswerKeepsPager() throws Exception {
        AppRule.storeLogin();
        ElecWeightActivity weights = weights(bind("LS0001"));
        ViewPager pager = (ViewPager) weights.findViewById(R.id.viewPager);
        // Page 2 is selected first so the check shows the refresh path does not break the pager.
        pager.setCurrentItem(2);
        AppRule.idle();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) weights.findViewById(R.id.swipe_refresh_widget);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // the pager is laid out again before the answer
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Three pages again means the answer rebuilt the pager after the extra layout.
        AppRule.await("readings again", () -> pages(weights) == 3);
    }

    @Test
    public void arcRedrawsForNewBmi() {
        CustomArcView arc = new CustomArcView(RuntimeEnvironment.getApplication());
        arc.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        arc.layout(0, 0, 200, 200);
        // The invalidation flag is cleared after layout, so a true result below comes from setBMI
        // alone.
        shadowOf(arc).clearWasInvalidated();
        arc.setBMI(31f);
        assertTrue(shadowOf(arc).wasInvalidated());
    }

    @Test
    public void bmiShownWithCommaDecimalLocale() throws Exception {
        AppRule.storeLogin();
        String id = bind("LS0001");
        AppConfig.getInstance().setThirdLexinCM(175);
        Locale locale = Locale.getDefault();
        // A German default locale formats decimals with a comma; the screen must still turn 22.7
        // at 175 cm into the health band.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity weights = weights(id);
            assertEquals(weights.getString(R.string.txt_lifesense_health), text(weights, R.id.tv_char));
        } finally {
            Locale.setDefault(locale);
        }
    }
}

/*
 * Drives the app's QR scanning end to end under Robolectric. The main screen's scan button starts
 * the capture screen, a synthesized camera frame is decoded there, and the decoded text goes back
 * to the main screen. From there it is routed to device binding, room binding, a confirm dialog or
 * a refusal screen. feed builds an NV21 preview frame with a QR code drawn into its luma bytes and
 * pushes it through the shadow camera. scanned skips the camera and calls the main screen's result
 * handler directly with a given text. Tests that need an account call AppRule.storeLogin before
 * the main screen is created.
 */
package com.ralrolin.gzsh.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.activity.CaptureActivity;
import com.ralrolin.gzsh.ui.activity.QRCode.QRCode2OtherUserActivity;
import com.ralrolin.gzsh.ui.activity.QRCode.QRCode2OtherUserResultActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.WIFIDeviceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Device codes in the first test are this prefix followed by a Base64 payload.
     */
    private static final String DEVICE = "https://qrcode.company.example/";
    /**
     * Room short links append a code to this prefix; below, "qr402" binds a room and "nosuch" is
     * refused.
     */
    private static final String ROOM = "https://qrcode.resident.company.example/short_link=";

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void deviceCodeFromTheScannerBindsAScaleAndOpensWifiSetup() throws Exception {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        AppRule.drain();
        main.findViewById(R.id.iv_scan).performClick();
        // The scan button starts the capture screen for a result, and that same intent is reused
        // to launch it.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The permission is granted before launch so the capture screen can use the camera once
        // its preview surface exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = AppRule.launch(CaptureActivity.class, scan);
        String code = null;
        // Base64's alphabet includes '/', so serials SN770, SN771, … are tried until the encoded
        // payload has none. The last slash in the code is then the one that ends DEVICE; n only
        // grows while an encoding contains a slash.
        for (int n = 0; code == null || code.lastIndexOf('/') >= DEVICE.length(); n++) {
            code = DEVICE + Base64.encodeToString(StandIns.backend().url("api/v1/iot/weight/lifesense/binding/SN77" + n).getBytes(), Base64.NO_WRAP);
        }
        Intent result = feed(capture, code);
        // The capture screen returns the raw decoded text under "result", the same extra that
        // scanned hands to the main screen.
        assertEquals(code, result.getStringExtra("result"));

        // The decoded code then reaches the main screen through its result handler, as Android
        // would deliver it when the capture screen returns.
        scanned(main, code);
        AppRule.await("Wi-Fi setup", () -> app.next(WIFIDeviceActivity.class) != null);
    }

    @Test
    public void aFrameWithoutACodeReturnsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = AppRule.launch(CaptureActivity.class, new Intent());
        // A blank frame decodes to nothing, so no result intent is set and the capture screen
        // stays open for the next frame.
        assertNull(feed(capture, null));
        assertFalse(capture.isFinishing());
    }

    @Test
    public void shortLinkBindsTheRoomAndShowsIt() throws Exception {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        AppRule.drain();
        scanned(main, ROOM + "qr402");
        AppRule.await("room screen", () -> app.next(QRCode2OtherUserActivity.class) != null);
        // The room screen is launched from the intent the main screen started, because Robolectric
        // records starts without running them.
        Activity room = AppRule.launch(QRCode2OtherUserActivity.class, app.last());
        assertTrue(((TextView) room.findViewById(R.id.tv_room)).getText().toString().contains("402"));
    }

    @Test
    public void unknownOrOfflineShortLinkShowsTheRefusal() throws Exception {
        AppRule.storeLogin();
        MainActivity main = AppRule.main();
        AppRule.drain();
        scanned(main, ROOM + "nosuch");
        AppRule.await("refusal", () -> app.next(QRCode2OtherUserResultActivity.class) != null);
        // The refusal screen is told which case to show by this integer extra; the unknown code
        // gives 13002.
        assertEquals(13002, app.last().getIntExtra("KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM", 0));
        Activity refusal = AppRule.launch(QRCode2OtherUserResultActivity.class, app.last());
        assertEquals(refusal.getString(R.string.txt_scan_result_bind_no_ex_room_title),
                ((TextView) refusal.findViewById(R.id.tv_title)).getText().toString());

        AppRule.drain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same link that bound the room above goes straight to the
        // refusal screen with a different code, without any await.
        shadowOf(cm).setActiveNetworkInfo(null);
        scanned(main, ROOM + "qr402");
        assertNotNull(app.next(QRCode2OtherUserResultActivity.class));
        assertEquals(13005, app.last().getIntExtra("KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM", 0));
    }

    @Test
    public void aLinkOrPlainTextAsksFirst() throws Exception {
        MainActivity main = AppRule.main();
        AppRule.drain();
        scanned(main, "https://elsewhere.example/page");
        // A link or plain text is not acted on at once: a dialog shows, and no screen starts until
        // its positive button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("https://elsewhere.example/page", view.getDataString());

        scanned(main, "just some text");
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is checked empty first, so the copied text is known to come from the
        // positive button.
        assertFalse(clip.hasPrimaryClip());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertEquals("just some text", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }


    /** The scanner's reply as Android hands it back to the main screen. */
    private static void scanned(MainActivity main, String text) throws Exception {
        // onActivityResult is protected, so it is reached by reflection; it gets 10001 as the
        // request code, RESULT_OK, and the text under "result".
        Method m = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(main, 10001, Activity.RESULT_OK, new Intent().putExtra("result", text));
        AppRule.idle();
    }

    /** Makes the preview surface, then hands the camera one NV21 frame showing the text as a QR code (null: a blank frame). */
    private static Intent feed(CaptureActivity capture, String text) throws Exception {
        // Robolectric creates no surface by itself, so each registered callback's surfaceCreated
        // is called to let the capture screen run its surface setup before its camera is read.
        SurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // The camera is a private field, read by reflection so the frame goes to the same shadow
        // camera the screen registered its preview callback on.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes; a
        // 640×480 preview would need 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xF0 makes every pixel light, and chroma bytes are never changed, so a blank frame has
        // no dark features.
        java.util.Arrays.fill(frame, (byte) 0xF0);
        if (text != null) {
            // The code is drawn side×side with a 20-pixel margin on the shorter dimension; for
            // 640×480, side is 440, covering rows and columns 20 to 459.
            int side = Math.min(size.width, size.height) - 40;
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Dark modules are written as 0x10 into the luma plane only, row-major at
                    // offset (y+20)*width + x+20.
                    if (qr.get(x, y)) frame[(y + 20) * size.width + x + 20] = 0x10;
                }
            }
        }
        // The preview callback runs during this call, so any result is set by the time it returns;
        // null means the screen set none.
        shadowOf(camera).invokePreviewCallback(frame);
        return shadowOf(capture).getResultIntent();
    }
}

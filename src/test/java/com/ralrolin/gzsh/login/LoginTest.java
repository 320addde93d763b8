/*
 * Drives LoginActivity against the StandIns backend. The tests ask for a code, receive it as an
 * incoming SMS broadcast and log in, and check the steps that stop a login early. The wrong-code
 * count and lock live as a string in AppConfig's login code flag; the tests set it directly to
 * skip failures and move time. The last test checks that the code button's countdown carries over
 * when the screen is closed and opened again.
 */
package com.ralrolin.gzsh.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.UserStatementActicity;
import com.ralrolin.gzsh.ui.home.MeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String NEW_PHONE = "13500135000";

    @Rule
    public AppRule app = new AppRule();

    private static void pass(Duration d) {
        // Moves only Robolectric's main-looper clock and runs what falls due; the app's System
        // clock reads do not move.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toastAfterClick(Activity a, int id) {
        // Resetting first means a null result shows that this click put up no toast.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRule.idle();
        return AppRule.toast();
    }

    /** A 3GPP SMS-DELIVER PDU with a UCS-2 body, as a phone's modem hands it on. */
    private static byte[] pdu(String from, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // An SMSC info length of 0 means no service centre address follows; 0x04 is the
        // SMS-DELIVER first octet.
        o.write(0);
        o.write(0x04);
        // The address length counts digits, not bytes: 7 for 1069000, followed by type of address
        // 0x81.
        o.write(from.length());
        o.write(0x81);
        // An odd count gets an F filler, so 1069000 becomes 1069000F.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) {
            // Each pair is swapped into one byte, low digit first: 10 gives 0x01, 69 gives 0x96,
            // 00 gives 0x00 and 0F gives 0xF0.
            o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        }
        o.write(0);
        // Protocol id 0, then data coding 0x08 for UCS-2, so the length below counts bytes, two
        // per UTF-16 unit.
        o.write(0x08);
        // Six timestamp octets of 0x11, then a zero time-zone octet.
        for (int i = 0; i < 7; i++) o.write(i < 6 ? 0x11 : 0);
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        // write keeps only the low 8 bits, so a body over 127 UTF-16 units would give a wrong
        // length.
        o.write(ud.length);
        o.write(ud, 0, ud.length);
        return o.toByteArray();
    }

    /** The code request answered; the backend's code delivered to the app as an SMS. */
    private static String askCodeBySms(LoginActivity login, String phone) {
        type(login, R.id.edt_phone, phone);
        login.findViewById(R.id.btn_code).performClick();
        // Waits for the code button to turn disabled before asking the backend for the code it
        // issued to this phone.
        AppRule.await("code sent", () -> !login.findViewById(R.id.btn_code).isEnabled());
        String code = StandIns.backend().lastSmsCode(phone);
        // The broadcast carries the pdus and format extras that SMS_RECEIVED has on a device; the
        // app is expected to take the code from the body.
        MyApplication.getInstance().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("1069000", "【社区】您的验证码是" + code + "，5分钟内有效。")})
                .putExtra("format", "3gpp"));
        AppRule.idle();
        return code;
    }

    private static LoginActivity login() {
        return AppRule.launch(LoginActivity.class, new Intent());
    }

    @Test
    public void newUserLogsInFromTheMeTabGuardWithTheSmsCode() {
        MainActivity main = AppRule.main();
        main.findViewById(R.id.layout_mine).performClick();
        LoginActivity login = (LoginActivity) AppRule.follow(main);
        String code = askCodeBySms(login, NEW_PHONE);
        // The code field now holds the code, filled from the SMS.
        assertEquals(code, ((EditText) login.findViewById(R.id.edt_pwd)).getText().toString());
        ((CheckBox) login.findViewById(R.id.ck_agreen)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        AppRule.await("logged in", () -> SessionManager.getInstance().isUserLogin());
        // Looper time moves on 300 ms so that a finish posted after login can run before it is
        // checked.
        pass(Duration.ofMillis(300));
        assertTrue(login.isFinishing());
        assertEquals(NEW_PHONE, AccountDao.getLoginDBAccount().getPhone());
        assertEquals(AccountDao.getLoginDBAccount().getToken(), SessionManager.getInstance().getCurrentUser().getToken());
        // After login the web socket URL is expected to be the StandIns door server's.
        assertEquals(StandIns.door().url(), ApiConfig.webSocketUrl);
        MainActivity back = (MainActivity) AppRule.follow(login);
        back.findViewById(R.id.layout_mine).performClick();
        AppRule.idle();
        boolean me = false;
        // The me tab counts as shown only when a MeFragment is present and not hidden; before
        // login the same click opened LoginActivity.
        for (android.support.v4.app.Fragment f : back.getSupportFragmentManager().getFragments()) {
            me |= f instanceof MeFragment && !f.isHidden();
        }
        assertTrue(me);
        // Logged in, the me tab opens no further screen.
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void userStatementShowsTheAsset() {
        LoginActivity login = login();
        login.findViewById(R.id.txt_login_tip_2).performClick();
        Activity statement = AppRule.follow(login);
        assertTrue(statement instanceof UserStatementActicity);
        AppRule.await("statement", () -> ((TextView) statement.findViewById(R.id.txt_content)).getText().toString().startsWith("用户协议"));
    }

    @Test
    public void invalidPhoneAndEmptyCodeStopBeforeAnyRequest() {
        LoginActivity login = login();
        // A ten-digit number fails the phone check both for the code button and for the login
        // button.
        type(login, R.id.edt_phone, "2380013800");
        assertEquals(login.getString(R.string.txt_login_right_phonenum), toastAfterClick(login, R.id.btn_code));
        assertTrue(login.findViewById(R.id.btn_code).isEnabled());
        // No code was issued for it, so no request reached the backend.
        assertNull(StandIns.backend().lastSmsCode("2380013800"));
        assertEquals(login.getString(R.string.txt_login_right_phonenum), toastAfterClick(login, R.id.btn_login));
        type(login, R.id.edt_phone, NEW_PHONE);
        ((CheckBox) login.findViewById(R.id.ck_agreen)).setChecked(true);
        // Each following click fixes one fault and leaves the next: first the code is empty, then
        // the agreement is unchecked.
        assertEquals(login.getString(R.string.txt_login_hint_pwd), toastAfterClick(login, R.id.btn_login));
        ((CheckBox) login.findViewById(R.id.ck_agreen)).setChecked(false);
        type(login, R.id.edt_pwd, "1234");
        assertEquals(login.getString(R.string.txt_login_check_agreen), toastAfterClick(login, R.id.btn_login));
        // None of these clicks counted as a wrong code, so the flag stays 0.
        assertEquals("0", AppConfig.getInstance().getLoginCodeFlag());
    }

    @Test
    public void wrongCodesCountAndTheTwentiethLocksForThirtyMinutes() {
        LoginActivity login = login();
        String code = askCodeBySms(login, NEW_PHONE);
        ((CheckBox) login.findViewById(R.id.ck_agreen)).setChecked(true);
        // Any code that differs from the real one.
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(login, R.id.edt_pwd, wrong);
        login.findViewById(R.id.btn_login).performClick();
        AppRule.await("first failure", () -> "1".equals(AppConfig.getInstance().getLoginCodeFlag()));
        // Setting the count to 19 makes the next failure the twentieth.
        AppConfig.getInstance().setLoginCodeFlag("19");
        login.findViewById(R.id.btn_login).performClick();
        // After the twentieth failure the flag holds the lock's start time in milliseconds instead
        // of a count, far above 19.
        AppRule.await("lock", () -> Long.parseLong(AppConfig.getInstance().getLoginCodeFlag()) > 19);
        type(login, R.id.edt_pwd, code);
        // Even the right code is refused while the lock holds.
        assertEquals(login.getString(R.string.txt_login_try_much), toastAfterClick(login, R.id.btn_login));
        // The app's code reads the real clock: the stored lock start is moved back as time would pass.
        long lockStart = Long.parseLong(AppConfig.getInstance().getLoginCodeFlag());
        // A start 29 minutes ago is still inside the 30-minute lock.
        AppConfig.getInstance().setLoginCodeFlag(String.valueOf(lockStart - Duration.ofMinutes(29).toMillis()));
        assertEquals(login.getString(R.string.txt_login_try_much), toastAfterClick(login, R.id.btn_login));
        // A start 30 minutes and 1 second ago has run out, so the right code logs in and the flag
        // goes back to 0.
        AppConfig.getInstance().setLoginCodeFlag(String.valueOf(lockStart - Duration.ofMinutes(30).plusSeconds(1).toMillis()));
        login.findViewById(R.id.btn_login).performClick();
        AppRule.await("logged in after the lock", () -> SessionManager.getInstance().isUserLogin());
        assertEquals("0", AppConfig.getInstance().getLoginCodeFlag());
    }

    @Test
    public void aRunningCountdownCarriesOver() {
        // Kept as a controller so that the first screen can be taken through pause, stop and
        // destroy by hand.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        askCodeBySms(first.get(), NEW_PHONE);
        // 18 seconds into the countdown, the button label shows the time left.
        pass(Duration.ofSeconds(18));
        String left = ((TextView) first.get().findViewById(R.id.btn_code)).getText().toString();
        first.get().findViewById(R.id.close).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        LoginActivity login = login();
        TextView button = login.findViewById(R.id.btn_code);
        assertFalse(button.isEnabled());
        // The new screen starts from the same remaining time, still disabled.
        assertEquals(left, button.getText().toString());
        assertEquals(-1, ApiConfig.codeSecondsLeft);
        // 18 + 45 = 63 seconds after the request, the button is enabled again and shows the re-get
        // label.
        pass(Duration.ofSeconds(45));
        assertTrue(button.isEnabled());
        assertEquals(login.getString(R.string.txt_myhouse_reget_code), button.getText().toString());
    }
}

/*
 * Drives the sign-in, SMS-code, register and reset screens under Robolectric and follows each hop
 * the way the app makes it. Screens are built with start, which records every controller so
 * tearDown can destroy them. The app's navigation is followed by taking the next started intent
 * off the application shadow in next and nextIntent. The AccountServer singleton's users and sms
 * maps are seeded and read directly, which lets a test type the very code the server sent. Cached
 * code state is planted in DefaultSPHelper as ScodeBean JSON keyed by phone number, and that is
 * how the code screen's timer and reuse rules are steered.
 */
package com.qualerix.glass.mobileapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.qualerix.account.AccountServer;
import com.qualerix.glass.mobileapp.QualerixApplication;
import com.qualerix.glass.mobileapp.R;
import com.qualerix.glass.mobileapp.account.activity.CheckScodeCommonActivity;
import com.qualerix.glass.mobileapp.account.activity.LoginActivity;
import com.qualerix.glass.mobileapp.account.activity.RegisterPwdActivity;
import com.qualerix.glass.mobileapp.account.activity.ResetPwdActivity;
import com.qualerix.glass.mobileapp.account.bean.ScodeBean;
import com.qualerix.glass.mobileapp.home.HomeActivity;
import com.qualerix.glass.mobileapp.lib.base.storage.DefaultSPHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sign in, SMS code, register, reset password and log out against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * One server instance is shared by all tests, so each test works on its own phone number (…01
     * to …06) and never sees another test's users or codes.
     */
    private final AccountServer mServer = AccountServer.getInstance();
    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Destroys in reverse, so a screen is torn down before the one that opened it.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            mControllers.get(i).pause().stop().destroy();
        }
    }

    /**
     * setup() carries the activity through create, start and resume, so views are inflated and
     * clickable when this returns.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    /** The screen the app asked for last, opened as Android opens it. */
    private <T extends Activity> T next(Class<T> cls) {
        return start(cls, nextIntent(cls));
    }

    private Intent nextIntent(Class<?> cls) {
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // Fails if the app started a different screen. If nothing was started, intent is null and
        // getComponent throws, which also fails the test.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the code screen directly, without the login screen, using the extras login would pass:
     * phoneNum, area "86" and isRegister.
     */
    private CheckScodeCommonActivity scodeScreen(String phone, boolean isRegister) {
        return start(CheckScodeCommonActivity.class, new Intent(mApp, CheckScodeCommonActivity.class)
                .putExtra("phoneNum", phone).putExtra("area", "86").putExtra("isRegister", isRegister));
    }

    @Test
    public void homeAsksForLoginThenSignInAndLogout() {
        // With the login flag set, Home starts LoginActivity during setup, as
        // next(LoginActivity.class) then checks.
        QualerixApplication.getInstance().setIsNeedLogin(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        mControllers.add(home);
        LoginActivity login = next(LoginActivity.class);
        mServer.users.put("13900000001", "secret");
        type(login, R.id.et_login_phone, "13900000001");
        login.findViewById(R.id.btn_login_next).performClick();
        // A phone number with no password starts nothing, and the button stays enabled.
        assertTrue(login.findViewById(R.id.btn_login_next).isEnabled());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        type(login, R.id.et_login_pwd, "wrong");
        login.findViewById(R.id.btn_login_next).performClick();
        // A wrong password shows the failure toast and leaves the button usable for another try.
        assertEquals(login.getString(R.string.account_login_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_login_next).isEnabled());

        type(login, R.id.et_login_pwd, "secret");
        login.findViewById(R.id.btn_login_next).performClick();
        // The right password goes to Home and finishes the login screen. Resuming Home afterwards
        // asks for no new login.
        nextIntent(HomeActivity.class);
        assertTrue(login.isFinishing());
        home.pause().resume();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // Logout starts login at once, and every later resume of Home starts it again while logged
        // out.
        AccountModule.logout();
        nextIntent(LoginActivity.class);
        home.pause().resume();
        nextIntent(LoginActivity.class);
    }

    @Test
    public void registerWithAnSmsCode() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_login_phone, "13900000002");
        login.findViewById(R.id.tv_login_register).performClick();
        CheckScodeCommonActivity scode = next(CheckScodeCommonActivity.class);
        // Idling the main looper lets the posted countdown start. The timer then reads the full 60
        // s and is disabled, and the server has recorded the code for this number.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Send again in 60 s", text(scode, R.id.tv_scode_timer));
        assertFalse(scode.findViewById(R.id.tv_scode_timer).isEnabled());
        String code = mServer.sms.get("13900000002");

        type(scode, R.id.et_scode, "x");
        scode.findViewById(R.id.btn_scode_next).performClick();
        assertEquals(scode.getString(R.string.account_scode_wrong), ShadowToast.getTextOfLatestToast());
        type(scode, R.id.et_scode, code);
        scode.findViewById(R.id.btn_scode_next).performClick();
        RegisterPwdActivity register = next(RegisterPwdActivity.class);
        assertEquals("86", register.getIntent().getStringExtra("area"));

        type(register, R.id.et_set_pwd, "pw2");
        register.findViewById(R.id.btn_set_pwd_next).performClick();
        nextIntent(HomeActivity.class);
        // The new password reaches the server, and all three screens of the flow finish.
        assertEquals("pw2", mServer.users.get("13900000002"));
        assertTrue(login.isFinishing() && scode.isFinishing() && register.isFinishing());

        // "Forgot password?" right after: the checked code and its ticket are used again.
        CheckScodeCommonActivity again = scodeScreen("13900000002", false);
        // The same code that registered the account is accepted here, and it leads on to
        // ResetPwdActivity.
        type(again, R.id.et_scode, code);
        again.findViewById(R.id.btn_scode_next).performClick();
        ResetPwdActivity reset = next(ResetPwdActivity.class);
        type(reset, R.id.et_set_pwd, "pw3");
        reset.findViewById(R.id.btn_set_pwd_next).performClick();
        nextIntent(HomeActivity.class);
        assertEquals("pw3", mServer.users.get("13900000002"));
    }

    @Test
    public void resetThePasswordWithAnSmsCode() {
        mServer.users.put("13900000003", "old");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_login_phone, "13900000003");
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        CheckScodeCommonActivity scode = next(CheckScodeCommonActivity.class);
        type(scode, R.id.et_scode, mServer.sms.get("13900000003"));
        scode.findViewById(R.id.btn_scode_next).performClick();
        ResetPwdActivity reset = next(ResetPwdActivity.class);

        type(reset, R.id.et_set_pwd, "new");
        reset.findViewById(R.id.btn_set_pwd_next).performClick();
        nextIntent(HomeActivity.class);
        // The server accepts only the new password afterwards.
        assertTrue(mServer.login("13900000003", "new"));
        assertFalse(mServer.login("13900000003", "old"));
    }

    @Test
    public void aCodeUnder60SecondsOldRestartsTheCountdown() {
        // The cached send was 45000 ms ago, so 60 − 45 = 15 s remain. The screen resumes the
        // countdown at 15 s and does not ask the server for another code, so sms stays null.
        DefaultSPHelper.getInstance().put("13900000004",
                new ScodeBean(System.currentTimeMillis() - 45000, null, null).toJson());
        CheckScodeCommonActivity scode = scodeScreen("13900000004", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Send again in 15 s", text(scode, R.id.tv_scode_timer));
        assertNull(mServer.sms.get("13900000004"));

        // After 15 s of looper time the countdown ends. The timer becomes a "Send again" button
        // that sends a new code and disables itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Send again", text(scode, R.id.tv_scode_timer));
        scode.findViewById(R.id.tv_scode_timer).performClick();
        assertNotNull(mServer.sms.get("13900000004"));
        assertFalse(scode.findViewById(R.id.tv_scode_timer).isEnabled());
    }

    @Test
    public void anUnreadableCacheAsksForANewCode() {
        // A cache entry that is not valid JSON is treated as no entry, so a fresh code is
        // requested.
        DefaultSPHelper.getInstance().put("13900000005", "{not json");
        scodeScreen("13900000005", true);
        assertNotNull(mServer.sms.get("13900000005"));
    }

    @Test
    public void aCheckedCodeIsReusedForFiveMinutes() {
        CheckScodeCommonActivity scode = scodeScreen("13900000006", true);
        // A checked code cached 299000 ms ago is inside the 300000 ms window. Typing the same code
        // goes straight on, carrying the cached "T1" as the newScode extra.
        DefaultSPHelper.getInstance().put("13900000006",
                new ScodeBean(System.currentTimeMillis() - 299000, "123456", "T1").toJson());
        type(scode, R.id.et_scode, "123456");
        scode.findViewById(R.id.btn_scode_next).performClick();
        assertEquals("T1", nextIntent(RegisterPwdActivity.class).getStringExtra("newScode"));

        // At 301000 ms the entry is out of the window, so the same click starts no screen.
        DefaultSPHelper.getInstance().put("13900000006",
                new ScodeBean(System.currentTimeMillis() - 301000, "123456", "T1").toJson());
        scode.findViewById(R.id.btn_scode_next).performClick();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}

/*
 * Runs the login, registration and password-reset screens against the server started before each
 * test. Checks done on the main thread are read back at once with click, which returns the latest
 * toast; outcomes that depend on the server are awaited with Wait.until. server.codeFor supplies
 * the verification code the server issued for a phone, so the flows can finish.
 */
package brivetec.huashujia.www.net.news.activity;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.Wait;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept per test so codeFor can read codes issued during that test.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Replaces the field's whole text.
     */
    private static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling the looper first makes the toast from the click visible; this only suits results
     * produced without waiting on the network.
     */
    private static String click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return Wait.toast();
    }

    @Test
    public void loginChecksFieldsAndSavesTheUser() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // An empty phone is refused before the password is checked.
        assertEquals("请输入手机号码", click(login, R.id.login_btn));
        fill(login, R.id.ed_phone, "13800000000");
        assertEquals("请输入密码", click(login, R.id.login_btn));
        fill(login, R.id.password, "000000");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password is refused by the server and the screen stays open.
        Wait.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        fill(login, R.id.password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        // 200 is the result code MainActivityTest feeds back to the main screen after sign-in.
        assertEquals(200, shadowOf(login).getResultCode());
        // A successful login stores the phone, token, expiry and membership label under these
        // keys, some of which TokenUtil and CniaoApplication read.
        assertEquals("13800000000", SharedPreferencesUtil.getString(login, "hua_user"));
        assertFalse(SharedPreferencesUtil.getString(login, "token").isEmpty());
        assertEquals("2027-12-31", SharedPreferencesUtil.getString(login, "expireTime"));
        assertEquals("注册会员", SharedPreferencesUtil.getString(login, "vip"));

        login.findViewById(R.id.tv_register).performClick();
        assertEquals(RegistActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.ll_forget_pwd).performClick();
        assertEquals(FindPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerSendsCodeCountsDownAndRegisters() throws Exception {
        RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
        fill(regist, R.id.et_phone, "13900000001");
        regist.findViewById(R.id.bt_get_sms_code).performClick();
        Button sms = regist.findViewById(R.id.bt_get_sms_code);
        // The button is disabled as soon as it is clicked, before the server answers.
        assertFalse(sms.isEnabled());
        // Waits for both the sent notice and the countdown text 119 on the button.
        Wait.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()) && "119".equals(sms.getText().toString()));
        fill(regist, R.id.et_pwd, "abcdef");
        fill(regist, R.id.et_repwd, "abcdef");
        // The code must be the one the server issued for this phone.
        fill(regist, R.id.et_check_code, server.codeFor("13900000001"));
        regist.findViewById(R.id.bt_get_check_code).performClick();
        Wait.until(regist::isFinishing);
        assertEquals("注册成功", Wait.toast());
    }

    // 手机号、密码、验证码的校验，以及服务器的拒绝
    @Test
    public void registerRefusesBadPhonePasswordAndCode() throws Exception {
        RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
        // Each row holds an input and its expected toast; both buttons must refuse the same bad
        // phone.
        String[][] phones = {{"", "请输入手机号码"}, {"1390000", "手机号码长度不对"}, {"12900000000", "您输入的手机号码格式不正确"}};
        for (String[] phone : phones) {
            fill(regist, R.id.et_phone, phone[0]);
            assertEquals(phone[1], click(regist, R.id.bt_get_sms_code));
            assertEquals(phone[1], click(regist, R.id.bt_get_check_code));
        }
        fill(regist, R.id.et_phone, "13800000000");
        // The last pair passes the password checks, so the empty code is what is refused.
        String[][] passwords = {{"12345", "12345", "密码长度最少6位"}, {"123456", "123457", "两次密码不一致"}, {"123456", "123456", "验证码c不能为空"}};
        for (String[] password : passwords) {
            fill(regist, R.id.et_pwd, password[0]);
            fill(regist, R.id.et_repwd, password[1]);
            assertEquals(password[2], click(regist, R.id.bt_get_check_code));
        }
        // A wrongly typed code reaches the server and is refused there.
        fill(regist, R.id.et_check_code, "000000");
        regist.findViewById(R.id.bt_get_check_code).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // With a real code, registration still fails because this phone already has an account.
        regist.findViewById(R.id.bt_get_sms_code).performClick();
        Wait.until(() -> server.codeFor("13800000000") != null);
        fill(regist, R.id.et_check_code, server.codeFor("13800000000"));
        regist.findViewById(R.id.bt_get_check_code).performClick();
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
    }

    @Test
    public void findPasswordSetsANewOneThatLoginTakes() throws Exception {
        FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
        fill(find, R.id.et_phone, "13800000000");
        find.findViewById(R.id.bt_get_sms_code).performClick();
        Wait.until(() -> server.codeFor("13800000000") != null);
        fill(find, R.id.et_pwd, "654321");
        fill(find, R.id.et_repwd, "654321");
        // A wrong code is tried first, so the reset is seen refused before the real one.
        fill(find, R.id.et_check_code, "000000");
        find.findViewById(R.id.bt_submit).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(find, R.id.et_check_code, server.codeFor("13800000000"));
        find.findViewById(R.id.bt_submit).performClick();
        Wait.until(find::isFinishing);
        assertEquals("密码修改成功", Wait.toast());

        // Logging in with the new password shows the reset reached the server.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        fill(login, R.id.ed_phone, "13800000000");
        fill(login, R.id.password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        assertTrue(SharedPreferencesUtil.getString(login, "token").length() > 0);
    }
}

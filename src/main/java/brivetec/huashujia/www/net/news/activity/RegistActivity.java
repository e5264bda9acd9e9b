/*
 * Registers a new account in two steps: the SMS button validates the phone and asks the server to
 * text a code, starting a 120-second countdown on that button, and the submit button validates
 * phone, password pair and code before posting all three to the registration endpoint. The
 * password typed at submit time is kept in mEt_pwdStr between the click handler and submitCode.
 * Each validator shows its own toast and returns false on failure, and server replies are shown as
 * toasts on the UI thread; a successful registration closes the screen.
 */
package brivetec.huashujia.www.net.news.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.bean.Msg;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

public class RegistActivity extends AppCompatActivity {

    /**
     * Set by the submit click handler just before submitCode reads it, so submitCode relies on
     * that handler having run first.
     */
    private String mEt_pwdStr;
    /**
     * Seconds left in the SMS resend countdown; only changed inside runOnUiThread, so reads and
     * writes stay on the UI thread.
     */
    private int mCount;
    private Timer timer;

    EditText mEt_phone;
    EditText mEt_check_code;
    EditText mEt_pwd;
    EditText mEt_repwd;
    Button mBt_get_check_code;
    Button mBt_get_sms_code;
    ImageView miv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_check_code = (EditText) findViewById(R.id.et_check_code);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mEt_repwd = (EditText) findViewById(R.id.et_repwd);

        mBt_get_check_code = (Button) findViewById(R.id.bt_get_check_code);
        mBt_get_sms_code = (Button) findViewById(R.id.bt_get_sms_code);

        miv_back = (ImageView) findViewById(R.id.iv_back);
        miv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistActivity.this.finish();
            }
        });

        // 提交短信验证码
        mBt_get_check_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = mEt_phone.getText().toString().trim();
                String code = mEt_check_code.getText().toString().trim();
                mEt_pwdStr = mEt_pwd.getText().toString();
                String mEt_repwdStr = mEt_repwd.getText().toString();
                boolean ok = validatePhone(phone);
                // && short-circuits, so checks run phone, then passwords, then code, and only the
                // first failure shows a toast.
                if (ok && isPassWordIsOk(mEt_pwdStr, mEt_repwdStr) && validateCode(code)) {
                    submitCode("86", phone, code);
                }
            }
        });

        // 发送短信验证码
        mBt_get_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = mEt_phone.getText().toString().trim();
                boolean ok = validatePhone(phone);
                if (ok) {
                    sendCode("86", phone);
                }
            }
        });
    }

    // 发送短信验证码
    public void sendCode(String country, String phone) {
        // 创建一个Map
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        HttpUtil util = HttpUtil.getInstance();
        util.postData("http://www.picture-news.example/user/toSendCode", new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                RegistActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(RegistActivity.this, "获取验证码失败请稍后再试！");
                    }
                });
            }

            @Override
            public void onSuccess(String msg) {
                //解析对象
                final Msg returnMsg = JsonUtil.parseJson(msg, Msg.class);
                RegistActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The server's message is shown whatever its result code, so both success
                        // and refusal reach the user the same way.
                        ToastUtils.show(RegistActivity.this, returnMsg.getMessage());
                    }
                });
            }
        }, params);

        // The countdown starts as soon as the request is handed off, without waiting for the
        // reply, so the button stays disabled for the full period even if sending fails.
        countdownTimer();
    }

    // 提交短信验证码
    public void submitCode(String country, String phone, String code) {
        // 创建一个Map
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        // The password comes from the field set at submit time and is sent untrimmed, unlike phone
        // and code.
        params.put("password", mEt_pwdStr);
        params.put("code", code);
        submitToServer(params);
    }

    private void countdownTimer() {

        // Disabling the button first keeps a second countdown and a second send from starting
        // while one is running.
        mBt_get_sms_code.setEnabled(false);
        mCount = 120;

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                RegistActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mCount--;
                        mBt_get_sms_code.setText(mCount + "");

                        if (mCount <= 0) {
                            mBt_get_sms_code.setText("重新发送");
                            mBt_get_sms_code.setEnabled(true);
                            timer.cancel();
                        }
                    }
                });
            }
        };
        // First tick after one second, then every second: the button shows 119, 118 and so on, and
        // after 120 ticks mCount hits 0, the text becomes the resend label, the button is
        // re-enabled and the timer stops.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开界面时停止倒计时
        if (timer != null) {
            // Cancelling again after the countdown already cancelled the timer has no further
            // effect.
            timer.cancel();
        }
    }

    /**
     * 检验手机号码是否正确
     */
    private boolean validatePhone(String phone) {
        boolean flag = false;
        String tel = phone.trim();
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.show(this, "请输入手机号码");
        } else if (tel.length() != 11) {
            ToastUtils.show(this, "手机号码长度不对");
        } else {
            String regex = "^1(3|5|7|8|4)\\d{9}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(tel);
            if (false == m.matches()) {
                ToastUtils.show(this, "您输入的手机号码格式不正确");
            } else {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 检查密码
     * 说明：
     * 1、两次密码是否一致
     * 2、密码长度是否达到6位
     */
    private boolean isPassWordIsOk(String pwdStr, String repwdStr) {

        boolean flag = false;
        if (pwdStr == null) {

            ToastUtils.show(this, "密码不能为空");
        } else if (repwdStr == null) {

            ToastUtils.show(this, "重复密码不能为空");
        } else if (pwdStr != null && pwdStr.length() < 6) {

            // Passwords are not trimmed, so spaces count toward the six characters; for example
            // "abc12" fails here, and "abcdef" against "abcdeg" fails the next check.
            ToastUtils.show(this, "密码长度最少6位");
        } else if (!pwdStr.equals(repwdStr)) {

            ToastUtils.show(this, "两次密码不一致");
        } else {

            flag = true;
        }

        return flag;
    }

    /**
     * 验证码校验
     */
    private boolean validateCode(String code) {
        boolean flag = false;

        if (code == null) {
            ToastUtils.show(this, "验证码不能为空");
        } else if (code.trim().length() == 0) {
            ToastUtils.show(this, "验证码c不能为空");
        } else {
            flag = true;
        }

        return flag;
    }

    private void submitToServer(Map<String, Object> params) {

        HttpUtil util = HttpUtil.getInstance();
        util.postData("http://www.picture-news.example/user/regist", new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {

                RegistActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtils.show(RegistActivity.this, "注册失败请稍后再试！");
                    }
                });
            }

            @Override
            public void onSuccess(String msg) {
                //解析对象
                final Msg returnMsg = JsonUtil.parseJson(msg, Msg.class);
                // Only result 1 means the account was created; any other result shows the server
                // message and keeps the form open for another try.
                if (returnMsg.getResult() != 1) {

                    RegistActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.show(RegistActivity.this, returnMsg.getMessage());
                        }
                    });
                } else {

                    RegistActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtils.show(RegistActivity.this, returnMsg.getMessage());
                        }
                    });

                    // On success the message toast is posted and the screen is closed, returning
                    // to the previous screen.
                    finish();
                }
            }
        }, params);
    }
}

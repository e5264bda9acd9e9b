/*
 * Resets a password by phone number. One button validates the number and requests an SMS code,
 * then starts a 120-second countdown that disables that button. The submit button validates the
 * phone, the password pair and the code before posting them to the server. Each validation helper
 * shows a toast for the first rule that fails and returns false, so only valid input reaches
 * sendCode or submitToServer. Server replies are parsed into Msg and shown as toasts through
 * runOnUiThread, and the screen closes when the update result is 1. The countdown Timer is shared
 * between countdownTimer and onDestroy, which cancels it.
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

public class FindPasswordActivity extends AppCompatActivity {

    EditText met_phone;
    EditText met_check_code;
    Button mBt_get_sms_code;
    Button mbt_submit;
    ImageView miv_back;
    /**
     * Seconds left in the current countdown, changed only inside the UI-thread runnable.
     */
    private int mCount;
    /**
     * The running countdown timer. It stays null until a code is first requested.
     */
    private Timer timer;
    EditText met_pwd;
    EditText met_repwd;

    /**
     * 忘记密码
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        //controller
        mBt_get_sms_code = (Button) findViewById(R.id.bt_get_sms_code);
        mbt_submit = (Button) findViewById(R.id.bt_submit);

        met_phone = (EditText) findViewById(R.id.et_phone);
        met_check_code = (EditText) findViewById(R.id.et_check_code);
        met_pwd = (EditText) findViewById(R.id.et_pwd);
        met_repwd = (EditText) findViewById(R.id.et_repwd);

        miv_back = (ImageView) findViewById(R.id.iv_back);

        //点击返回按钮 关闭当前页面
        miv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mbt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = met_phone.getText().toString().trim();
                String code = met_check_code.getText().toString().trim();
                // Unlike the phone and the code, the passwords are not trimmed, so spaces count
                // toward the length and the match.
                String mEt_pwdStr = met_pwd.getText().toString();
                String mEt_repwdStr = met_repwd.getText().toString();

                boolean ok = validatePhone(phone);
                //密码是否符合规则, 验证码是否符合要求
                if (ok && isPassWordIsOk(mEt_pwdStr, mEt_repwdStr) && validateCode(code)) {
                    submitCode("86", phone, code, mEt_pwdStr);
                }
            }
        });


        mBt_get_sms_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = met_phone.getText().toString().trim();
                boolean ok = validatePhone(phone);
                if (ok) {
                    sendCode("86", phone);
                }
            }
        });
    }

    //倒数计时
    private void countdownTimer() {
        mBt_get_sms_code.setEnabled(false);
        // The task first runs after one second and then every second. The button shows 119 down to
        // 1, then "重新发送" at 0, and is enabled again after 120 ticks.
        mCount = 120;
        timer = new Timer();
        final TimerTask task = new TimerTask() {
            public void run() {  // 重写
                runOnUiThread(new Runnable() {      // UI thread
                    @Override
                    public void run() {
                        mCount--;   // 秒
                        mBt_get_sms_code.setText("" + mCount);
                        if (mCount <= 0) {
                            mBt_get_sms_code.setText("重新发送");
                            mBt_get_sms_code.setEnabled(true);    //重新可点击
                            // Cancelling inside the last tick stops further runs of this timer.
                            timer.cancel(); //倒数结束之后取消当前任务 不再进行
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000,1000);       // 1000ms倒计时
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开界面时停止倒计时
        if (timer != null) {
            // Stops ticks that would otherwise keep running after the screen closes; the null
            // check covers the case where no code was ever requested.
            timer.cancel();
        }
    }

    //发送验证码
    public void sendCode(String country, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", 1);
        HttpUtil util = HttpUtil.getInstance();
        util.postData("http://www.appserver.example/user/toSendCode", new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(FindPasswordActivity.this, "获取验证码失败请稍后再试！");
                    }
                });
            }

            @Override
            public void onSuccess(String msg) {
                final Msg returnMsg = JsonUtil.parseJson(msg, Msg.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(FindPasswordActivity.this, returnMsg.getMessage());
                    }
                });
            }
        }, params);
        // The countdown starts as soon as the request is issued, whatever the reply turns out to
        // be.
        countdownTimer();
    }

    /**
     * 验证手机号
     */
    private boolean validatePhone(String phone) {
        String s = phone.trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.show(this, "请输入手机号码");
            return false;
        }
        // The length is checked before the pattern, so a wrong length gets its own message.
        if (s.length() != 11) {
            ToastUtils.show(this, "手机号码长度不对");
            return false;
        }
        // Requires a 1 followed by 3, 5, 7, 8 or 4 and then nine digits. An 11-digit number
        // starting with 16 passes the length check but fails here.
        String rule = "^1(3|5|7|8|4)\\d{9}";
        Pattern p = Pattern.compile(rule);
        Matcher m = p.matcher(s);
        if (!m.matches()) {
            ToastUtils.show(this, "您输入的手机号码格式不正确");
            return false;
        }
        return true;
    }

    /**
     * 判断密码是否符合规则
     *
     * @param mEt_pwdStr   密码
     * @param mEt_repwdStr 重复密码
     * @return true 符合  false 不符合
     */
    private boolean isPassWordIsOk(String mEt_pwdStr, String mEt_repwdStr) {
        if (mEt_pwdStr == null) {
            ToastUtils.show(this, "密码不能为空");
            return false;
        }

        if (mEt_repwdStr == null) {
            ToastUtils.show(this, "重复密码不能为空");
            return false;
        }

        // For example, "12345" is rejected here, while "123456" passes if the repeat matches.
        if (mEt_pwdStr != null && mEt_pwdStr.length() < 6) {
            ToastUtils.show(this, "密码长度最少6位");
            return false;
        }
        //两次密码是否一致
        boolean ispasswordok = mEt_pwdStr.equals(mEt_repwdStr);
        if (!ispasswordok) {
            ToastUtils.show(this, "两次密码不一致");
            return false;
        }
        return true;
    }
    /**
     * 验证验证码是否符合规则
     * @param code 验证码
     * @return true 符合  false 不符合
     */
    private boolean validateCode(String code){
        if (code == null) {
            ToastUtils.show(this, "验证码不能为空");
            return false;
        }

        // A code made only of whitespace counts as empty.
        if (code.trim().length() == 0) {
            ToastUtils.show(this, "验证码c不能为空");
            return false;
        }
        return true;
    }

    /**
     * @param country 区号
     * @param phone   手机号
     * @param code    验证码
     * @param mEt_pwdStr  新密码
     */
    public void submitCode(String country, String phone, String code, String mEt_pwdStr) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", mEt_pwdStr);
        params.put("code", code);
        // The parameter map carries the phone, the new password and the code.
        submitToServer(params);
    }

    private void submitToServer(Map<String, Object> params) {
        HttpUtil util = HttpUtil.getInstance();
        util.postData("http://www.appserver.example/user/updatePassWord", new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(FindPasswordActivity.this, "提交失败请稍后再试！");
                    }
                });
            }

            @Override
            public void onSuccess(String msg) {
                final Msg returnMsg = JsonUtil.parseJson(msg, Msg.class);
                // Any result other than 1 only shows the server message. A result of 1 shows the
                // message and then closes the screen.
                if (returnMsg.getResult() != 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(FindPasswordActivity.this, returnMsg.getMessage());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(FindPasswordActivity.this, returnMsg.getMessage());
                        }
                    });
                    FindPasswordActivity.this.finish();
                }
            }
        }, params);
    }
}

/*
 * Signs a user in with phone number and password: the login button checks both fields locally,
 * posts them to the login endpoint, and on a successful reply stores the session in shared
 * preferences before returning to the caller. The network callbacks show their toasts through
 * runOnUiThread so they run on the UI thread whatever thread delivers them. The back, register and
 * forgot-password controls either close this screen or open the related screen.
 */
package brivetec.huashujia.www.net.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.bean.MsgNoData;
import brivetec.huashujia.www.net.news.bean.User;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

public class LoginActivity extends AppCompatActivity {

    ImageView miv_back;
    EditText mEd_phone;
    EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView regist = (TextView) findViewById(R.id.tv_register);
        View findPassWord = findViewById(R.id.ll_forget_pwd);

        mEd_phone = (EditText) findViewById(R.id.ed_phone);
        mPassword = (EditText) findViewById(R.id.password);

        miv_back = (ImageView) findViewById(R.id.iv_back);
        miv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });

        // 跳转注册界面
        regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                startActivity(intent);
            }
        });

        // 跳转找回密码界面
        findPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
            }
        });

        Button login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 校验手机号码
                final String phone = mEd_phone.getText().toString().trim();


                // Each failed check shows a single toast and returns, so the request is sent only
                // when both fields pass.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(LoginActivity.this, "请输入手机号码");
                    return;
                } else if (!phone.matches("^1(3|5|7|8|4)\\d{9}")) {
                    ToastUtils.show(LoginActivity.this, "手机号码格式不正确");
                    return;
                }

                // 校验密码
                String pwd = mPassword.getText().toString().trim();
                // The password is trimmed and only checked for being non-empty; its length and
                // content are left to the server.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.show(LoginActivity.this, "请输入密码");
                    return;
                }

                final Map<String, Object> params = new HashMap<>(2);
                params.put("phone", phone);
                params.put("password", pwd);

                HttpUtil util = HttpUtil.getInstance();
                util.postData("http://www.picture-news.example/user/login", new HttpResponse<String>(String.class) {
                    @Override
                    public void onError(String msg) {

                        LoginActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.show(LoginActivity.this, "登录失败，请联系管理员！");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String msg) {
                        //解析对象
                        final MsgNoData returnMsg = JsonUtil.parseJson(msg, MsgNoData.class);
                        // Any result other than 1 counts as a failed login and only shows the
                        // server's message; nothing is saved.
                        if (returnMsg.getResult() != 1) {

                            LoginActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtils.show(LoginActivity.this, returnMsg.getMessage());
                                }
                            });
                        } else {

                            // data arrives as a generic object, so it is serialized back to JSON
                            // and parsed again to get a typed User.
                            User user = JsonUtil.parseJson(JsonUtil.toJSON(returnMsg.getData()), User.class);
                            // Stores the phone the user typed, captured from the click handler,
                            // not a value taken from the server reply.
                            SharedPreferencesUtil.saveString(LoginActivity.this, "hua_user", phone);
                            SharedPreferencesUtil.saveString(LoginActivity.this, "token", user.getToken());
                            // A missing expiry time is stored as an empty string rather than
                            // skipped, so a value from an earlier login is overwritten.
                            SharedPreferencesUtil.saveString(LoginActivity.this, "expireTime", user.getExpireTimeStr() == null ? "" : user.getExpireTimeStr().toString());
                            // 保存vip的等级
                            if (user.getVip() == 0) {
                                // Levels 0 to 3 map to the four membership labels; any other level
                                // leaves the previously stored vip label unchanged.
                                SharedPreferencesUtil.saveString(LoginActivity.this, "vip", "注册会员");
                            } else if (1 == user.getVip()) {
                                SharedPreferencesUtil.saveString(LoginActivity.this, "vip", "初级会员");
                            } else if (2 == user.getVip()) {
                                SharedPreferencesUtil.saveString(LoginActivity.this, "vip", "高级会员");
                            } else if (3 == user.getVip()) {
                                SharedPreferencesUtil.saveString(LoginActivity.this, "vip", "至尊会员");
                            }
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastUtils.show(LoginActivity.this, returnMsg.getMessage());
                                }
                            });
                            Intent intent = new Intent();
                            // Returns result code 200 with an empty intent to the activity that
                            // started this one for a result, then closes the login screen.
                            setResult(200, intent);
                            finish();
                        }
                    }
                }, params);


            }
        });
    }
}

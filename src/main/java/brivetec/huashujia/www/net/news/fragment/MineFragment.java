/*
 * Profile screen that shows login state, logs the user out, starts login, and copies a string
 * fetched from the server. onCreateView reads the stored user name, vip label and expiry from
 * SharedPreferences, finds the views, sets click listeners and calls userIsLogin to pick the
 * logged-in or logged-out display. The head image opens LoginActivity while isLogin is false, and
 * a result code of 200 reloads the stored values and shows them through reSetLoginInfo. The logout
 * text clears the stored keys and calls reSetLogoutInfo. Tapping txt_weixin posts a request whose
 * result MyHandler copies to the clipboard before launching an external app.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.activity.LoginActivity;
import brivetec.huashujia.www.net.news.activity.VipWebViewActivity;
import brivetec.huashujia.www.net.news.bean.MsgStr;
import brivetec.huashujia.www.net.news.bean.User;
import brivetec.huashujia.www.net.util.CniaoApplication;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

/**
 * 头像界面
 *
 */

public class MineFragment extends Fragment {

    private ImageView imgView;
    private CircleImageView mImageHead;
    private Button mbtnLogout;
    private TextView mtxt_my_orders;
    private TextView mtxt_vip;
    private TextView mtxt_username;
    private TextView mText_login_out;
    private TextView vip_up;
    // 是否登录
    private boolean isLogin;
    private String userName;
    private String vipStr;

    private TextView txt_weixin;
    private TextView txt_vip_time;

    MyHandler myHandler;

    private static final int INIT_SUCCESS = 0;
    private static final int INIT_FAILED = 1;

    /**
     * Prefix of the expiry label: shown alone when logged out, and followed by txtviptime when
     * logged in.
     */
    private String txtHead = "会员有效期：";

    /**
     * This is the value the handler copies to the clipboard; the success callback overwrites it
     * with the server's data before posting INIT_SUCCESS.
     */
    private String weixin = "demo_wechat_id";

    private String txtviptime;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        imgView = (ImageView) view.findViewById(R.id.img_head);
        mtxt_my_orders = (TextView) view.findViewById(R.id.txt_my_orders);
        txt_weixin = (TextView) view.findViewById(R.id.txt_weixin);
        // These are read before userIsLogin runs at the end of this method, and it decides the
        // display from userName alone.
        userName = SharedPreferencesUtil.getString(getContext(), "hua_user");
        vipStr = SharedPreferencesUtil.getString(getContext(), "vip");
        txtviptime = SharedPreferencesUtil.getString(getContext(), "expireTime");
        mtxt_username = (TextView) view.findViewById(R.id.txt_username);
        mText_login_out = (TextView) view.findViewById(R.id.text_login_out);
        mtxt_vip = (TextView) view.findViewById(R.id.txt_vip);
        txt_vip_time = (TextView) view.findViewById(R.id.txt_vip_time);
        vip_up = (TextView) view.findViewById(R.id.vip_up);

        myHandler = new MyHandler(this);

        txt_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HttpUtil util = HttpUtil.getInstance();
                String url = "http://www.demo-site.example/pweixin/getWeixinById";
                // Empty map, so the POST carries no parameters.
                Map<String, Object> params = new HashMap<>();
                util.postData(url, new HttpResponse<String>(String.class) {
                    @Override
                    public void onError(String msg) {
                        myHandler.sendEmptyMessage(INIT_FAILED);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        MsgStr msgStr = JsonUtil.parseJson(msg, MsgStr.class);
                        weixin = msgStr.getData();
                        myHandler.sendEmptyMessage(INIT_SUCCESS);
                    }
                }, params);
            }
        });

        vip_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), VipWebViewActivity.class);
                startActivity(intent);

            }
        });

        // Must come after every findViewById above, because it writes to those views.
        userIsLogin();
        return view;
    }

    /**
     * 判断用户是登录
     */
    public void userIsLogin() {
        // isEmpty treats null and the empty string alike, so both a missing key and the empty
        // value written on logout mean logged out.
        if (TextUtils.isEmpty(userName)) {

            // 未登陆

            isLogin = false;
            mtxt_my_orders.setText("亲！你还未登陆。");
            mtxt_username.setText(R.string.to_login);
            mtxt_vip.setText("游客");
            txt_vip_time.setText(txtHead);
            // Normalises the stored user to the empty string so later reads see the same
            // logged-out value.
            SharedPreferencesUtil.saveString(getContext(), "hua_user", "");

            mText_login_out.setVisibility(View.INVISIBLE);

        } else {
            isLogin = true;
            mtxt_my_orders.setText("亲,欢迎来到话术家。");
            mtxt_username.setText("" + userName);
            mtxt_vip.setText("游客");
            mtxt_vip.setText(vipStr);
            txt_vip_time.setText(txtHead + txtviptime);

            mText_login_out.setVisibility(View.VISIBLE);

            // Registered only in the logged-in branch; it clears the four stored login keys and
            // then calls reSetLogoutInfo, which writes the same keys again and switches the views.
            mText_login_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ToastUtils.show(getContext(), "退出成功！");
                    SharedPreferencesUtil.saveString(getContext(), "hua_user", "");
                    SharedPreferencesUtil.saveString(getContext(), "vip", "游客");
                    SharedPreferencesUtil.saveString(getContext(), "token", null);
                    SharedPreferencesUtil.saveString(getContext(), "expireTime", "");
                    reSetLogoutInfo();
                }
            });
        }
        //点击头像，如果未登陆跳转到登陆界面进行登陆
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果未登录，则去登录
                if (!isLogin) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    // onActivityResult does not check request code 100; it reacts to the result
                    // code alone.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    /**
     * Puts the views in the same state as the logged-out branch of userIsLogin, also resets vip,
     * token and expireTime, and sets the head listener again.
     */
    public void reSetLogoutInfo() {
        isLogin = false;
        mtxt_my_orders.setText("亲！你还未登陆。");
        mtxt_username.setText(R.string.to_login);
        mtxt_vip.setText("游客");
        txt_vip_time.setText(txtHead);
        SharedPreferencesUtil.saveString(getContext(), "hua_user", "");
        SharedPreferencesUtil.saveString(getContext(), "vip", "游客");
        SharedPreferencesUtil.saveString(getContext(), "token", null);
        SharedPreferencesUtil.saveString(getContext(), "expireTime", "");
        mText_login_out.setVisibility(View.INVISIBLE);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果未登录，则去登录
                if (!isLogin) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });

    }

    /**
     * Relies on userName, vipStr and txtviptime being refreshed first, as onActivityResult does
     * just before calling it.
     */
    public void reSetLoginInfo() {
        isLogin = true;
        mtxt_my_orders.setText("亲,欢迎来到话术家。");
        mtxt_username.setText("" + userName);
        mtxt_vip.setText(vipStr);
        txt_vip_time.setText(txtHead + txtviptime);
        mText_login_out.setVisibility(View.VISIBLE);

        mText_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ToastUtils.show(getContext(), "退出成功！");

                SharedPreferencesUtil.saveString(getContext(), "hua_user", "");
                SharedPreferencesUtil.saveString(getContext(), "vip", "游客");
                SharedPreferencesUtil.saveString(getContext(), "token", null);
                SharedPreferencesUtil.saveString(getContext(), "expireTime", "");
                reSetLogoutInfo();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 counts as a login; any other code, such as RESULT_CANCELED (0),
        // leaves the current display and stored values unchanged.
        if (resultCode == 200) {
            userName = SharedPreferencesUtil.getString(getContext(), "hua_user");
            vipStr = SharedPreferencesUtil.getString(getContext(), "vip");
            txtviptime = SharedPreferencesUtil.getString(getContext(), "expireTime");
            reSetLoginInfo();
        }
    }

    public void init() {
        showUser();
    }

    /**
     * 显示用户信息登陆
     */
    private void showUser() {
        // Depends on the application-wide user from getUser_2: null hides mbtnLogout and shows the
        // to-login text, otherwise the button is made visible.
        User user = CniaoApplication.getInstance().getUser_2();
        if (user == null) {
            mbtnLogout.setVisibility(View.GONE);
            mtxt_username.setText(R.string.to_login);
        } else {
            mbtnLogout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 打开微信应用
     */
    private void getWechatApi() {
        // Builds an explicit launcher intent for a fixed package and activity;
        // FLAG_ACTIVITY_NEW_TASK starts it in its own task, and the ActivityNotFoundException
        // raised when that app is absent becomes a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getContext(), "检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    class MyHandler extends Handler {
        WeakReference<MineFragment> weak_fragment;

        public MyHandler(MineFragment fragment) {
            weak_fragment = new WeakReference<MineFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MineFragment fragment = weak_fragment.get();
            // Skips the message if the fragment was collected or detached, since the clipboard and
            // toasts need its activity.
            if (fragment != null && fragment.isAdded()) {
                switch (msg.what) {
                    case INIT_SUCCESS:
                        // The string goes onto the clipboard before getWechatApi leaves the app,
                        // so it can be pasted once the other app opens.
                        ClipboardManager cm = (ClipboardManager)
                                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("微信", weixin);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(getActivity().getApplicationContext(), "复制微信号成功！", Toast.LENGTH_LONG).show();
                        getWechatApi();
                        break;
                    case INIT_FAILED:
                        Toast.makeText(getActivity().getApplicationContext(), "获取数据失败，请联系管理员！", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }
}

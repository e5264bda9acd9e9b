/*
 * Keeps a static reference to the running Application, set in onCreate, so getInstance returns
 * null before that.
 */
package brivetec.huashujia.www.net.util;

import android.app.Application;
import android.text.TextUtils;

import brivetec.huashujia.www.net.news.bean.User;

public class CniaoApplication extends Application {

    private static CniaoApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static CniaoApplication getInstance() {
        return mInstance;
    }

    // 登录时保存的用户，未登录返回 null
    public User getUser_2() {
        // An empty token means signed out; otherwise the token is paired with the saved
        // expireTime, which is empty if never stored.
        String token = TokenUtil.getAppToken(this);
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return new User(token, SharedPreferencesUtil.getString(this, "expireTime"));
    }
}

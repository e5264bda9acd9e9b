/*
 * Builds query-string pieces from saved login data; sep is the leading separator, so
 * getNextPage("&", 2) gives &page=2&pageSize=10. The token and phone come from the preferences
 * keys token and hua_user.
 */
package brivetec.huashujia.www.net.util;

import android.content.Context;

public class TokenUtil {

    public static String getMethodAddToken(Context context, String sep) {
        return sep + "token=" + getAppToken(context);
    }

    public static String getNextPage(String sep, int page) {
        return sep + "page=" + page + "&pageSize=" + Constant.PAGE_SIZE;
    }

    public static String getAppToken(Context context) {
        return SharedPreferencesUtil.getString(context, "token");
    }

    public static String getAppPhone(Context context) {
        return SharedPreferencesUtil.getString(context, "hua_user");
    }
}

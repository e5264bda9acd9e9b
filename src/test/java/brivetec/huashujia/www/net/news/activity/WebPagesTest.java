/*
 * Checks three WebView screens through ShadowWebView: the HTML ImageShowActivity builds from a
 * picture post, the VIP page's URL, JavaScript bridge, link handling and double-back exit, and
 * back navigation inside the second VIP page. Only the image test starts StandInServer; the others
 * assert only on what the shadow records as loaded.
 */
package brivetec.huashujia.www.net.news.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.Wait;
import brivetec.huashujia.www.net.util.Constant;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void imagePostShowsTitleAndEveryImage() throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class);
        intent.putExtra("bigId", "p1").putExtra("title", "成交话术图解");
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        // The HTML is handed to loadDataWithBaseURL after the server's reply arrives, so the test
        // waits until the shadow has recorded that call.
        Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<strong>成交话术图解</strong>"));
        assertTrue(html.contains("<img src='http://www.picture-news.example/upload/p1-1.png'/>"));
        assertTrue(html.contains("<img src='http://www.picture-news.example/upload/p1-2.png'/>"));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    // JS 桥与 800ms 内两次返回退出
    @Test
    public void vipPageLoadsWithPhoneAnswersItsBridgeAndClosesOnDoubleBack() throws Exception {
        // Phone and token are saved before the activity is created, since the URL asserted below
        // must already end in the saved phone.
        SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "hua_user", "13800000000");
        SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "token", "t-1");
        VipWebViewActivity activity = Robolectric.setupActivity(VipWebViewActivity.class);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(Constant.APP_TO_VIP_LIST + "13800000000", shadowOf(web).getLastLoadedUrl());
        // The object registered under tokenUtil is the activity itself, so its bridge methods are
        // called on it directly.
        VipWebViewActivity bridge = (VipWebViewActivity) shadowOf(web).getJavascriptInterface("tokenUtil");
        assertEquals("t-1", bridge.getToken());
        assertEquals("13800000000", bridge.getUser_2());
        // deCodeString must turn Base64 back into UTF-8 text, checked here with a JSON array
        // holding Chinese text.
        String encoded = Base64.getEncoder().encodeToString("[{\"title\":\"至尊会员\"}]".getBytes(StandardCharsets.UTF_8));
        assertEquals("[{\"title\":\"至尊会员\"}]", bridge.deCodeString(encoded));
        // 本站链接在页内打开，别的网站不进带 tokenUtil 的 WebView
        WebViewClient client = shadowOf(web).getWebViewClient();
        String own = "http://www.picture-news.example/resources/html/app/vipDetail.html";
        client.shouldOverrideUrlLoading(web, own);
        client.shouldOverrideUrlLoading(web, "http://www.other.example/page.html");
        // Loading the own-site page and then the other-site link leaves the own-site URL as the
        // last one loaded, so only the first reached the WebView.
        assertEquals(own, shadowOf(web).getLastLoadedUrl());

        activity.onBackPressed();
        // Trace: press one at 0 ms, press two at about 900 ms, past the 800 ms window, so it only
        // opens a new window; press three follows at once inside it and finishes.
        Thread.sleep(900);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vip2PageLoadsAndBackGoesBackInIt() {
        Vip1ContentActivity activity = Robolectric.setupActivity(Vip1ContentActivity.class);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://www.picture-news.example/resources/html/app/vip2Main.html", shadowOf(web).getLastLoadedUrl());
        // With canGoBack true, back must call goBack once and keep the activity; with false it
        // falls through to finishing.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

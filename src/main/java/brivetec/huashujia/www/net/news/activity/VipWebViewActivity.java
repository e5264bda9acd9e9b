/*
 * Opens the member list page for the signed-in phone in a WebView and lets that page read the
 * stored token and phone and decode strings through the annotated methods, which the WebView
 * exposes to page scripts under the name tokenUtil. Links to the same host stay in the WebView;
 * others go to an outside app.
 */
package brivetec.huashujia.www.net.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.fragment.BackHandlerHelper;
import brivetec.huashujia.www.net.util.Constant;
import brivetec.huashujia.www.net.util.DecodeUtil;
import brivetec.huashujia.www.net.util.TokenUtil;

public class VipWebViewActivity extends AppCompatActivity {

    WebView mWebView;
    long lastbacktime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_web_view);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(Constant.APP_TO_VIP_LIST + TokenUtil.getAppPhone(VipWebViewActivity.this));
        mWebView.setWebViewClient(new MyWebViewClient());

        // Only methods marked @JavascriptInterface can be called from the page on current Android
        // versions.
        mWebView.addJavascriptInterface(VipWebViewActivity.this, "tokenUtil");

    }

    @Override
    public void onBackPressed() {

        BackHandlerHelper.handleBackPress(this);
        // 800ms 内连按两次返回键退出
        long now = System.currentTimeMillis();
        // lastbacktime starts at 0, so the first press never finishes; presses at 1000 ms and 1500
        // ms differ by 500 and close the screen, while 1000 ms and 2000 ms do not.
        if (now - lastbacktime < 800) {
            finish();
        }
        lastbacktime = now;
    }


    @JavascriptInterface
    public String getToken() {
        return TokenUtil.getAppToken(this);
    }

    @JavascriptInterface
    public String getUser_2() {
        return TokenUtil.getAppPhone(this);
    }

    @JavascriptInterface
    public String deCodeString(String msg) {
        return DecodeUtil.deCodeMsg2(msg);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 只有本站页面在带 tokenUtil 的 WebView 里打开，其他网址交给浏览器
            if (Uri.parse(Constant.APP_TO_VIP_LIST).getHost().equals(Uri.parse(url).getHost())) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Checking for a handling app first avoids starting an intent nothing can open;
                // such links are then ignored.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            return true;
        }
    }
}

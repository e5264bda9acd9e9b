/*
 * Shows a fixed member page from the site in a full-screen WebView with JavaScript on, keeping
 * every clicked link inside the WebView and using its history for the back key.
 */
package brivetec.huashujia.www.net.news.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivetec.huashujia.www.net.R;

public class Vip1ContentActivity extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip1_content);

        mWebView = (WebView) findViewById(R.id.webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("http://www.picture-news.example" + "/resources/html/app/vip2Main.html");
        mWebView.setWebViewClient(new MyWebViewClient());
        setContentView(mWebView);

    }

    @Override
    public void onBackPressed() {

        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            // Returning true after loading the URL itself keeps navigation in this WebView instead
            // of handing it to another app.
            return true;
        }
    }
}

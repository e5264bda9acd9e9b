/*
 * Shows a picture article as one scrolling HTML page: onCreate reads the article id and title from
 * the launching intent and requests the image detail, the response callback decodes the payload
 * into imgList and signals MyHandler, and the handler then calls initWebView to build and load the
 * page. imgList is the state shared between the network callback and the page builder, so
 * initWebView must only run after INIT_SUCCESS has been sent. A failed request only shows a toast
 * and leaves the WebView empty.
 */
package brivetec.huashujia.www.net.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.adapter.ImageListAdapter;
import brivetec.huashujia.www.net.news.bean.MsgStr;
import brivetec.huashujia.www.net.news.bean.PImage;
import brivetec.huashujia.www.net.util.DecodeUtil;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

public class ImageShowActivity extends Activity {

    WebView mWebView;
    ImageListAdapter adapter;
    private static final int INIT_SUCCESS = 0;
    private static final int INIT_FAILED = 1;
    /**
     * Created in onCreate on the UI thread, so its messages are handled there; it is the bridge
     * that moves work from the network callback onto the UI thread.
     */
    MyHandler myHandler;

    ArrayList<PImage> imgList = new ArrayList<>();
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);

        Intent intent = getIntent();
        String bigId = intent.getStringExtra("bigId");
        title = intent.getStringExtra("title");

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);


        ImageView button = (ImageView) findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        myHandler = new MyHandler(this);
        HttpUtil util = HttpUtil.getInstance();
        util.getData("http://www.picture-news.example/pcontent/getImageDetail?id=" + bigId, new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                myHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String msg) {

                DecodeUtil decodeUtil = new DecodeUtil();
                // 解析字符串
                MsgStr msgstr = JsonUtil.parseJson(msg, MsgStr.class);
                String listData = msgstr.getData();

                String deCodeMsg = decodeUtil.deCodeMsg(listData);
                Gson gson = new Gson();
                // Gson is given the raw ArrayList type, so each element is a generic map of the
                // JSON fields rather than a PImage; initWebView converts them later.
                imgList = gson.fromJson(deCodeMsg, ArrayList.class);

                myHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        });

    }

    public void initWebView() {

        String contentStr = "<p style='text-align: center;'><span style='font-size:18px;'><strong>" + title + "</strong></span></p>";

        for (int i = 0; i < imgList.size(); i++) {

            try {

                Log.e("image", "" + String.valueOf(imgList.get(i)));
                Gson gson = new Gson();
                // Round-trips the generic element through JSON to get a typed PImage; an element
                // that fails to convert is logged and skipped by the catch, so the page still
                // shows the other images.
                PImage pImage = JsonUtil.parseJson(gson.toJson(imgList.get(i)), PImage.class);

                String imgPath = "<img src='" + "http://www.picture-news.example" + pImage.getImgUrl() + "'/>";
                contentStr += imgPath;

            } catch (Exception e) {
                Log.e("解析json错误", e.getMessage());
                e.printStackTrace();
            }
        }

        // The img rule stretches every picture to the full page width, and the body is the title
        // paragraph followed by the images in list order.
        String content = "<html><head><style>img{width:100%}</style>" +
                "<script type='text/javascript'>function show(){" +
                "window.demo.javaShow()" +
                "} " +
                "</script>" +
                "</head>" +
                "<body>" + contentStr + "</body></html>";
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    class MyHandler extends Handler {

        WeakReference<ImageShowActivity> active;

        public MyHandler(ImageShowActivity active) {
            this.active = new WeakReference<ImageShowActivity>(active);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped and nothing is
            // shown.
            ImageShowActivity activity = this.active.get();
            if (activity != null) {
                switch (msg.what) {
                    case INIT_SUCCESS:
                        initWebView();
                        break;
                    case INIT_FAILED:
                        ToastUtils.show(activity, "获取数据失败，请联系管理员！");
                        break;
                }
            }
        }
    }
}

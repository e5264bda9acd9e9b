/*
 * Runs the splash screen. On creation it refreshes the cached startup-ad data when that data is
 * missing or expired, and asks the server for the latest version. A weakly held handler turns the
 * version result into either an update dialog or a delayed move to the main activity, and it
 * ignores messages once the activity is finishing. Accepting the update downloads a package to
 * external storage, checks that its package name and signatures match this app, launches the
 * installer, and goes to the main activity when the installer returns. Ad data is cached in shared
 * preferences, and a service is started to fetch its images.
 */
package brivetec.huashujia.www.net.splash.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import brivetec.huashujia.www.net.MainActivity;
import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.service.DowloadImageService;
import brivetec.huashujia.www.net.splash.TimeView;
import brivetec.huashujia.www.net.splash.bean.Ads;
import brivetec.huashujia.www.net.splash.bean.PVersion;
import brivetec.huashujia.www.net.util.DownloadUtil;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

public class SplashActivity extends Activity {

    /**
     * Handler message codes; MUST_UPDATE also serves as the request code for the installer
     * activity.
     */
    static  final int MUST_UPDATE =0;
    static final int ENTER_HOME =1;
    /**
     * Shared-preference keys for the raw ad JSON, the time in milliseconds of the last successful
     * fetch, and the cache lifetime in minutes taken from the response.
     */
    static final String JSON_CACHE = "ads_Json";
    static final String JSON_CACHE_LAST_SUCCESS = "ads_Json_last";
    static final String JSON_CACHE_TIME_OUT = "ads_Json_time_out";

    static final String LAST_IMAGE_INDEX = "img_index";

    MyHandler mHandler;
    PVersion mVersion;

    TextView loading_text;

    ImageView ads_img;

    TimeView time;

    int total;

    int length = 2000;
    int space = 250;
    int now = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题 在setContentview之前执行
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.actvity_splash);
        loading_text = (TextView) findViewById(R.id.loading_text);

        time = (TimeView) findViewById(R.id.time_down);

        // The handler must exist before getVersion runs, because its callbacks and its exception
        // path post to mHandler.
        initView();
        getAds();
        getVersion();

    }


    /**
     * Posted with a 3000 ms delay on ENTER_HOME and run directly after a failed download; removed
     * on back press so the main screen does not open after the user leaves.
     */
    Runnable NoPhotoGotoMain = new Runnable() {
        @Override
        public void run() {
            gotoMain();
        }
    };


    Runnable refreshRing =  new Runnable() {
        @Override
        public void run() {
            Message message = mHandler.obtainMessage(MUST_UPDATE);
            message.arg1 = now;
            mHandler.sendMessage(message);
            mHandler.postDelayed(this,space);
            now++;
        }
    };


    /**
     * Finishing the splash means back from the main activity does not return here.
     */
    public void gotoMain(){
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this,MainActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    public void initView(){
        mHandler = new MyHandler(this);

     }

    /**
     * A plain new Message has what 0, which equals MUST_UPDATE, so this reopens the update dialog;
     * taps are ignored until the version response has arrived.
     */
    public void click(View view){
        // 版本信息返回之前不能弹升级对话框
        if (mVersion != null) {
            mHandler.sendMessage(new Message());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels pending posts so a delayed move to the main activity does not fire after the
        // user backs out.
        mHandler.removeCallbacks(refreshRing);
        mHandler.removeCallbacks(NoPhotoGotoMain);

    }


    //获取版本号
    public void getVersion(){
        try {
            PackageInfo pgInfo = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The local version code compared with the server's. For example, server 5 and local 3
            // gives 5 > 3, so the update dialog is shown, while equal codes go home.
            final int versionCode = pgInfo.versionCode;

            HttpUtil httpUtil = HttpUtil.getInstance();
            httpUtil.getData("http://www.site.example/pversion/getVersionInfo", new HttpResponse<PVersion>(PVersion.class) {
                @Override
                public void onError(String msg) {
                      //错误直接跳转过去
                    mHandler.sendEmptyMessage(ENTER_HOME);
                }

                @Override
                public void onSuccess(PVersion version) {
                    mVersion = version;
                    Log.e("bane",mVersion.getVersionCode()+": "+versionCode+": "+(mVersion.getVersionCode()>versionCode));
                    if(mVersion.getVersionCode()>versionCode){
                 //如果服务器版本 大于本地版本，更新
                        mHandler.sendEmptyMessage(MUST_UPDATE);
                    }else{
                        //没有跟新版本
                        mHandler.sendEmptyMessage(ENTER_HOME);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure reading the local package info skips the version check and goes home,
            // just as a network error does.
            mHandler.sendEmptyMessage(ENTER_HOME);
        }
    }

    public int getVersionCode(){
        PackageManager pm = getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pgInfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pgInfo.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }


    //获取广告数据
    public void getAds(){
       // An empty or absent cache always triggers a fetch; otherwise the fetch happens only after
       // the stored lifetime has passed.
       String cache =  SharedPreferencesUtil.getString(SplashActivity.this,JSON_CACHE);

        //cache为空就从网络访问
        if(TextUtils.isEmpty(cache)){
            httpRequest();

        }else{
           // 有缓存并判断缓存是否过期
            int time_Out = SharedPreferencesUtil.getInt(this,JSON_CACHE_TIME_OUT);
            long now = System.currentTimeMillis();
            long last = SharedPreferencesUtil.getLong(SplashActivity.this,JSON_CACHE_LAST_SUCCESS);
            // The lifetime is stored in minutes. For example, a value of 5 gives 5 * 60 * 1000 =
            // 300000 ms, so a cache saved 400000 ms ago is fetched again and one saved 200000 ms
            // ago is kept.
            if(now - last > time_Out * 60* 1000){
                //缓存过期
                httpRequest();
            }

        }

    }

    //显示升级对话框
    protected void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("版本更新");
        builder.setMessage(mVersion.getVersionDes());
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Makes the countdown view visible while the download runs.
                time.setVisibility(View.VISIBLE);
                downloadApk();
            }
        });

        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoMain();
            }
        });

        // Dismissing the dialog without choosing works the same as postponing the update.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                gotoMain();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    //下载新的安装包
    public void downloadApk(){

        // Downloading needs mounted external storage; without it the user is told and sent to the
        // main activity.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DownloadUtil.get().download(mVersion.getDownloadUrl(), "downapk", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    // Only a package that passes the signature check is installed; any other file
                    // is deleted and handled as a failed download.
                    if (isSignedLikeThisApp(file)) {
                        installApk(file);
                    } else {
                        file.delete();
                        onDownloadFailed();
                    }
                }

                @Override
                public void onDownloading(final int progress) {
                    // Progress callbacks are moved onto the UI thread before they touch the text
                    // view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_text.setText("已下载"+progress+"%"+",请稍后....");
                        }
                    });
                }

                @Override
                public void onDownloadFailed() {
                      ToastUtils.show(SplashActivity.this,"下载失败");
                      runOnUiThread(NoPhotoGotoMain);

                }
            });
        } else {
            ToastUtils.show(SplashActivity.this,"下载失败");
            gotoMain();
        }
    }


    //安装包必须与当前应用包名一致且签名相同
    private boolean isSignedLikeThisApp(File file) {
        // Returns false for an unreadable archive, a missing or empty signature set, or any
        // exception. Otherwise it requires the archive's package name to equal this app's and its
        // signature array to equal the installed one element by element, in order.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    public void installApk(File file){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Started for a result so that onActivityResult can move on to the main activity once the
        // installer returns.
        startActivityForResult(intent,MUST_UPDATE);
        Log.e("anzhuangcheng","安装成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes to the main activity whatever the request or result code, whether or not the
        // install went through.
        gotoMain();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void httpRequest(){
        HttpUtil util = HttpUtil.getInstance();
        // Errors are only logged, so a failed ad fetch never holds up the splash flow.
        util.getData("http://g1.163.com/madr?app=YOUR_APP_ID&platform=android&category=STARTUP&location=1&timestamp=1462779408364&uid=YOUR_UID",
                new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
            Log.i("it520","error msg" + msg);
            }

            @Override
            public void onSuccess(String json) {
                Ads ads =  JsonUtil.parseJson(json,Ads.class);
                // Only responses that parse are cached. The raw JSON, the next_req value as the
                // lifetime in minutes, and the current time are saved together so getAds can judge
                // expiry on the next launch.
                if(ads != null){
                    Log.i("it520",ads.toString());
                    SharedPreferencesUtil.saveString(SplashActivity.this,JSON_CACHE,json);
                  SharedPreferencesUtil.saveInt(SplashActivity.this,JSON_CACHE_TIME_OUT,ads.getNext_req());
                    SharedPreferencesUtil.saveLong(SplashActivity.this,JSON_CACHE_LAST_SUCCESS,System.currentTimeMillis());
                    //保存上一次访问的json数据，和当前的时间 判断缓存 过期

                    //开启服务 下载图片
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this,DowloadImageService.class);
                    intent.putExtra("ads",ads);
                    // Image downloading is handed to a service, which receives the parsed Ads
                    // object as the ads extra.
                    startService(intent);
                }
            }
        });

    }

    class MyHandler extends Handler{
        WeakReference<SplashActivity> activity;

        public MyHandler(SplashActivity act){
            activity = new WeakReference<SplashActivity>(act);

        }

        @Override
        public void handleMessage(Message msg) {


            SplashActivity act = activity.get();
            // Messages that arrive after the activity is collected or finishing are dropped, so no
            // dialog or delayed navigation starts for a dead screen.
            if(act != null && !act.isFinishing()){
                switch (msg.what){
                    case MUST_UPDATE:
                        showUpdateDialog();
                        break;
                    case ENTER_HOME:
                      // Home is reached after a 3000 ms pause rather than at once.
                      mHandler.postDelayed(NoPhotoGotoMain,3000);
                        break;
                }
            }
        }
    }


}

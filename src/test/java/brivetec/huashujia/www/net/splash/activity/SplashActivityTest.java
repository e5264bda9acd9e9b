/*
 * Tests SplashActivity against StandInServer: the three-second delayed jump to MainActivity,
 * leaving early with back, the update dialog for a higher versionCode, the signature check on a
 * downloaded APK, and fetching, caching and saving ad images. Tests edit server.data before
 * creating the activity, since its version and ad requests go out while it starts. Time is moved
 * by idling the main looper, and the image service is run by hand from the intent the activity
 * started.
 */
package brivetec.huashujia.www.net.splash.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import brivetec.huashujia.www.net.MainActivity;
import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.Wait;
import brivetec.huashujia.www.net.service.DowloadImageService;
import brivetec.huashujia.www.net.splash.XiaoQian;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Kept from setUp so a test can edit the freshly reloaded data; start reloads it for every
     * test, so such edits end with the test.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    // 没有新版本：3 秒后进入主界面
    @Test
    public void withNoNewerVersionOpensMainAfterThreeSeconds() throws Exception {
        assertOpensMainAfterThreeSeconds(Robolectric.setupActivity(SplashActivity.class));
        // 等待中按返回离开，之后不再打开主界面
        SplashActivity left = Robolectric.setupActivity(SplashActivity.class);
        // Back is pressed while NoPhotoGotoMain is still queued; three seconds of looper time
        // later nothing may have been started, so leaving must drop that callback.
        Wait.until(() -> left.mHandler.hasCallbacks(left.NoPhotoGotoMain));
        left.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void serverUnreachableStillOpensMain() throws Exception {
        Wait.serverDown();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.click(null); // 没有版本信息时点击不弹升级对话框
        assertOpensMainAfterThreeSeconds(splash);
    }

    private void assertOpensMainAfterThreeSeconds(SplashActivity splash) throws Exception {
        // Once the jump is queued, looper time is advanced: at 2990 ms nothing has started, and 10
        // ms more, 3000 in all, must start MainActivity and finish the splash.
        Wait.until(() -> splash.mHandler.hasCallbacks(splash.NoPhotoGotoMain));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2990));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionAsksAndLaterOpensMain() throws Exception {
        // versionCode 2 in the served version info is what makes the activity offer an update in
        // this test.
        server.data.getAsJsonObject("version").addProperty("versionCode", 2);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = updateDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        // The negative button skips the update, and idling runs the posted work that opens
        // MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // 下载的安装包签名与应用不同则删除，相同则交给安装程序
    @Test
    public void downloadKeepsOnlyAnApkSignedLikeTheApp() throws Exception {
        server.data.getAsJsonObject("version").addProperty("versionCode", 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        PackageManager pm = splash.getPackageManager();
        // The app's signature and the downloaded archive's are set through the package manager
        // shadow: different values in the first round, equal values in the second.
        shadowOf(pm).getInternalMutablePackageInfo(splash.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        File apk = new File(Environment.getExternalStorageDirectory(), "downapk/huashujia.apk");
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive(splash.getPackageName(), "0c0d"));

        // A mismatched signature after a full download must delete the APK, show the
        // download-failed toast and still go on to MainActivity.
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已下载100%,请稍后....", ((TextView) splash.findViewById(R.id.loading_text)).getText().toString());
        assertFalse(apk.exists());
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive(splash.getPackageName(), "0a0b"));
        // downloadApk is called directly rather than through the dialog, and now that signatures
        // match it must start an install intent of the APK MIME type and keep the file.
        splash.downloadApk();
        Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(apk.exists());
    }

    /**
     * Builds the PackageInfo the shadow returns for the APK path; only package name and signatures
     * are filled in, and the tests vary just the signature.
     */
    private static PackageInfo archive(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    /**
     * The title check stops a test from acting on any dialog other than the version-update one.
     */
    private static AlertDialog updateDialog() throws Exception {
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    // 没有缓存：请求广告并缓存，服务下载图片
    @Test
    public void withNoCacheFetchesAdsAndSavesTheirImages() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With empty preferences the ads are requested; a started service shows the reply was
        // handled, after which the timeout and the JSON naming ad1.png are checked.
        Wait.until(() -> shadowOf(splash).peekNextStartedService() != null);
        assertEquals(30, SharedPreferencesUtil.getInt(splash, SplashActivity.JSON_CACHE_TIME_OUT));
        assertTrue(SharedPreferencesUtil.getString(splash, SplashActivity.JSON_CACHE).contains("ad1.png"));
        Intent intent = shadowOf(splash).getNextStartedService();
        File image = new File(splash.getFilesDir(), "ad1.png");
        // The started service is not run by itself, so it is built from the captured intent and
        // given a start command; the saved file must equal the bytes the server serves for
        // /ads/ad1.png.
        Robolectric.buildIntentService(DowloadImageService.class, intent).create().startCommand(0, 1);
        Wait.until(image::exists);
        assertArrayEquals(Base64.getDecoder().decode(server.data.getAsJsonObject("files").get("/ads/ad1.png").getAsString()),
                Files.readAllBytes(image.toPath()));
    }

    // 缓存过期重新请求，未过期不请求
    @Test
    public void adsCacheIsFetchedAgainOnlyWhenExpired() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.saveString(app, SplashActivity.JSON_CACHE, "{}");
        SharedPreferencesUtil.saveInt(app, SplashActivity.JSON_CACHE_TIME_OUT, 30);
        // A last success 29 minutes ago with a timeout of 30 must count as fresh, and 31 minutes
        // ago below must count as expired, so the timeout is read in minutes.
        SharedPreferencesUtil.saveLong(app, SplashActivity.JSON_CACHE_LAST_SUCCESS, System.currentTimeMillis() - 29 * 60 * 1000);
        SplashActivity fresh = Robolectric.setupActivity(SplashActivity.class);
        Wait.until(() -> fresh.mHandler.hasCallbacks(fresh.NoPhotoGotoMain));
        // The 300 ms sleep gives a fetch that should not happen time to show before asserting that
        // no service started and the cached JSON is unchanged.
        Thread.sleep(300);
        assertNull(shadowOf(fresh).peekNextStartedService());
        assertEquals("{}", SharedPreferencesUtil.getString(app, SplashActivity.JSON_CACHE));

        SharedPreferencesUtil.saveLong(app, SplashActivity.JSON_CACHE_LAST_SUCCESS, System.currentTimeMillis() - 31 * 60 * 1000);
        SplashActivity expired = Robolectric.setupActivity(SplashActivity.class);
        Wait.until(() -> shadowOf(expired).peekNextStartedService() != null);
        assertTrue(SharedPreferencesUtil.getString(app, SplashActivity.JSON_CACHE).contains("ad1.png"));
    }

    @Test
    public void xiaoQianCallsEndAfterHisLaps() {
        String[] said = new String[1];
        // run must hand the end string to the callback before returning, since the assertion
        // follows with no wait.
        new XiaoQian().run(end -> said[0] = end);
        assertEquals("老师我跑完了", said[0]);
    }
}

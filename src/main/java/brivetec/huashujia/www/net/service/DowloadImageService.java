/*
 * Downloads every image URL in an Ads extra into the app's files directory, on the IntentService
 * worker thread, one intent at a time.
 */
package brivetec.huashujia.www.net.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import brivetec.huashujia.www.net.splash.bean.Ads;

/**
 * 下载启动页广告图片到应用目录，已下载的跳过
 */
public class DowloadImageService extends IntentService {

    public DowloadImageService() {
        super("DowloadImageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Ads ads = (Ads) intent.getSerializableExtra("ads");
        for (Ads.Ad ad : ads.getAds()) {
            for (String url : ad.getRes_url()) {
                // The text after the last '/' is the file name, so URLs ending alike share one
                // file and only the first is fetched.
                File file = new File(getFilesDir(), url.substring(url.lastIndexOf("/") + 1));
                if (file.exists()) {
                    continue;
                }
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, file.toPath());
                } catch (IOException e) {
                    // Removes a partly written file so that the exists check does not skip it next
                    // time.
                    file.delete();
                    Log.e("it520", "download image failed " + url, e);
                }
            }
        }
    }
}

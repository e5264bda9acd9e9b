/*
 * Downloads one URL asynchronously through a single shared OkHttpClient and streams the body to a
 * file named after the URL's last path segment, inside saveDir under external storage. The
 * listener gets progress percentages while bytes arrive, then success or failure, all on OkHttp's
 * background thread.
 */
package brivetec.huashujia.www.net.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载，保存到外部存储的 saveDir 目录，回调在子线程执行
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                // A URL ending in /img/a.jpg is saved as a.jpg in dir, replacing any file of that
                // name.
                File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
                byte[] buf = new byte[2048];
                // Created before the stream opens, since FileOutputStream fails if the directory
                // is missing.
                dir.mkdirs();
                try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
                    long total = response.body().contentLength();
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // 没有长度（分块传输）时不报进度
                        if (total > 0) {
                            // Computed in long, so large files don't overflow; 1024 of 4096 bytes
                            // reports 25.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    // The partial file is removed before failure is reported.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        // 下载进度，百分比
        void onDownloading(int progress);

        void onDownloadFailed();
    }
}

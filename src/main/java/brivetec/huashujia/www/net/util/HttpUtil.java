/*
 * Sends GET or form POST requests through one shared OkHttpClient and routes the outcome to an
 * HttpResponse. request enqueues the call; a transport failure or non-2xx status goes to onError,
 * and a 2xx body is handed over as the raw string when clazz is String, or parsed through
 * JsonUtil.parseJson otherwise.
 */
package brivetec.huashujia.www.net.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步网络请求，结果通过 HttpResponse 在子线程回调
 */
public class HttpUtil {

    private static HttpUtil mInstance;
    private OkHttpClient mClient = new OkHttpClient();

    public static synchronized HttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    // GET 请求
    public <T> void getData(String url, HttpResponse<T> httpResponse) {
        request(new Request.Builder().url(url).build(), httpResponse);
    }

    // 表单 POST 请求
    public <T> void postData(String url, HttpResponse<T> httpResponse, Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is sent as its String.valueOf text, so a null value becomes the text
            // null; parameters keep the map's iteration order.
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        request(new Request.Builder().url(url).post(body.build()).build(), httpResponse);
    }

    private <T> void request(Request request, final HttpResponse<T> httpResponse) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e.getMessage() can be null.
                httpResponse.onError(e.getMessage());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // The error text joins code and reason, for example 404 Not Found.
                    httpResponse.onError(response.code() + " " + response.message());
                    return;
                }
                String body = response.body().string();
                T result;
                try {
                    // A RuntimeException from parsing goes to onError instead of onSuccess.
                    result = httpResponse.clazz == String.class ? (T) body : JsonUtil.parseJson(body, httpResponse.clazz);
                } catch (RuntimeException e) {
                    httpResponse.onError(e.getMessage());
                    return;
                }
                httpResponse.onSuccess(result);
            }
        });
    }
}

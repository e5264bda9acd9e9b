/*
 * Callback target for HttpUtil; clazz decides whether the raw body or a parsed object is
 * delivered.
 */
package brivetec.huashujia.www.net.util;

/**
 * 网络请求回调：String 类型拿到原始响应，其它类型由 Gson 解析后返回
 * 回调在子线程执行
 */
public abstract class HttpResponse<T> {

    Class<T> clazz;

    public HttpResponse(Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract void onError(String msg);

    public abstract void onSuccess(T t);
}

/*
 * Same shape as Msg, but data is left as any Object, for responses whose payload is not a list.
 */
package brivetec.huashujia.www.net.news.bean;

public class MsgNoData {

    private int result;

    private String message;

    private Object data;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}

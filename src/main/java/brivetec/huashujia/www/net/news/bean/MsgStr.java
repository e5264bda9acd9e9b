/*
 * Holds a numeric code and a string payload, which only reflective parsing sets.
 */
package brivetec.huashujia.www.net.news.bean;

/**
 * data 为 Base64 编码的字符串
 */
public class MsgStr {

    private int code;

    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}

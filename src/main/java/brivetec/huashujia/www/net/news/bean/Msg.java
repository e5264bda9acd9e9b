/*
 * Response holder of a result code, a message and a list payload; nothing assigns its fields, so
 * only reflective parsing fills them.
 */
package brivetec.huashujia.www.net.news.bean;

import java.util.ArrayList;

public class Msg {

    private int result;

    private String message;

    private ArrayList data;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList getData() {
        return data;
    }
}

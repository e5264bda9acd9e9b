package brivetec.huashujia.www.net.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 服务器返回的 data 为 UTF-8 JSON 的 Base64 编码
 */
public class DecodeUtil {

    public String deCodeMsg(String msg) {
        return deCodeMsg2(msg);
    }

    public static String deCodeMsg2(String msg) {
        // Base64.decode throws IllegalArgumentException on malformed input. The decoded bytes are
        // read as UTF-8.
        return new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}

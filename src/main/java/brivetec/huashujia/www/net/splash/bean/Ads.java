/*
 * Serializable ad list with a refresh interval, so it can travel as an Intent extra, which is how
 * DowloadImageService reads it.
 */
package brivetec.huashujia.www.net.splash.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 启动页广告，next_req 为缓存有效时间（分钟）
 */
public class Ads implements Serializable {

    private int next_req;

    private ArrayList<Ad> ads;

    public int getNext_req() {
        return next_req;
    }

    public ArrayList<Ad> getAds() {
        return ads;
    }

    @Override
    public String toString() {
        return "Ads{next_req=" + next_req + ", ads=" + ads + "}";
    }

    /**
     * Must also be Serializable: serializing the outer list writes each Ad, and a non-serializable
     * element would throw NotSerializableException.
     */
    public static class Ad implements Serializable {

        // 广告图片地址
        private ArrayList<String> res_url;

        public ArrayList<String> getRes_url() {
            return res_url;
        }

        @Override
        public String toString() {
            return "Ad{res_url=" + res_url + "}";
        }
    }
}

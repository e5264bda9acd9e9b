/*
 * Holds one image URL, readable only; nothing in the class sets it.
 */
package brivetec.huashujia.www.net.news.bean;

public class PImage {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}

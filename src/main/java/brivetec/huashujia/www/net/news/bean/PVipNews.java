/*
 * Read-only holder for one news item's title, body and creation time, with the time kept as a
 * preformatted string.
 */
package brivetec.huashujia.www.net.news.bean;

public class PVipNews {

    private String title;

    private String content;

    private String createTimeStr;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }
}

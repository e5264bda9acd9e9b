/*
 * Holds a login token with its expiry string and member level; the constructor sets only token and
 * expiry, so vip stays 0 unless set reflectively.
 */
package brivetec.huashujia.www.net.news.bean;

public class User {

    private String token;

    private String expireTimeStr;

    // 0 注册会员 1 初级会员 2 高级会员 3 至尊会员
    private int vip;

    public User(String token, String expireTimeStr) {
        this.token = token;
        this.expireTimeStr = expireTimeStr;
    }

    public String getToken() {
        return token;
    }

    public String getExpireTimeStr() {
        return expireTimeStr;
    }

    public int getVip() {
        return vip;
    }
}

/*
 * Read-only version record of a numeric version code, its description and the URL to download it
 * from, filled reflectively.
 */
package brivetec.huashujia.www.net.splash.bean;

/**
 * 服务器发布的版本信息
 */
public class PVersion {

    private int versionCode;

    private String versionDes;

    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionDes() {
        return versionDes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}

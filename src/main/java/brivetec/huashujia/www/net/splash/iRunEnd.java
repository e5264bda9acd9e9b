package brivetec.huashujia.www.net.splash;

/**
 * 跑步回调接口
 */

public interface iRunEnd {

    /**
     * 只要他跑完就会触发这个方法
     */
    void end(String end);
}

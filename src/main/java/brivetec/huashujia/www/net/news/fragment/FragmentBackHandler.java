/*
 * Contract for fragments that want to handle a back press themselves.
 */
package brivetec.huashujia.www.net.news.fragment;

public interface FragmentBackHandler {
    /**
     * @return true:已处理, false：未处理
     */
    public boolean onBackPressed();
}

/*
 * Pairs one fragment with the title shown for it, the unit NewAdapter reads by position for both
 * page content and tab text.
 */
package brivetec.huashujia.www.net.news.bean;

import android.support.v4.app.Fragment;

public class FragmentInfo {

    private Fragment fragment;

    private String title;

    public FragmentInfo(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}

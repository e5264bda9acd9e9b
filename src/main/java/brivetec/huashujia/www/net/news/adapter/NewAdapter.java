/*
 * Backs a FragmentPagerAdapter with a list of FragmentInfo pairs: each position's fragment and tab
 * title come from the same list entry, and the page count is the list size.
 */
package brivetec.huashujia.www.net.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import brivetec.huashujia.www.net.news.bean.FragmentInfo;

public class NewAdapter extends FragmentPagerAdapter {

    private ArrayList<FragmentInfo> pages;

    public NewAdapter(FragmentManager fm, ArrayList<FragmentInfo> pages) {
        super(fm);
        // The list is stored as passed, not copied, so later changes to it change what the pager
        // reads.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}

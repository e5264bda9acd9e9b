/*
 * Hosts six tab fragments in one container and switches between them by showing one and hiding the
 * rest. onCreate adds each fragment under the tag "tab" plus its index, or reuses the fragment the
 * manager restored under that tag, and binds every tab button to onClick. TAB_IDS and mFragments
 * are matched by index, so both arrays must keep the same order and length.
 */
package brivetec.huashujia.www.net;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import brivetec.huashujia.www.net.news.fragment.ContentFragment;
import brivetec.huashujia.www.net.news.fragment.ImageFragment;
import brivetec.huashujia.www.net.news.fragment.MineFragment;
import brivetec.huashujia.www.net.news.fragment.PVipCategoryFragment;
import brivetec.huashujia.www.net.news.fragment.SearchFragment;
import brivetec.huashujia.www.net.news.fragment.Vip1Fragment;

/**
 * 主界面：底部六个标签按钮切换六个 Fragment
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_content, R.id.tab_image, R.id.tab_vip1,
            R.id.tab_pvip_category, R.id.tab_search, R.id.tab_mine};

    /**
     * Built with the activity; after a recreate, entries are swapped for the restored instances so
     * onClick shows and hides the fragments that are actually attached.
     */
    private Fragment[] mFragments = {new ContentFragment(), new ImageFragment(), new Vip1Fragment(),
            new PVipCategoryFragment(), new SearchFragment(), new MineFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 全部添加一次，只显示第一个；重建时沿用恢复的 Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                mFragments[i] = restored;
            } else {
                transaction.add(R.id.fl_content, mFragments[i], "tab" + i);
                if (i > 0) {
                    // Only index 0 stays visible on first launch.
                    transaction.hide(mFragments[i]);
                }
            }
            findViewById(TAB_IDS[i]).setOnClickListener(this);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // Each click rebuilds the whole visibility in one transaction: the matching tab is
            // shown and all others are hidden.
            if (TAB_IDS[i] == v.getId()) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
    }
}

/*
 * Drives ContentVipActivity under Robolectric against StandInServer. Each test opens the activity
 * with a list type and one extra, then checks list loading, paging, red search highlights,
 * search-bar validation and the expired sign-in path. Rows are read by asking the activity's
 * adapter for views, and loading is awaited through count.
 */
package brivetec.huashujia.www.net.news.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.Wait;
import brivetec.huashujia.www.net.util.Constant;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentVipActivityTest {

    @Before
    public void setUp() throws Exception {
        // start reloads the server data and clears its codes and tokens, so a sign-in or edited
        // data from an earlier test does not carry over.
        StandInServer.start();
    }

    /**
     * The tests pair type 1 with an id extra and type 0 with a text extra; setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private static ContentVipActivity open(int type, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentVipActivity.class);
        intent.putExtra("type", type).putExtra(extra, value);
        return Robolectric.buildActivity(ContentVipActivity.class, intent).setup().get();
    }

    private static int count(ContentVipActivity activity) {
        // Gives -1 while the adapter is still null, so a wait such as count == PAGE_SIZE cannot
        // pass before the first reply is bound.
        return activity.adapter == null ? -1 : activity.adapter.getCount();
    }

    @Test
    public void signedInListsByIdAndClickSwapsSummaryAndDetail() throws Exception {
        Wait.signIn(new Intent());
        ContentVipActivity activity = open(1, "id", "2017110800001098");
        Wait.until(() -> count(activity) == Constant.PAGE_SIZE);
        // A null convertView makes getView build a fresh row, and that same row is passed to
        // performItemClick, so the visibility checks look at the view the click acted on.
        View row = activity.adapter.getView(0, null, activity.mListView);
        assertEquals("开门见山", ((TextView) row.findViewById(R.id.joke_name)).getText().toString());
        activity.mListView.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.joke_content_detail).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.joke_content).getVisibility());
        activity.back_im.performClick();
        assertTrue(activity.isFinishing());
    }

    // 滑到底部加载下一页，不足一页则结束
    @Test
    public void scrollingToTheEndLoadsPagesUntilAShortOne() throws Exception {
        Wait.signIn(new Intent());
        ContentVipActivity activity = open(1, "id", "2017110800001098");
        Wait.until(() -> count(activity) == Constant.PAGE_SIZE);
        scrollToEnd(activity);
        // 13 rows after two loads means the second page held 13 minus PAGE_SIZE rows, fewer than a
        // full page, so the next scroll to the end must give the no-more-data toast.
        Wait.until(() -> count(activity) == 13);
        scrollToEnd(activity);
        assertEquals("没有更多数据了....", Wait.toast());
    }

    /**
     * Selects the last row, runs 100 ms of queued main-looper work, then calls the activity's
     * scroll listener directly with the idle state rather than relying on a real fling.
     */
    private static void scrollToEnd(ContentVipActivity activity) {
        activity.mListView.setSelection(activity.mListView.getCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onScrollStateChanged(activity.mListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void searchMarksHitsRedAndItsBarRefusesSpecialCharacters() throws Exception {
        Wait.signIn(new Intent());
        ContentVipActivity activity = open(0, "text", "客户");
        Wait.until(() -> count(activity) == Constant.PAGE_SIZE);
        TextView detail = activity.adapter.getView(0, null, activity.mListView).findViewById(R.id.joke_content_detail);
        Spanned text = (Spanned) detail.getText();
        // Only the first foreground span is checked: it must be red and cover exactly the searched
        // word.
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals("客户", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());

        for (String bad : new String[]{"%客户", "。客户", "客户,"}) {
            activity.edit_search.setText(bad);
            activity.search_bn.performClick();
            assertEquals("搜索内容不能含特殊字符！", Wait.toast());
        }
        activity.edit_search.setText("假设");
        activity.search_bn.performClick();
        Wait.until(() -> count(activity) == 1);
    }

    @Test
    public void withoutValidTokenAsksToSignInAgain() throws Exception {
        // There is no Wait.signIn here, so StandInServer knows no token for the request and
        // answers with code 201, which must surface as the sign-in-expired toast.
        ContentVipActivity activity = open(1, "id", "2017110800001098");
        Wait.until(() -> "登陆已过期，请重新登陆开启权限".equals(ShadowToast.getTextOfLatestToast()));
        // 失败的搜索之后，登录后搜索栏还能用
        activity.edit_search.setText("假设");
        activity.search_bn.performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        Wait.signIn(new Intent());
        // The click reuses the text still in edit_search from the refused search, so one row back
        // shows the same bar works once signed in.
        activity.search_bn.performClick();
        Wait.until(() -> count(activity) == 1);
    }
}

/*
 * Drives MainActivity through Robolectric against the server started before each test, with one
 * test per tab plus a rebuild case and a leave-early case. Helpers click a tab and idle the main
 * looper, find fragments by type in the activity's fragment manager, and read lists, texts and the
 * next started intent. The expected counts and texts match the data StandInServer.start() serves;
 * categoryTabsListTheirDirectories edits that data before the activity loads it.
 */
package brivetec.huashujia.www.net;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import brivetec.huashujia.www.net.news.activity.ContentVipActivity;
import brivetec.huashujia.www.net.news.activity.ImageShowActivity;
import brivetec.huashujia.www.net.news.activity.LoginActivity;
import brivetec.huashujia.www.net.news.activity.VipWebViewActivity;
import brivetec.huashujia.www.net.news.fragment.ContentFragment;
import brivetec.huashujia.www.net.news.fragment.ImageFragment;
import brivetec.huashujia.www.net.news.fragment.MineFragment;
import brivetec.huashujia.www.net.news.fragment.PVipCategoryFragment;
import brivetec.huashujia.www.net.news.fragment.SearchFragment;
import brivetec.huashujia.www.net.news.fragment.Vip1Fragment;
import brivetec.huashujia.www.net.news.news_inner.ContentDetailFragment;
import brivetec.huashujia.www.net.util.SharedPreferencesUtil;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Directory ids of the two category pages, used by page to find each ContentDetailFragment.
     */
    static final String OPENING = "2017110800001098";
    static final String CLOSING = "2017110800002001";

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @Test
    public void eachTabButtonBringsItsFragmentToTheFront() {
        // setup runs create, start and resume, so the fragments are committed before any click.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertEachTabShowsOnlyItsFragment();
        // 重建之后：恢复的 Fragment 不能与新加的叠在一起
        main = controller.recreate().get();
        assertEachTabShowsOnlyItsFragment();
    }

    private void assertEachTabShowsOnlyItsFragment() {
        int[] ids = {R.id.tab_content, R.id.tab_image, R.id.tab_vip1, R.id.tab_pvip_category, R.id.tab_search, R.id.tab_mine};
        List<Class<? extends Fragment>> types = Arrays.asList(ContentFragment.class, ImageFragment.class, Vip1Fragment.class,
                PVipCategoryFragment.class, SearchFragment.class, MineFragment.class);
        // Going from the last tab down to the first makes every click change the shown tab,
        // including the final one back to tab 0.
        for (int i = ids.length - 1; i >= 0; i--) {
            // Fragment.class matches any fragment; only the click and the idle matter here.
            tab(ids[i], Fragment.class);
            for (int j = 0; j < types.size(); j++) {
                // Only the clicked tab's fragment may be visible, checked for all six types.
                assertEquals(i == j, fragment(types.get(j)).isVisible());
            }
        }
    }

    // 服务器回复之前离开主界面，回复到达时什么也不做
    @Test
    public void leavingBeforeTheServerAnswersBreaksNothing() throws Exception {
        // Port 0 picks a free port; nothing ever accepts on this socket, so the request started by
        // the click gets no answer while the activity is torn down.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            tab(R.id.tab_mine, MineFragment.class).getView().findViewById(R.id.txt_weixin).performClick();
            // The socket closes when the block ends, after the activity is destroyed, so the
            // request fails only then.
            controller.pause().stop().destroy();
        }
        // Gives the background failure time to arrive, then runs whatever it posted to the main
        // thread.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        // A toast here would mean the callback still touched the destroyed screen.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void categoryTabsListTheirDirectories() throws Exception {
        // Renames the second category to a name holding a comma before the activity loads, so the
        // tab title must keep it whole.
        StandInServer.start().data.getAsJsonArray("categories").get(1).getAsJsonObject().addProperty("direcName", "促单, 成交");
        main = Robolectric.setupActivity(MainActivity.class);
        // page returns null until a page's fragment exists, and count then reads -1, so the wait
        // holds only once both lists are filled.
        Wait.until(() -> count(page(OPENING)) == 13 && count(page(CLOSING)) == 2);
        assertEquals(Arrays.asList("开场白", "促单, 成交"), Wait.texts(main.findViewById(R.id.smart_tab)));

        // Tapping the first row opens a dialog with the item's title and text on two lines.
        page(OPENING).performItemClick(null, 0, 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("开门见山\n开门见山的开场白", message.getText().toString());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        page(CLOSING).performItemClick(null, 1, 1);
        // Image items open ImageShowActivity with their id in bigId.
        assertOpened(ImageShowActivity.class, "bigId", "p1");
    }

    @Test
    public void categoriesServerDownShowsToast() throws Exception {
        // Set before the activity starts, so the first categories request fails.
        Wait.serverDown();
        main = Robolectric.setupActivity(MainActivity.class);
        Wait.until(() -> ShadowToast.showedToast("获取数据失败，请联系管理员！"));
        // A failed load leaves the pager with no pages.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void imageListOpensThePost() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        ListView list = list(tab(R.id.tab_image, ImageFragment.class));
        Wait.until(() -> count(list) == 2);
        // The second row opens its post, with the title passed alongside the id.
        list.performItemClick(null, 1, 1);
        assertEquals("破冰三步", assertOpened(ImageShowActivity.class, "bigId", "p2").getStringExtra("title"));
    }

    @Test
    public void vipCategoriesOpenTheirContentAndSearchChecksItsText() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        Vip1Fragment vip = tab(R.id.tab_vip1, Vip1Fragment.class);
        ListView list = list(vip);
        Wait.until(() -> count(list) == 2);
        // getView builds the row off screen so its texts can be read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("开场白", ((TextView) row.findViewById(R.id.title_name)).getText().toString());
        assertEquals("销售话术", ((TextView) row.findViewById(R.id.type_name)).getText().toString());
        list.performItemClick(null, 0, 0);
        // type is 1 when the screen is opened from a category and 0 when it is opened by search.
        assertEquals(1, assertOpened(ContentVipActivity.class, "id", OPENING).getIntExtra("type", -1));

        EditText text = vip.getView().findViewById(R.id.search_et);
        View search = vip.getView().findViewById(R.id.search_bt);
        search.performClick();
        assertEquals("搜索内容不能为空！", Wait.toast());
        // Both a lone special character and one inside text are refused.
        for (String bad : new String[]{"%", "开*场"}) {
            text.setText(bad);
            search.performClick();
            assertEquals("搜索内容不能含特殊字符！", Wait.toast());
        }
        text.setText("开场");
        search.performClick();
        // A valid search opens the same screen with the text instead of an id.
        assertEquals(0, assertOpened(ContentVipActivity.class, "text", "开场").getIntExtra("type", -1));
    }

    @Test
    public void vipCategoryGridOpensTheChild() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        ListView list = list(tab(R.id.tab_pvip_category, PVipCategoryFragment.class));
        Wait.until(() -> count(list) == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("开场白", ((TextView) row.findViewById(R.id.title_parent)).getText().toString());
        // Each category row holds a grid of its child directories.
        GridView grid = row.findViewById(R.id.my_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid's second cell opens that child's directory id.
        grid.performItemClick(null, 1, 1);
        assertOpened(ContentVipActivity.class, "id", "2017110800001099");
    }

    @Test
    public void searchChecksItsTextThenListsAndShowsDetail() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        SearchFragment fragment = tab(R.id.tab_search, SearchFragment.class);
        EditText text = fragment.getView().findViewById(R.id.search_et);
        View search = fragment.getView().findViewById(R.id.search_bt);
        // A single space counts as empty.
        text.setText(" ");
        search.performClick();
        assertEquals("搜索内容不能为空！", Wait.toast());
        text.setText("%");
        search.performClick();
        assertEquals("搜索内容不能含特殊字符！", Wait.toast());
        text.setText("开场");
        search.performClick();
        ListView list = list(fragment);
        Wait.until(() -> count(list) == 13);
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("详细内容", shadowOf(dialog).getTitle().toString());
        assertEquals("开门见山\n开门见山的开场白", shadowOf(dialog).getMessage().toString());
        // A second search replaces the list rather than appending to it.
        text.setText("赞美");
        search.performClick();
        Wait.until(() -> count(list) == 1);
    }

    @Test
    public void mineSignsInShowsTheUserAndSignsOut() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        View mine = tab(R.id.tab_mine, MineFragment.class).getView();
        assertEquals("亲！你还未登陆。", text(mine, R.id.txt_my_orders));
        assertEquals(main.getString(R.string.to_login), text(mine, R.id.txt_username));

        mine.findViewById(R.id.img_head).performClick();
        // The avatar starts LoginActivity for a result, which Robolectric records instead of
        // running.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Signs in through that LoginActivity, storing the user in preferences.
        Wait.signIn(login.intent);
        // Delivering result code 200 makes the mine screen reload the saved user.
        shadowOf(main).receiveResult(login.intent, 200, new Intent());
        assertEquals("13800000000", text(mine, R.id.txt_username));
        assertEquals("注册会员", text(mine, R.id.txt_vip));
        assertEquals("会员有效期：2027-12-31", text(mine, R.id.txt_vip_time));

        mine.findViewById(R.id.text_login_out).performClick();
        assertEquals("退出成功！", Wait.toast());
        assertEquals(main.getString(R.string.to_login), text(mine, R.id.txt_username));
        // Signing out leaves the stored token empty.
        assertEquals("", SharedPreferencesUtil.getString(main, "token"));
    }

    @Test
    public void mineCopiesWeChatIdOpensWeChatAndVipPage() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        View mine = tab(R.id.tab_mine, MineFragment.class).getView();
        mine.findViewById(R.id.txt_weixin).performClick();
        // The external app is started only after the click's background work, so the test waits
        // for it.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(ShadowToast.showedToast("复制微信号成功！"));
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("huashujia_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With activity checks on, Robolectric refuses starts that no installed activity resolves,
        // so this click takes the not-installed path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mine.findViewById(R.id.txt_weixin).performClick();
        Wait.until(() -> ShadowToast.showedToast("检查到您手机没有安装微信，请安装后使用该功能"));

        mine.findViewById(R.id.vip_up).performClick();
        // The membership page opens with no type extra.
        assertOpened(VipWebViewActivity.class, "type", null);
    }

    /**
     * Idling after the click lets the show/hide transaction commit before the fragment is looked
     * up.
     */
    private <T extends Fragment> T tab(int id, Class<T> type) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return fragment(type);
    }

    /**
     * Returns the first fragment of the type in the activity's manager, failing the test if none
     * is attached.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ListView page(String direcId) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContentDetailFragment && direcId.equals(((ContentDetailFragment) fragment).getDirecId())) {
                return list(fragment);
            }
        }
        return null;
    }

    private static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.listView);
    }

    /**
     * -1 stands for not loaded yet and never equals an expected count.
     */
    private static int count(ListView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each start can be checked once.
     */
    private Intent assertOpened(Class<?> activity, String extra, String value) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        return intent;
    }
}

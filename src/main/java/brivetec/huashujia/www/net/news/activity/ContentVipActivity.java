/*
 * Shows a paged list of VIP content entries, loaded either by an id or by a search text from the
 * launching intent, and lets the user search again or load further pages by scrolling to the
 * bottom. Each request goes through HttpUtil; its callback decodes the response data with
 * DecodeUtil, parses it into contentsSearchList and posts a message to MyHandler. The handler then
 * merges that page into contentsList, rebuilds the adapter, hides the footer and updates the
 * paging state. page, isSearch, text and queryId are shared by the first load and later pages, so
 * a load-more repeats whichever kind of query was last started. isLoadMore and isUpdate block
 * overlapping load-more and search requests until the handler resets them.
 */
package brivetec.huashujia.www.net.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.adapter.ContentAdapter;
import brivetec.huashujia.www.net.news.bean.Content;
import brivetec.huashujia.www.net.news.bean.MsgStr;
import brivetec.huashujia.www.net.util.Constant;
import brivetec.huashujia.www.net.util.DecodeUtil;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;
import brivetec.huashujia.www.net.util.TokenUtil;

public class ContentVipActivity extends Activity implements AbsListView.OnScrollListener {
    ListView mListView;
    EditText edit_search;
    Button search_bn;
    ImageView back_im;
    private View mFooterView;// 脚布局对象
    private int mFooterViewHeight;// 脚布局的高度
    private boolean isLoadMore;// 是否正在加载下一页
    private OnRefreshListener mListener;
    /**
     * The list that backs the adapter: on page 1 it becomes the fetched list itself, and later
     * pages are appended to it.
     */
    private ArrayList<Content> contentsList = new ArrayList<>();
    /**
     * Holds only the most recently fetched page. The network callback writes it and the handler
     * reads it.
     */
    private ArrayList<Content> contentsSearchList = new ArrayList<>();
    /**
     * Set when the search button starts a request and cleared by the handler on failure or search
     * success, so taps in between are ignored.
     */
    boolean isUpdate = false;
    /**
     * Page number sent with each request, starting at 1. Only the handler advances it, and only
     * when a page arrives with exactly Constant.PAGE_SIZE items.
     */
    Integer page = 1;
    private boolean isSearch = false;
    private boolean isLastPage = false;
    /**
     * Message codes posted by the request callbacks and switched on in MyHandler.handleMessage.
     */
    private static final int INIT_FAILED = 1; // 网络连接错误
    private static final int INIT_SUCCESS = 0;
    private static final int INIT_SEARCH_SUCCESS = 2;
    ContentAdapter adapter;
    boolean isOpen;
    String queryId;
    String text;
    /**
     * 设置加载更多的监听器
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    /**
     * 定义接口, 加载更多时被回调
     */
    public interface OnRefreshListener {
        // 当加载下一页时被回调
        public void onLoadMore(); // listView被回调
    }

    /**
     * 滚动状态发生变化的时候被回调
     *
     * @param view
     * @param scrollState : 当前滚动状态
     *                    SCROLL_STATE_TOUCH_SCROLL 手指触摸滚动
     *                    SCROLL_STATE_IDLE 闲置状态(空闲状态)
     *                    SCROLL_STATE_FLING 惯性滑行
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only acts once scrolling stops. getCount includes the footer view, so getCount() - 1 is
        // the footer's position, and seeing it means the user reached the bottom.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 校验是否已经滑动至底部,并且是否存在下一页
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            // The last-page test comes first, so once isLastPage is set no further request starts
            // and only the toast appears.
            if ((lastVisiblePosition == (mListView.getCount() - 1)) && isLastPage == true) {
                // 提示用户
                ToastUtils.show(this, "没有更多数据了....");
            }else if ((lastVisiblePosition == (mListView.getCount() - 1)) && isLoadMore == false) {
                System.out.println("加载更多...");
                // 显示脚布局(改变内边距)
                isLoadMore = true; // 加载中
                // A top padding of 0 reveals the footer that initFooterView collapsed with a
                // negative padding.
                mFooterView.setPadding(0, 0, 0, 0); // 显示加载中...
                // 设置listView显示最后一项(脚布局)
                mListView.setSelection(mListView.getCount() - 1);
                // 如果mListener存在,才进行回调
                if (mListener != null) {
                    mListener.onLoadMore(); // listView被回调
                }
            }
        }
    }

    /**
     * 当滚动过程中被回调
     *
     * @param view
     * @param firstVisibleItem : 第一个可见的位置
     * @param visibleItemCount : 当前一共有多少个可见的条目
     * @param totalItemCount   : 一共有多少条目
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Collapses the footer again and allows the next load-more. It is called from initData,
     * initSearchData and on INIT_FAILED, and it does not read the success flag.
     */
    public void onRefreshComplete(boolean success) {
        // 隐藏脚布局
        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        // 重置是否正在加载下一页的状态
        isLoadMore = false;
    }

    /**
     * 初始化脚布局
     */
    private void initFooterView() {
        // 布局填充
        mFooterView = View.inflate(this, R.layout.pull_to_refresh_footer, null);
        // 给listView添加脚布局
        mListView.addFooterView(mFooterView);
        // 测量
        mFooterView.measure(0, 0);
        // 高度
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        // 隐藏脚布局, 设置内边距(四个参数中高度一隐藏)
        mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
        // 设置滚动事件监听
        mListView.setOnScrollListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_vip);
        mListView = (ListView) this.findViewById(R.id.listView);
        edit_search = (EditText) this.findViewById(R.id.search_et);
        search_bn = (Button) this.findViewById(R.id.search_bt);
        back_im = (ImageView) this.findViewById(R.id.back_im);
        // Must run before any load, because onRefreshComplete uses mFooterView and the scroll
        // listener is attached there.
        initFooterView();
        // Created before the first request, because both request callbacks post to myHandler.
        myHandler = new MyHandler(this);
        Intent intent = this.getIntent();
        // Type 1 loads by the "id" extra and type 0 by the "text" extra. Any other value,
        // including the default -1, sends no request and leaves the list empty.
        int type = intent.getIntExtra("type", -1);
        if (type == 1) {
            // 根据id获取数据
            isSearch = false;
            queryId = intent.getStringExtra("id");
            page = 1;
            getDataById(queryId);
        } else if (type == 0) {
            isSearch = true;
            page = 1;
            text = intent.getStringExtra("text");
            edit_search.setText(text);
            getDataBySearch(text);
        }
        // 返回操作
        back_im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索操作
        search_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editor_text = edit_search.getText() == null ? null : edit_search.getText().toString();
                // Empty input is rejected first. Next comes text containing %, *, a comma or 。, or
                // text of only blanks; for example "ab*c" gets the special-character toast.
                if (TextUtils.isEmpty(editor_text)) {
                    ToastUtils.show(getApplicationContext(), "搜索内容不能为空！");
                } else if (editor_text.indexOf("%") >= 0 || editor_text.indexOf("*") >= 0
                        || editor_text.indexOf(",") >= 0 || editor_text.indexOf("。") >= 0
                        || "".equals(editor_text.trim())) {
                    ToastUtils.show(getApplicationContext(), "搜索内容不能含特殊字符！");
                } else {
                    // Ignores the tap while an earlier search is still pending.
                    if (!isUpdate) {
                        isUpdate = true;
                        text = editor_text;
                        // A new search resets paging so that the handler replaces the list instead
                        // of appending to it.
                        isLastPage = false;
                        page = 1;
                        isSearch = true;
                        getDataBySearch(editor_text);
                    }
                }
            }
        });
        // 单个点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Gson gson = new Gson();
                String str = adapter.getItem(position) == null ? "" : gson.toJson(adapter.getItem(position));
                Content content = JsonUtil.parseJson(str, Content.class);
                TextView contentDetail = (TextView) view.findViewById(R.id.joke_content_detail);
                TextView contentText = (TextView) view.findViewById(R.id.joke_content);
                // Switches the tapped row between its detail text and its short text by swapping
                // visibility. Only the row's views change; the adapter data does not.
                if (contentDetail.getVisibility() == view.VISIBLE) {
                    contentDetail.setVisibility(view.GONE);
                    contentText.setVisibility(view.VISIBLE);
                } else {
                    contentDetail.setVisibility(view.VISIBLE);
                    contentText.setVisibility(view.GONE);
                }
            }
        });

        // 加载更多回调
        this.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onLoadMore() {
                // 网络请求，加载下一页数据
                if (isSearch) {
                    // Re-runs the last kind of query with the current page, which the handler has
                    // already advanced.
                    getDataBySearch(text);
                } else {
                    getDataById(queryId);
                }
            }
        });
    }

    public void getDataBySearch(String text) {
        HttpUtil util = HttpUtil.getInstance();
        // The search text is URL-encoded with Uri.encode, and TokenUtil appends the page and token
        // parameters.
        util.getData("http://www.appserver.example/pVipContent/getContentBySearchTextPage?text=" + Uri.encode(text) + TokenUtil.getNextPage("&", page) + TokenUtil.getMethodAddToken(this, "&"), new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                myHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String msg) {
                MsgStr returnMsg = JsonUtil.parseJson(msg, MsgStr.class);
                // Code 201 shows a login-expired toast on the UI thread, but processing still goes
                // on with the same response.
                if (returnMsg.getCode() == 201) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ContentVipActivity.this, "登陆已过期，请重新登陆开启权限");
                        }
                    });
                }
                String listData = JsonUtil.parseJson(msg, MsgStr.class).getData();
                // Empty data counts as a failure, so the footer still collapses and isUpdate is
                // cleared.
                if (TextUtils.isEmpty(listData)) {
                    myHandler.sendEmptyMessage(INIT_FAILED);
                    return;
                }
                Gson gson = new Gson();
                try {
                    DecodeUtil code = new DecodeUtil();
                    // Cleared before decoding. The handler sets it again from the size of the
                    // page.
                    isLastPage = false;
                    String decodestr = code.deCodeMsg(listData);
                    contentsSearchList = gson.fromJson(decodestr, ArrayList.class);
                } catch (Exception e) {
                    myHandler.sendEmptyMessage(INIT_FAILED);
                    return;
                }
                // Posted only after contentsSearchList holds the new page, so the handler reads
                // the finished list.
                myHandler.sendEmptyMessage(INIT_SEARCH_SUCCESS);
            }
        });
    }

    /**
     * Page 1 replaces the list, scrolls to the top and warns when nothing was found. Later pages
     * append and keep the first visible position. The adapter is rebuilt each time, with the
     * search text passed to it.
     */
    public void initSearchData() {
        int position = mListView.getFirstVisiblePosition();
        if (page == 1) {
            position = 0;
            contentsList = contentsSearchList;
            if (contentsList == null || contentsList.isEmpty()) {
                Toast.makeText(this, "未查询到相关数据！", Toast.LENGTH_LONG).show();
            }
        } else {
            contentsList.addAll(contentsSearchList);
        }
        adapter = new ContentAdapter(contentsList, this, true, text);
        adapter.notifyDataSetChanged();
        mListView.setAdapter(adapter);
        mListView.setSelection(position);
        onRefreshComplete(true);
    }

    /**
     * Same merge as initSearchData for id loads, but it keeps the scroll position on page 1 as
     * well and shows no empty-result toast.
     */
    public void initData() {
        int position = mListView.getFirstVisiblePosition();
        if (page == 1) {
            // Page 1 takes the fetched list object itself, so a later addAll on contentsList also
            // grows that same object until the next fetch replaces contentsSearchList.
            contentsList = contentsSearchList;
        } else {
            contentsList.addAll(contentsSearchList);
        }
        adapter = new ContentAdapter(contentsList, this);
        adapter.notifyDataSetChanged();
        mListView.setAdapter(adapter);
        mListView.setSelection(position);
        onRefreshComplete(true);
    }

    MyHandler myHandler;

    /**
     * Holds the activity through a WeakReference and drops messages once that reference is
     * cleared. Otherwise each case works on the enclosing activity's fields.
     */
    class MyHandler extends Handler {
        WeakReference<ContentVipActivity> active;

        public MyHandler(ContentVipActivity activity) {
            active = new WeakReference<ContentVipActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentVipActivity activity = active.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case INIT_FAILED:
                    // 失败也要收起脚布局，否则搜索和加载更多再也不会执行
                    isUpdate = false;
                    onRefreshComplete(false);
                    break;
                case INIT_SEARCH_SUCCESS: {
                    initSearchData();
                    // Worked example: if PAGE_SIZE were 10, a page of exactly 10 items moves page
                    // from 1 to 2 and allows more loads. A page of 7 or of 12 items marks the last
                    // page.
                    if (contentsSearchList.size() < Constant.PAGE_SIZE) {
                        isLastPage = true;
                    } else if (contentsSearchList.size() > Constant.PAGE_SIZE) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                        ContentVipActivity.this.page = ContentVipActivity.this.page + 1;
                    }
                    isUpdate = false;
                }
                break;
                // Applies the same paging rule to id loads.
                case INIT_SUCCESS: {
                    initData();
                    if (contentsSearchList.size() < Constant.PAGE_SIZE) {
                        isLastPage = true;
                    } else if (contentsSearchList.size() > Constant.PAGE_SIZE) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                        ContentVipActivity.this.page = ContentVipActivity.this.page + 1;
                    }
                }
                break;
            }
        }
    }

    /**
     * An empty id sends no request and posts no message.
     */
    public void getDataById(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        HttpUtil util = HttpUtil.getInstance();
        util.getData("http://www.appserver.example/pVipContent/getContentById?id=" + id + TokenUtil.getNextPage("&", page) + TokenUtil.getMethodAddToken(this, "&"), new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                myHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String msg) {
                MsgStr returnMsg = JsonUtil.parseJson(msg, MsgStr.class);
                if (returnMsg.getCode() == 201) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(ContentVipActivity.this, "登陆已过期，请重新登陆开启权限");
                        }
                    });
                }
                String listData = JsonUtil.parseJson(msg, MsgStr.class).getData();
                if (TextUtils.isEmpty(listData)) {
                    myHandler.sendEmptyMessage(INIT_FAILED);
                    return;
                }
                Gson gson = new Gson();
                try {
                    DecodeUtil code = new DecodeUtil();
                    isLastPage = false;
                    String decodestr = code.deCodeMsg(listData);
                    contentsSearchList = gson.fromJson(decodestr, ArrayList.class);
                } catch (Exception e) {
                    // Logs the decode exception before reporting failure.
                    Log.e("解密后的数据11", e + "");
                    myHandler.sendEmptyMessage(INIT_FAILED);
                    return;
                }
                myHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        });
    }

}

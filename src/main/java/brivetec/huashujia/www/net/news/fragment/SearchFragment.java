/*
 * Searches content by the text a user types and shows the matches in a list; tapping a match opens
 * a dialog with its name and body. SearchListener checks the input and sends an encoded query for
 * one fixed directory. On success it replaces contentsList and posts INIT_SUCCESS; MyHandler then
 * calls initData, which wraps the list in a new ContentAdapter. The handler is created in
 * onActivityCreated, so callbacks can only post once that has run, and messages are ignored once
 * the fragment is detached.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.adapter.ContentAdapter;
import brivetec.huashujia.www.net.news.bean.Content;
import brivetec.huashujia.www.net.news.bean.Msg;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

/**
 * 搜索
 */
public class SearchFragment extends Fragment {
    /**
     * Codes carried in Message.what from the HTTP callbacks to MyHandler; INIT_FAILED is handled
     * as a no-op.
     */
    private static final int INIT_FAILED = 1;
    private static final int INIT_SUCCESS = 0;
    private ArrayList<Content> contentsList = new ArrayList<>();
    MyHandler myHandler;
    ListView mListView;
    /**
     * Set only by initData, so it is null until the first successful search; the item click
     * listener reads items from it.
     */
    ContentAdapter adapter;
    EditText edit_search;
    Button search_bn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        edit_search = (EditText) view.findViewById(R.id.search_et);
        search_bn = (Button) view.findViewById(R.id.search_bt);
        search_bn.setOnClickListener(new SearchListener());
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = "";
                // Round-trips the adapter item through Gson and JsonUtil to obtain a Content,
                // whatever type getItem returns; text stays empty when the item is null.
                Gson gson = new Gson();
                if (adapter.getItem(position) != null) {
                    text = gson.toJson(adapter.getItem(position));
                }
                Content content = JsonUtil.parseJson(text, Content.class);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("详细内容");
                // Name and body are joined by a line break, e.g. name X and body Y show as X on
                // one line and Y on the next.
                builder.setMessage(content.getJokeName() + "\n" + content.getJokeContent());
                // The only button just closes the dialog.
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound to the looper of the thread running this callback, so handleMessage, and thus
        // initData, run there.
        myHandler = new MyHandler(this);
    }

    class MyHandler extends Handler {
        WeakReference<SearchFragment> fragment;

        public MyHandler(SearchFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchFragment searchFragment = fragment.get();
            // A response that arrives after the fragment is detached or collected is dropped, so
            // initData never touches a detached view.
            if (searchFragment != null && searchFragment.isAdded()) {
                switch (msg.what) {
                    case INIT_SUCCESS:
                        initData();
                        break;
                    case INIT_FAILED:

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a fresh adapter each time, so the list shows exactly the latest contentsList and any
     * earlier adapter is discarded.
     */
    public void initData() {
        adapter = new ContentAdapter(contentsList, getActivity());
        mListView.setAdapter(adapter);
    }

    /**
     * Validates the query, then requests results; nothing is sent for empty or rejected input.
     */
    class SearchListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String editor_content = null;
            if (edit_search.getText() != null) {
                editor_content = edit_search.getText().toString();
            }
            // Whitespace-only input counts as empty, e.g. three spaces trim to "" and trigger the
            // empty-content toast.
            if (editor_content == null || "".equals(editor_content.trim())) {
                ToastUtils.show(getActivity(), "搜索内容不能为空！");
            } else if (editor_content.indexOf("%") >= 0) {
                ToastUtils.show(getActivity(), "搜索内容不能含特殊字符！");
            } else {
                HttpUtil util = HttpUtil.getInstance();
                // Uri.encode percent-escapes the text for the query string, e.g. "a b" becomes
                // "a%20b"; the directory id is fixed.
                util.getData("http://www.content-host.example/pcontent/getContentByDirectId?direcId=2017110800001098&text=" + Uri.encode(editor_content), new HttpResponse<String>(String.class) {
                    @Override
                    public void onError(String msg) {
                        myHandler.sendEmptyMessage(INIT_FAILED);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        // Replaces the list with what getData returns on the parsed Msg before
                        // posting, so initData sees the new results.
                        contentsList = JsonUtil.parseJson(msg, Msg.class).getData();
                        myHandler.sendEmptyMessage(INIT_SUCCESS);
                    }
                });
            }
        }
    }
}

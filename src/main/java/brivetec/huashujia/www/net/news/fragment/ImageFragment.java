/*
 * Shows a list of image items fetched from the server and opens a detail screen when one is
 * tapped. onCreateView finds the ListView, and onActivityCreated creates MyHandler and requests
 * the list. The callbacks store the parsed result in contentsList and post INIT_SUCCESS or
 * INIT_FAILED. On success the handler calls initData, which binds a ContentAdapter to the list and
 * sets the click listener, so initData needs both the view from onCreateView and the fetched list.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.activity.ImageShowActivity;
import brivetec.huashujia.www.net.news.adapter.ContentAdapter;
import brivetec.huashujia.www.net.news.bean.Content;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

/**
 * Description：图片列表界面
 *
 */

public class ImageFragment extends Fragment {

    ListView mListView;
    ContentAdapter adapter;

    private static final int INIT_SUCCESS = 0;
    private static final int INIT_FAILED = 1;

    MyHandler myHandler;

    /**
     * Starts empty and is replaced, not filled, by the success callback; initData reads whatever
     * it holds at that moment.
     */
    private ArrayList<Content> contentsList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myHandler = new MyHandler(this);
        HttpUtil util = HttpUtil.getInstance();
        util.getData("http://www.demo-site.example/pcontent/getImage", new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                myHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String msg) {
                // Parsed with the raw ArrayList class, so the elements are not typed as Content
                // here; the click listener converts the tapped item through JSON before reading
                // it.
                contentsList = JsonUtil.parseJson(msg, ArrayList.class);
                myHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        adapter = new ContentAdapter(contentsList, getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson1 = new Gson();
                // When the adapter returns null for the position, an empty string is parsed
                // instead of calling toJson on null.
                Content content = JsonUtil.parseJson(adapter.getItem(position) == null ? "" : gson1.toJson(adapter.getItem(position)), Content.class);
                //点击每条数据进入详细页面
                Intent intent = new Intent(getContext(), ImageShowActivity.class);
                // The receiving activity has to read these same extra keys, bigId and title.
                intent.putExtra("bigId", content.getJokeId());
                intent.putExtra("title", content.getJokeName());
                startActivity(intent);
                // Applies the custom enter and exit animations to the transition just started; it
                // takes effect only when called right after startActivity.
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    class MyHandler extends Handler {
        WeakReference<ImageFragment> fragment;

        public MyHandler(ImageFragment fragment) {
            this.fragment = new WeakReference<ImageFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageFragment fragment1 = fragment.get();
            // Ignores the message once the fragment is gone or detached, since initData and the
            // toast need an attached activity.
            if (fragment1 != null && fragment1.isAdded()) {
                switch (msg.what) {
                    case INIT_SUCCESS:
                        initData();
                        break;
                    case INIT_FAILED:
                        ToastUtils.show(getActivity(), "获取数据失败，请联系管理员！");
                        break;
                }
            }
        }
    }
}

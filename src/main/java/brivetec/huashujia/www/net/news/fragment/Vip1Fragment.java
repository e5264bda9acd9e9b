/*
 * Shows a list of categories fetched when the activity is created, and opens ContentVipActivity
 * either for a tapped category or for a typed search. getCategoryList creates MyHandler, requests
 * the list, stores the result in the static categoryList and posts INIT_SUCCESS, after which the
 * handler binds a new VipCategoryAdapter. A failed request posts INIT_FAILED and shows a long
 * toast. The two launch paths differ only in their extras: type 1 with the category's id, or type
 * 0 with the search text.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.activity.ContentVipActivity;
import brivetec.huashujia.www.net.news.adapter.VipCategoryAdapter;
import brivetec.huashujia.www.net.news.bean.NewCategory;
import brivetec.huashujia.www.net.news.bean.Msg;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;

public class Vip1Fragment extends Fragment {
    private static final int INIT_FAILED = 1;
    private static final int INIT_SUCCESS = 0;
    /**
     * Static, so every instance of this fragment shares one list, and each successful load
     * replaces it for all of them.
     */
    static ArrayList<NewCategory> categoryList = new ArrayList<>();
    MyHandler myHandler;
    ListView mListView;
    /**
     * Null until the first successful load; the item click listener reads items from it.
     */
    VipCategoryAdapter adapter;
    Button search_bt;
    EditText search_et;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip1, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        search_bt = (Button) view.findViewById(R.id.search_bt);
        search_et = (EditText) view.findViewById(R.id.search_et);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Round-trips the adapter item through JSON to get a NewCategory, whatever type
                // getItem returns.
                NewCategory category = JsonUtil.fromJson(JsonUtil.toJSON(adapter.getItem(position)), NewCategory.class);
                Intent intent = new Intent(getContext(), ContentVipActivity.class);
                // Type 1 pairs with the id extra here, while the search button sends type 0 with a
                // text extra.
                intent.putExtra("type", 1);
                intent.putExtra("id", category.getDirecId());
                startActivity(intent);
                // Called right after startActivity so the custom enter and exit animations apply
                // to this transition.
                getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
        search_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String editor_text = null;
                if (search_et.getText() != null) {
                    editor_text = search_et.getText().toString();
                }
                // TextUtils.isEmpty is true only for null or a zero-length string, so unlike a
                // trimmed check, three spaces pass through.
                if (TextUtils.isEmpty(editor_text)) {
                    ToastUtils.show(getActivity(), "搜索内容不能为空！");
                } else if (editor_text.indexOf("%") >= 0 || editor_text.indexOf("*") >= 0) {
                    ToastUtils.show(getActivity(), "搜索内容不能含特殊字符！");
                } else {
                    Intent intent = new Intent(getContext(), ContentVipActivity.class);
                    intent.putExtra("type", 0);
                    // The raw text is passed as an extra, without any URL encoding here.
                    intent.putExtra("text", editor_text);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getCategoryList();
    }

    /**
     * Creates the handler before the request so both callbacks have one to post to; calling this
     * again replaces the handler and repeats the request.
     */
    public void getCategoryList() {
        myHandler = new MyHandler(this);
        HttpUtil util = HttpUtil.getInstance();
        String url = "http://www.content-host.example/user/categorys";
        util.getData(url, new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                myHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String obj) {
                // Assigned before posting so the handler binds the new list.
                categoryList = JsonUtil.parseJson(obj, Msg.class).getData();
                myHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        });
    }

    class MyHandler extends Handler {

        WeakReference<Vip1Fragment> weak_fragment;

        public MyHandler(Vip1Fragment fragment) {
            weak_fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Vip1Fragment fragment = weak_fragment.get();
            // Drops messages once the fragment is collected or detached, so neither the list view
            // nor the activity is touched after the fragment leaves its activity.
            if (fragment != null && fragment.isAdded()) {
                switch (msg.what) {
                    case INIT_SUCCESS:
                        adapter = new VipCategoryAdapter(categoryList, getActivity());
                        mListView.setAdapter(adapter);
                        break;
                    case INIT_FAILED:
                        // Failure is reported only here; the list keeps whatever adapter it
                        // already had.
                        Toast.makeText(getActivity().getApplicationContext(), "获取数据失败，请联系管理员！", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Shows news categories as tabs over a ViewPager, with one detail page per category fetched from
 * the server. onActivityCreated adds the tab strip layout into the activity, binds the pager and
 * tab strip to an adapter over the still empty pages list, and starts the category request. The
 * HTTP callbacks store the result in the static categoryList and post a message. MyHandler then
 * builds a ContentDetailFragment per category and rebinds the adapter, or shows a toast on
 * failure.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.adapter.NewAdapter;
import brivetec.huashujia.www.net.news.bean.NewCategory;
import brivetec.huashujia.www.net.news.bean.FragmentInfo;
import brivetec.huashujia.www.net.news.bean.Msg;
import brivetec.huashujia.www.net.news.news_inner.ContentDetailFragment;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;

public class ContentFragment extends Fragment {

    private static final int INIT_FAILED = 3;
    private static final int INIT_SUCCESS = 0;
    private static final int STOP_REFRESH = 2;
    private static final int UPDATE_SUCCESS = 1;

    SmartTabLayout smartTabLayout;
    ViewPager viewPager;
    NewAdapter mNewAdapter;
    ArrayList<FragmentInfo> pages;
    /**
     * Static, so one list is shared by every instance; each successful response replaces it
     * wholesale rather than appending to it.
     */
    static ArrayList<NewCategory> categoryList = new ArrayList<>();
    MyHandler mHandler;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list on each onActivityCreated, so pages from an earlier view of this fragment
        // are not carried over before the handler appends new ones.
        pages= new  ArrayList<FragmentInfo>();

        /**把标签添加到界面上*/
        FrameLayout layout=(FrameLayout)getActivity().findViewById(R.id.tabs);
        // Inflated without a parent and then added, so the tab strip becomes part of the
        // activity's hierarchy that the following findViewById calls search.
        layout.addView(View.inflate(getActivity(), R.layout.include_tab, null));

        smartTabLayout =(SmartTabLayout)getActivity().findViewById(R.id.smart_tab);
        viewPager=(ViewPager)getActivity().findViewById(R.id.viewpager);

        getCategoryList();

        getResources().getStringArray(R.array.news_titles) ;

        // Gives the pager an adapter over the empty pages list until the response arrives;
        // MyHandler replaces this adapter after filling pages.
        mNewAdapter = new NewAdapter(getFragmentManager(),pages);
        viewPager.setAdapter(mNewAdapter);
        smartTabLayout.setViewPager(viewPager);

    }

    public void getCategoryList() {
        // Created on the thread that runs onActivityCreated, so handleMessage runs there too; it
        // holds the fragment only through a weak reference.
        mHandler = new MyHandler(this);
        HttpUtil util = HttpUtil.getInstance();
        String url = "http://www.demo-site.example/user/getimageCategorys";
        util.getData(url, new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                mHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String obj) {
                Msg msg1 = JsonUtil.parseJson(obj, Msg.class);
                categoryList = msg1.getData();
                mHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        });
    }

    /**
     * 创建handler更新ui
     */
    class MyHandler extends Handler{
        WeakReference<ContentFragment> weak_fragment;

        public MyHandler(ContentFragment fragment){
            weak_fragment =new WeakReference<ContentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentFragment fragment = weak_fragment.get();
            // Drops the message if the fragment was collected or is no longer added, since the UI
            // work needs an attached activity and live views.
            if (fragment != null && fragment.isAdded()){
                switch (msg.what){
                    case INIT_SUCCESS:
                        Log.e("ttt",""+categoryList.size());

                        for(int t=0;t<categoryList.size();t++){
                            // Each element is turned into a NewCategory through a JSON round trip
                            // rather than a cast; its id goes to the detail page and its name
                            // becomes the tab title.
                            NewCategory ca = JsonUtil.parseJson(JsonUtil.toJSON(categoryList.get(t)), NewCategory.class);
                            ContentDetailFragment contentDetailFragment = new ContentDetailFragment();
                            contentDetailFragment.setDirecId(ca.getDirecId());
                            FragmentInfo info = new FragmentInfo(contentDetailFragment,ca.getDirecName());
                            pages.add(info);
                        }
                        mNewAdapter = new NewAdapter(getFragmentManager(),pages);
                        viewPager.setAdapter(mNewAdapter);
                        // Called again so the tab strip reads its titles from the new adapter.
                        smartTabLayout.setViewPager(viewPager);
                        break;
                    case INIT_FAILED:
                        Toast.makeText(getActivity().getApplicationContext(),"获取数据失败，请联系管理员！",Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }
}

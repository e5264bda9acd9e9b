/*
 * Loads a category list from a fixed endpoint once the host activity is created and shows it in
 * the list view. The network callbacks only store the parsed list and post a message. MyHandler is
 * created before the request and applies the adapter on its own looper thread, but only while the
 * fragment is still added. A failed request leaves the list without an adapter.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.adapter.NewVIPCategoryAdapter;
import brivetec.huashujia.www.net.news.bean.NewCategory;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;

public class PVipCategoryFragment extends Fragment {
    /**
     * Codes carried in Message.what from the HTTP callbacks to MyHandler.
     */
    private static final int INIT_FAILED = 1;
    private static final int INIT_SUCCESS = 0;
    /**
     * Replaced, not filled, by the success callback; the handler reads it afterwards, so it must
     * be assigned before INIT_SUCCESS is sent.
     */
    private ArrayList<NewCategory> vipCategoryList = new ArrayList<>();
    MyHandler myHandler;
    ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pvip_category, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before getData is called, since both callbacks post to it; the no-argument
        // Handler binds to the looper of the thread running this method.
        myHandler = new MyHandler(this);
        HttpUtil util = HttpUtil.getInstance();
        util.getData("http://www.content-host.example/pcontent/getImage", new HttpResponse<String>(String.class) {
            @Override
            public void onError(String msg) {
                myHandler.sendEmptyMessage(INIT_FAILED);
            }

            @Override
            public void onSuccess(String msg) {
                vipCategoryList = JsonUtil.parseJson(msg, ArrayList.class);
                // Sent after the assignment above so the handler sees the new list.
                myHandler.sendEmptyMessage(INIT_SUCCESS);
            }
        });
    }

    class MyHandler extends Handler {
        WeakReference<PVipCategoryFragment> fragment;

        public MyHandler(PVipCategoryFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PVipCategoryFragment categoryFragment = fragment.get();
            // Drops the message if the fragment was collected or detached, so no view is touched
            // after the fragment leaves its activity.
            if (categoryFragment != null && categoryFragment.isAdded()) {
                switch (msg.what) {
                    case INIT_SUCCESS:
                        // Runs on the handler's looper thread; a new adapter is built on every
                        // success, with getActivity() passed as both its second and third
                        // arguments.
                        mListView.setAdapter(new NewVIPCategoryAdapter(vipCategoryList, getActivity(), getActivity()));
                        break;
                    case INIT_FAILED:

                        break;
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Shows a list of content items for one directory id. Once the host activity exists, it requests
 * the items from the server with the directory id and a token appended, decodes the response, and
 * hands the result to the main thread through a handler that builds the adapter. Tapping an item
 * either opens a text dialog or starts an image viewer with the item's id and name. setDirecId
 * must be called before onActivityCreated, because the request URL is built from that field at
 * that point.
 */
package brivetec.huashujia.www.net.news.news_inner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import brivetec.huashujia.www.net.news.bean.MsgStr;
import brivetec.huashujia.www.net.util.DecodeUtil;
import brivetec.huashujia.www.net.util.HttpResponse;
import brivetec.huashujia.www.net.util.HttpUtil;
import brivetec.huashujia.www.net.util.JsonUtil;
import brivetec.huashujia.www.net.util.ToastUtils;
import brivetec.huashujia.www.net.util.TokenUtil;

public class ContentDetailFragment extends Fragment {


    /**
     * Message codes sent from the network callback to MyHandler. The handler's switch turns
     * success into building the list and failure into an error toast.
     */
    private final static int INIT_SUCCESS = 0;
    private final static int INIT_FAILED = 1;

    /**
     * Starts empty and is replaced wholesale on a successful load; initData wraps whatever list it
     * holds at that moment.
     */
    private ArrayList<Content> contentsList=new ArrayList();
    public String getDirecId() {
        return direcId;
    }

    public void setDirecId(String direcId) {
        this.direcId = direcId;
    }
    ListView mListView;
    String direcId;

    MyHandler myHandler;

    ContentAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_detail, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        return view;
    }
    /**
     * Set while a text dialog is showing, so repeated taps open only one. Only the dialog's button
     * clears it, because the dialog is not cancelable.
     */
    boolean isOpen = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here on the main thread, so its messages are handled on the main thread
        // whichever thread runs the network callbacks.
        myHandler = new MyHandler(this);
        HttpUtil util = HttpUtil.getInstance();
        util.getData("http://www.site.example/pcontent/getImageContentByDirectId?direcId=" + direcId
                + TokenUtil.getMethodAddToken(getContext(),"&"),
                new HttpResponse<String>(String.class) {
                    @Override
                    public void onError(String msg) {
                        myHandler.sendEmptyMessage(INIT_FAILED);

                    }

                    @Override
                    public void onSuccess(String msg) {
                        // The server wraps the payload in a MsgStr whose data field is encoded, so
                        // it is decoded before Gson reads it as a list.
                        DecodeUtil decodeUtil = new DecodeUtil();
                        MsgStr msgStr = JsonUtil.parseJson(msg, MsgStr.class);
                        String str = msgStr.getData();

                        Gson gson = new Gson();

                        // Parsing into a raw ArrayList leaves each element in Gson's generic map
                        // form rather than as a Content, which is why the click handler converts
                        // items again.
                        contentsList= gson.fromJson(decodeUtil.deCodeMsg(str), ArrayList.class);

                        myHandler.sendEmptyMessage(INIT_SUCCESS);
                    }
                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Gson gson = new Gson();
                // Round-trips the map-shaped item through JSON to get a typed Content; a null item
                // is passed to the parser as an empty string.
                Content content = JsonUtil.parseJson((adapter.getItem(position) == null) ? "" : gson.toJson(adapter.getItem(position)), Content.class);



                //判断是否是图片
                if(!content.isShow()){
                    //0为文字

                    if (!isOpen){
                        isOpen = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(content.getJokeName() + "\n" + content.getJokeContent());
                        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isOpen = false;
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();

                    }




                }else{
                    // Image items open the viewer, passing the item id as bigId and the name as
                    // title.
                    Intent intent = new Intent(getContext(), ImageShowActivity.class);
                    intent.putExtra("bigId",content.getJokeId());
                    intent.putExtra("title",content.getJokeName());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
                }
            }
        });
    }



    /**
     * Must run after contentsList is filled and after onCreateView has set mListView; the handler
     * calls it on success.
     */
    public void initData(){
        adapter = new ContentAdapter(contentsList,getActivity());
        mListView.setAdapter(adapter);
    }


    class MyHandler extends Handler{
        /**
         * Held weakly so a pending message does not keep a destroyed fragment alive; messages are
         * dropped once the fragment is gone or no longer added.
         */
        WeakReference<ContentDetailFragment> fragment;
        public MyHandler(ContentDetailFragment fragment){
            this.fragment = new WeakReference<ContentDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentDetailFragment detailFragment = fragment.get();
            if(detailFragment!=null && detailFragment.isAdded()){
                switch (msg.what){
                    case INIT_SUCCESS:
                        initData();
                        break;
                    case INIT_FAILED:
                        ToastUtils.show(getActivity(),"网络错误，请联系管理员！");
                        break;
                }
            }
        }
    }
}

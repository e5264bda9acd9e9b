/*
 * Lists PVipNews items in the item_news layout, showing each item's content, title and creation
 * time. getView parses each list entry through a Gson-to-JsonUtil round trip and reuses row views
 * through a tagged holder. It then calls initView, which copies the three values into the row.
 */
package brivetec.huashujia.www.net.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.bean.PVipNews;
import brivetec.huashujia.www.net.util.JsonUtil;

public class PVipNewsAdapter extends BaseAdapter {
    /**
     * Backing list; null is shown as an empty list, and getItem then returns null.
     */
    private ArrayList<PVipNews> mPVipNewsList;
    LayoutInflater mInflater;

    public PVipNewsAdapter(ArrayList<PVipNews> mNewsList, Context context) {
        this.mPVipNewsList = mNewsList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (mPVipNewsList == null ? 0 : mPVipNewsList.size());
    }

    @Override
    public Object getItem(int position) {
        return (mPVipNewsList == null ? null : this.mPVipNewsList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Gson gson = new Gson();
        // The row is filled from the parsed PVipNews, not from the list entry object.
        PVipNews bean = JsonUtil.parseJson(gson.toJson(mPVipNewsList.get(position)), PVipNews.class);
        ViewHoder viewHoder = null;
        // Only newly inflated rows look up their views; recycled rows read the holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_news, null);
            viewHoder = new ViewHoder();
            viewHoder.joke_content = (TextView) convertView.findViewById(R.id.joke_content);
            viewHoder.joke_name = (TextView) convertView.findViewById(R.id.joke_name);
            viewHoder.direc_name = (TextView) convertView.findViewById(R.id.direc_name);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        initView(viewHoder, bean);
        return convertView;
    }

    public void initView(ViewHoder viewHoder, PVipNews bean) {
        viewHoder.joke_content.setText(bean.getContent());
        viewHoder.joke_name.setText(bean.getTitle());
        // The view with id direc_name receives the creation time string here, not a directory
        // name.
        viewHoder.direc_name.setText(bean.getCreateTimeStr());
    }

    /**
     * Caches the three TextViews of one item_news row.
     */
    class ViewHoder {
        private TextView joke_content;
        private TextView joke_name;
        private TextView direc_name;
    }

}

/*
 * Fills a grid of NewCategory entries, showing only each entry's directory name in the
 * item_gridview layout. getView parses each entry through a Gson-to-JsonUtil round trip, reuses
 * cells through a tagged holder and hands the parsed bean to initView. The category adapters in
 * this package build one of these for each row's child list.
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
import brivetec.huashujia.www.net.news.bean.NewCategory;
import brivetec.huashujia.www.net.util.JsonUtil;

public class GridViewItemAdapter extends BaseAdapter {
    private ArrayList<NewCategory> mCategoryList;
    LayoutInflater mInflater;


    public GridViewItemAdapter(ArrayList<NewCategory> mCategoryList, Context context) {
        this.mCategoryList = mCategoryList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list, such as a parent with no child list, yields an empty grid instead of an
        // error.
        return (mCategoryList == null ? 0 : mCategoryList.size());
    }

    @Override
    public Object getItem(int position) {
        return (mCategoryList == null ? null : this.mCategoryList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Gson gson = new Gson();
        // This cell shows the bean parsed back from JSON, not the list entry itself.
        NewCategory bean = JsonUtil.parseJson(gson.toJson(mCategoryList.get(position)), NewCategory.class);
        ViewHoder viewHoder = null;
        // The holder is cached in the cell's tag, so findViewById runs only for newly inflated
        // cells.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gridview, null);
            viewHoder = new ViewHoder();
            viewHoder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        initView(viewHoder, bean);
        return convertView;
    }

    public void initView(ViewHoder viewHoder, NewCategory bean) {
        viewHoder.title.setText(bean.getDirecName());
    }

    class ViewHoder {
        private TextView title;
    }

}

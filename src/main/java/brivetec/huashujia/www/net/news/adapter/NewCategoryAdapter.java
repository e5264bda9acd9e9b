/*
 * Shows parent categories, each row holding a title and a ClassifyGridView of that parent's
 * children. getView parses the parent and reuses the row holder. initView then attaches a new
 * GridViewItemAdapter for the child list, and getView installs a click listener on the grid. A
 * click re-reads the parent at the row's position, takes the child at the clicked cell and starts
 * ContentVipActivity with that child's directory id, applying the transition through the given
 * Activity.
 */
package brivetec.huashujia.www.net.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.activity.ContentVipActivity;
import brivetec.huashujia.www.net.news.bean.NewCategory;
import brivetec.huashujia.www.net.news.news_inner.ClassifyGridView;
import brivetec.huashujia.www.net.util.JsonUtil;

public class NewCategoryAdapter extends BaseAdapter {
    private ArrayList<NewCategory> mCategoryList;
    LayoutInflater mInflater;
    /**
     * Replaced on every bind, so it holds the grid adapter of the most recently bound row.
     */
    GridViewItemAdapter gridViewItemAdapter;
    Context context;
    Activity ac;
    /**
     * Set to true just before the activity starts and back to false right after, inside the same
     * click call.
     */
    private boolean isOpen = false;
    /**
     * Written by the click listener with the parent of the last clicked cell; the local bean in
     * getView is a separate variable.
     */
    NewCategory bean;

    public NewCategoryAdapter(ArrayList<NewCategory> mCategoryList, Context context, Activity ac) {
        this.mCategoryList = mCategoryList;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.ac = ac;
    }

    @Override
    public int getCount() {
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
        final NewCategory bean = JsonUtil.parseJson(gson.toJson(mCategoryList.get(position)), NewCategory.class);
        ViewHoder viewHoder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_category_item, null);
            viewHoder = new ViewHoder();
            viewHoder.title = (TextView) convertView.findViewById(R.id.title_parent);
            viewHoder.gridView = (ClassifyGridView) convertView.findViewById(R.id.my_gridview);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        initView(viewHoder, bean, position);
        // The listener is set again on each bind, so a recycled row's grid uses its current
        // position.
        viewHoder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                NewCategoryAdapter.this.bean = JsonUtil.parseJson(JsonUtil.toJSON(mCategoryList.get(position)), NewCategory.class);
                // position1 indexes the parent's child list, in the same order that
                // GridViewItemAdapter displays it.
                NewCategory bean2 = JsonUtil.fromJson(JsonUtil.toJSON(NewCategoryAdapter.this.bean.getChildList().get(position1)), NewCategory.class);
                if (isOpen == false) {
                    isOpen = true;
                    Intent intent = new Intent(context, ContentVipActivity.class);
                    // "type" is always 1; "id" carries the clicked child's directory id.
                    intent.putExtra("type", 1);
                    intent.putExtra("id", bean2.getDirecId());
                    context.startActivity(intent);
                    // overridePendingTransition is an Activity method, so it goes through ac right
                    // after startActivity.
                    ac.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    isOpen = false;
                }

            }
        });
        return convertView;
    }

    public void initView(ViewHoder viewHoder, NewCategory bean, int position) {
        // A fresh grid adapter per bind keeps a recycled row from showing the previous parent's
        // children.
        gridViewItemAdapter = new GridViewItemAdapter(bean.getChildList(), context);
        viewHoder.gridView.setAdapter(gridViewItemAdapter);
        viewHoder.title.setText(bean.getDirecName());
    }

    class ViewHoder {
        private TextView title;
        private ClassifyGridView gridView;

    }

}

/*
 * Shows a list of PImage beans as rows built from the item_image layout, reusing rows through a
 * holder kept in each row's tag. getView turns each item into JSON and parses it back through
 * JsonUtil before passing the result to initView.
 */
package brivetec.huashujia.www.net.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.bean.PImage;
import brivetec.huashujia.www.net.util.JsonUtil;

public class ImageListAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list, so it can end up null; getCount and getItem both
     * check for that.
     */
    ArrayList<PImage> mImageList = new ArrayList<>();

    public ImageListAdapter(ArrayList<PImage> mImageList, Context context) {
        this.mImageList = mImageList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        return mImageList == null ? 0 : mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList == null ? null : mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gson gson = new Gson();
        // Serializes the item with Gson, then parses that JSON back into a PImage through
        // JsonUtil.
        PImage bean = JsonUtil.parseJson(gson.toJson(mImageList.get(position)), PImage.class);
        ViewHoder hoder;
        // A new row gets a fresh holder in its tag, and a recycled row reads its holder back from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image, null);
            hoder = new ViewHoder();
            convertView.setTag(hoder);
        } else {
            hoder = (ViewHoder) convertView.getTag();
        }
        initView(hoder, bean);
        return convertView;
    }

    public void initView(ViewHoder hoder, PImage bean) {
        Log.e("jin", "chushihua");
    }

    class ViewHoder {
        private SmartImageView imgUrl;        //图片
    }
}

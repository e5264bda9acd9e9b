/*
 * Renders a list of Content items as rows, each with a name, content, detail, directory name and
 * update time. getView turns each list entry into a Content through a Gson-to-JsonUtil round trip,
 * reuses rows through a tagged holder, and passes the parsed bean to initView. The four-argument
 * constructor puts the adapter in search mode, which highlights the search text in red inside
 * three fields; the mode and search text are fixed for the adapter's lifetime.
 */
package brivetec.huashujia.www.net.news.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import brivetec.huashujia.www.net.R;
import brivetec.huashujia.www.net.news.bean.Content;
import brivetec.huashujia.www.net.util.JsonUtil;

public class ContentAdapter extends BaseAdapter {
    /**
     * A null list counts as empty in getCount and makes getItem return null.
     */
    private ArrayList<Content> mContentList;
    LayoutInflater mInflater;
    //是否是搜索的内容适配器
    boolean isSearch = false;
    /**
     * Search text to highlight; only the four-argument constructor sets it.
     */
    String text;

    public ContentAdapter(ArrayList<Content> mContentList, Context context) {
        this.mContentList = mContentList;
        mInflater = LayoutInflater.from(context);
    }

    public ContentAdapter(ArrayList<Content> mContentList, Context context, boolean isSearch, String text) {
        this.mContentList = mContentList;
        mInflater = LayoutInflater.from(context);
        this.isSearch = isSearch;
        this.text = text;
    }

    @Override
    public int getCount() {
        return (mContentList == null ? 0 : mContentList.size());
    }

    @Override
    public Object getItem(int position) {
        return (mContentList == null ? null : this.mContentList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The entry is serialized with Gson and parsed back by JsonUtil.parseJson, and the row is
        // filled from that parsed Content.
        Gson gson = new Gson();
        Content bean = JsonUtil.parseJson(gson.toJson(mContentList.get(position)), Content.class);
        ViewHoder viewHoder = null;
        // The holder lives in the row's tag, so a recycled row skips the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_content, null);
            viewHoder = new ViewHoder();
            viewHoder.joke_content = (TextView) convertView.findViewById(R.id.joke_content);
            viewHoder.joke_name = (TextView) convertView.findViewById(R.id.joke_name);
            viewHoder.direc_name = (TextView) convertView.findViewById(R.id.direc_name);
            viewHoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHoder.joke_content_detail = (TextView) convertView.findViewById(R.id.joke_content_detail);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        initView(viewHoder, bean);
        return convertView;
    }

    public void initView(ViewHoder viewHoder, Content bean) {
        // A null bean leaves the holder's views as they are.
        if (bean != null) {
            if (isSearch) {
                String hit = TextUtils.htmlEncode(text); // 内容按文字显示，只有标红是 HTML
                // Matching runs on the encoded forms. For example, the text "a<b" becomes
                // "a&lt;b", and the content "x a<b" becomes "x <font color='red'>a&lt;b</font>",
                // which shows as "x a<b" with the match in red. Every case-sensitive occurrence is
                // marked. Newlines become <br/> because fromHtml would otherwise fold them into
                // spaces. Empty search text only inserts empty tags.
                viewHoder.joke_content.setText(Html.fromHtml(TextUtils.htmlEncode(bean.getJokeContent()).replace(hit, "<font color='red'>" + hit + "</font>").replaceAll("\\n", "<br/>")));
                viewHoder.joke_content_detail.setText(Html.fromHtml(TextUtils.htmlEncode(bean.getJokeContentDetail()).replace(hit, "<font color='red'>" + hit + "</font>").replaceAll("\\n", "<br/>")));
                viewHoder.joke_name.setText(Html.fromHtml(TextUtils.htmlEncode(bean.getJokeName()).replace(hit, "<font color='red'>" + hit + "</font>").replaceAll("\\n", "<br/>")));
                // INVISIBLE keeps the content view's space. The plain branch never changes
                // visibility, so its rows keep the layout defaults.
                viewHoder.joke_content.setVisibility(View.INVISIBLE);
                viewHoder.joke_content_detail.setVisibility(View.VISIBLE);
                viewHoder.direc_name.setText(bean.getDirecName());
                viewHoder.tv_time.setText(bean.getUpdateTimeStr());
            } else {
                // Plain mode sets the five fields as raw text, with no HTML handling.
                viewHoder.joke_content.setText(bean.getJokeContent());
                viewHoder.joke_name.setText(bean.getJokeName());
                viewHoder.direc_name.setText(bean.getDirecName());
                viewHoder.tv_time.setText(bean.getUpdateTimeStr());
                viewHoder.joke_content_detail.setText(bean.getJokeContentDetail());
            }

        }
    }

    /**
     * Holds the five TextViews of one inflated row; it is stored as that row's tag.
     */
    class ViewHoder {
        private TextView joke_content;
        private TextView joke_name;
        private TextView direc_name;
        private TextView tv_time;
        private TextView joke_content_detail;
    }

}

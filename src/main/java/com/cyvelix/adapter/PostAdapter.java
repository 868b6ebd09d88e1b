/*
 * Shows help-center posts in a ListView, one title per row. It uses the same help_list_item layout
 * and title id as the category list. A recycled row brings its TextView back through the
 * ViewHolder in its tag, so the view lookup happens only when a row is first inflated.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Post;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * Project:CYVELIX
 * 帮助中心文档列表adapter
 */
public class PostAdapter extends BaseAdapter {

    private Context context;
    private List<Post> list;

    public PostAdapter(List<Post> list, Context context) {
        // The list is not copied: callers that change it must call notifyDataSetChanged.
        this.list = list;
        this.context = context;
        // Required before getView, which turns layout and id names into resource ids through
        // ResourceIDFinder.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Post getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so it shifts when items before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("help_list_item"), null, false);
            holder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("help_list_item_title"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Post post = getItem(position);
        holder.title.setText(post.getTitle());
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
    }

}

/*
 * Adapts a list of Forum posts for a list view, with each row inflated from the help_list_item
 * layout and showing only the post title. Layout and view IDs are resolved by name through
 * ResourceIDFinder, which the constructor initialises, and rows are recycled with a ViewHolder
 * kept in the view's tag.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Forum;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * Project:CYVELIX
 * 帮助中心帖子列表adapter
 */
public class ForumAdapter extends BaseAdapter {

    private Context context;
    private List<Forum> list;

    public ForumAdapter(List<Forum> list, Context context) {
        this.list = list;
        this.context = context;
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Forum getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row does the inflate and lookup; a recycled row reuses its cached title view,
        // so binding just replaces the text.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("help_list_item"), null, false);
            holder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("help_list_item_title"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Forum forum = getItem(position);
        holder.title.setText(forum.getTitle());
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
    }


}

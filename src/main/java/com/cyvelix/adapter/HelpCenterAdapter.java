/*
 * Shows help-center categories in a ListView, one title per row, using the help_list_item layout.
 * Rows are recycled: a reused row gets its TextView back from the ViewHolder in its tag instead of
 * looking it up again.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Category;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * Project:CYVELIX
 * 帮助中心分类列表adapter
 */
public class HelpCenterAdapter extends BaseAdapter {

    private Context context;
    private List<Category> list;

    public HelpCenterAdapter(List<Category> list, Context context) {
        // Kept by reference: changes made by the caller appear after notifyDataSetChanged.
        this.list = list;
        this.context = context;
        // getView resolves names through ResourceIDFinder, so it must be initialised before the
        // first row is built.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Category getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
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
        Category category = getItem(position);
        holder.title.setText(category.getTitle());
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
    }

}

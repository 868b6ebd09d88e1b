/*
 * Adapts a list of tickets (Request) to a ListView. Each row inflates feed_back_list_item and
 * shows the ticket's title, status and creation time. A recycled row keeps its three TextViews in
 * a ViewHolder stored as the view's tag, so the lookups by id happen only once per row view.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.Request;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * Project:CYVELIX
 * 我的反馈（工单）列表adapter
 */
public class FeedBackAdapter extends BaseAdapter {

    private Context context;
    private List<Request> list;

    public FeedBackAdapter(List<Request> list, Context context) {
        // The list is stored by reference. A caller that changes it afterwards must call
        // notifyDataSetChanged for the rows to follow.
        this.list = list;
        this.context = context;
        // ResourceIDFinder is initialised here because getView resolves layout and id names
        // through it.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Request getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever items are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with no parent, so the layout's root layout-params are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("feed_back_list_item"), null, false);
            holder.title = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_list_item_title"));
            holder.status = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_list_item_status"));
            holder.date = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_list_item_date"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Request request = getItem(position);
        holder.title.setText(request.getTitle());
        holder.status.setText(request.getStatus());
        holder.date.setText(request.getCreated_at());
        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView status;
        private TextView date;
    }

}

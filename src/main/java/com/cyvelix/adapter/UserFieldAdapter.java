/*
 * Lists user fields as name and value pairs, one kf5_user_field_item row each. The two TextViews
 * of a row are found once when it is inflated and kept in a ViewHolder in its tag. When the
 * ListView recycles a row, only the texts are replaced.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelix.model.UserField;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.List;

/**
 * Project:CYVELIX
 * 工单属性列表adapter
 */
public class UserFieldAdapter extends BaseAdapter {

    private Context context;
    private List<UserField> list;

    public UserFieldAdapter(List<UserField> list, Context context) {
        // Stored by reference: later changes to the list show only after notifyDataSetChanged.
        this.list = list;
        this.context = context;
        // getView looks its layout and ids up by name, which needs ResourceIDFinder to be
        // initialised first.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserField getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not tied to a particular field.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, and only when the list has no recycled row to offer.
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_user_field_item"), null, false);
            holder.name = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_user_field_name"));
            holder.value = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("kf5_user_field_value"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserField userField = getItem(position);
        holder.name.setText(userField.getName());
        holder.value.setText(userField.getValue());
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView value;
    }

}

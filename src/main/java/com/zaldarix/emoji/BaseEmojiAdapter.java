/*
 * Feeds a list of Emojicon items to a grid or list view, one inflated cell per emoji, with the
 * emoji text set on an EmojiconTextView. The layout and view ids are resolved by name through
 * ResourceIDFinder, which the constructor initialises first. Cells are recycled: a new view is
 * inflated only when convertView is null.
 */
package com.zaldarix.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldarix.emojicon.emoji.Emojicon;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.view.EmojiconTextView;

import java.util.List;

public class BaseEmojiAdapter extends BaseAdapter {

    private Context context;
    private List<Emojicon> list;

    public BaseEmojiAdapter(Context context, List<Emojicon> list) {
        this.context = context;
        this.list = list;
        // Must run before getView, because getView looks up the layout and the view id by name
        // through this finder.
        ResourceIDFinder.init(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Emojicon getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the emoji itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh cell is inflated and looked up. A recycled cell carries its holder in the
        // tag, so the lookup by name is skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("kf5_emojicon_item"), null, false);
            holder.icon = (EmojiconTextView)convertView.findViewById(ResourceIDFinder.getResIdID("kf5_emojicon_icon"));
            // Turns off the system-default emoji drawing on this text view.
            holder.icon.setUseSystemDefault(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Emojicon emojicon = getItem(position);
        // Runs for both new and recycled cells, so a reused cell always shows the emoji at its new
        // position.
        holder.icon.setText(emojicon.getEmoji());
        return convertView;
    }


    private class ViewHolder{

        EmojiconTextView icon;
    }

}

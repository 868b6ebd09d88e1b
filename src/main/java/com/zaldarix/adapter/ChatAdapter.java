/*
 * Builds the chat list's rows from a shared list of IMMessage objects: date rows, and text, image,
 * file or voice rows for either side. getItemViewType maps each message to one of nine view types,
 * and getView inflates and binds the layout for that type. Layouts and view ids are looked up by
 * name through ResourceIDFinder, so its init in the constructor must run before any row is built.
 * Each type keeps its views in its own holder, stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.zaldarix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.CircleImageView;
import com.cyvelix.view.MaskImage;
import com.cyvelix.view.RichTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldarix.adapter.listener.VoicePlayClickListener;
import com.zaldarix.adapter.viewholder.DateHolder;
import com.zaldarix.adapter.viewholder.FileHolder;
import com.zaldarix.adapter.viewholder.ImageHolder;
import com.zaldarix.adapter.viewholder.TextHolder;
import com.zaldarix.adapter.viewholder.VoiceHolder;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;

import java.util.List;

/**
 * Rows of the chat list: date rows and the agent's (left) or visitor's (right) text, image, file
 * and voice messages; a visitor's row shows its send state (1 sending, -1 failed).
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Each kind's agent row uses an odd number and its visitor row the next even one (text 1/2,
     * image 3/4, file 5/6, voice 7/8), while dates use 0 on both sides; getView relies on this
     * odd/even split to pick the layout side.
     */
    private static final int TYPE_DATE = 0, TYPE_TEXT = 1, TYPE_IMAGE = 3, TYPE_FILE = 5, TYPE_VOICE = 7;

    private Activity activity;
    private List<IMMessage> list;

    public ChatAdapter(Activity activity, List<IMMessage> list) {
        this.activity = activity;
        this.list = list;
        // Inflate and find resolve names through ResourceIDFinder, so it is initialised here
        // before the list asks for any row.
        ResourceIDFinder.init(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // View types run from 0 to 8 (voice visitor is 7 + 1), so the count must be 9; a larger
        // type would fall outside the recycler's per-type pools.
        return 9;
    }

    /** The kind's type for the agent's row, one more for the visitor's. */
    @Override
    public int getItemViewType(int position) {
        IMMessage message = getItem(position);
        int type;
        // Dates return before the side offset below, so they share type 0 whichever side the
        // message is on.
        if (message.getMessageType() == MessageType.DATE) {
            return TYPE_DATE;
        } else if (message.getMessageType() == MessageType.IMAGE) {
            type = TYPE_IMAGE;
        } else if (message.getMessageType() == MessageType.FILE) {
            type = TYPE_FILE;
        } else if (message.getMessageType() == MessageType.VOICE) {
            type = TYPE_VOICE;
        } else {
            // TEXT, and any other or null message type, falls back to a text row.
            type = TYPE_TEXT;
        }
        // Example: a visitor's image gives 3 + 1 = 4, while the agent's image stays 3.
        return message.isCom() ? type : type + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = getItem(position);
        int type = getItemViewType(position);
        // The date type 0 also gets "_right", but its layout name never uses side.
        String side = type % 2 == 1 ? "_left" : "_right";
        switch (type) {
            case TYPE_DATE: {
                DateHolder holder;
                // ListView only hands back a convertView built for the same view type, so the tag
                // cast below always matches this case.
                if (convertView == null) {
                    convertView = inflate("kf5_chat_item_date", parent);
                    holder = new DateHolder();
                    holder.tvDate = (TextView) find(convertView, "kf5_chat_item_date");
                    convertView.setTag(holder);
                } else {
                    holder = (DateHolder) convertView.getTag();
                }
                // created is in seconds
                holder.tvDate.setText(Utils.getAllTimeSecond(message.getCreated() * 1000));
                break;
            }
            case TYPE_TEXT:
            case TYPE_TEXT + 1: {
                TextHolder holder;
                if (convertView == null) {
                    convertView = inflate("kf5_chat_item_text" + side, parent);
                    holder = new TextHolder();
                    holder.headImg = (CircleImageView) find(convertView, "kf5_chat_item_head");
                    holder.contentText = (RichTextView) find(convertView, "kf5_chat_item_content");
                    holder.progressBar = (ProgressBar) find(convertView, "kf5_chat_item_progress");
                    holder.failLayout = (RelativeLayout) find(convertView, "kf5_chat_item_fail");
                    convertView.setTag(holder);
                } else {
                    holder = (TextHolder) convertView.getTag();
                }
                holder.contentText.setText(message.getMessage());
                // The status is set on every bind because a recycled row may still show the
                // previous message's progress or failure.
                showSendStatus(message, holder.progressBar, holder.failLayout);
                break;
            }
            case TYPE_IMAGE:
            case TYPE_IMAGE + 1: {
                ImageHolder holder;
                if (convertView == null) {
                    convertView = inflate("kf5_chat_item_image" + side, parent);
                    holder = new ImageHolder();
                    holder.imageView = (CircleImageView) find(convertView, "kf5_chat_item_head");
                    holder.maskImage = (MaskImage) find(convertView, "kf5_chat_item_image");
                    holder.progressBar = (ProgressBar) find(convertView, "kf5_chat_item_progress");
                    holder.relativeLayout = (RelativeLayout) find(convertView, "kf5_chat_item_fail");
                    convertView.setTag(holder);
                } else {
                    holder = (ImageHolder) convertView.getTag();
                }
                // The image is loaded only when the message carries an upload; its URL goes
                // straight to the shared ImageLoader.
                if (message.getUpload() != null) {
                    ImageLoader.getInstance().displayImage(message.getUpload().getUrl(), holder.maskImage);
                }
                showSendStatus(message, holder.progressBar, holder.relativeLayout);
                break;
            }
            case TYPE_FILE:
            case TYPE_FILE + 1: {
                FileHolder holder;
                if (convertView == null) {
                    convertView = inflate("kf5_chat_item_file" + side, parent);
                    holder = new FileHolder();
                    holder.imageView = (CircleImageView) find(convertView, "kf5_chat_item_head");
                    holder.tvFileName = (TextView) find(convertView, "kf5_chat_item_file_name");
                    convertView.setTag(holder);
                } else {
                    holder = (FileHolder) convertView.getTag();
                }
                // The upload's name is preferred; without an upload the message text stands in as
                // the name.
                holder.tvFileName.setText(message.getUpload() != null ? message.getUpload().getName() : message.getMessage());
                break;
            }
            // Only types 7 and 8 can reach this branch, since getItemViewType returns no other
            // value.
            default: {
                VoiceHolder holder;
                if (convertView == null) {
                    convertView = inflate("kf5_chat_item_voice" + side, parent);
                    holder = new VoiceHolder();
                    holder.headImg = (CircleImageView) find(convertView, "kf5_chat_item_head");
                    holder.relativeLayout = (RelativeLayout) find(convertView, "kf5_chat_item_voice");
                    holder.progressBar = (ProgressBar) find(convertView, "kf5_chat_item_progress");
                    convertView.setTag(holder);
                } else {
                    holder = (VoiceHolder) convertView.getTag();
                }
                // The speaker icon's src is an animation-list, which the listener starts while playing.
                ImageView icon = (ImageView) find(holder.relativeLayout, "kf5_chat_item_voice_icon");
                // A new listener is set on each bind so that a recycled row plays its current
                // message, not the one it showed before.
                holder.relativeLayout.setOnClickListener(new VoicePlayClickListener(message, icon, null, activity, this));
                // Voice rows have no failure view, so only the progress bar is updated.
                showSendStatus(message, holder.progressBar, null);
                break;
            }
        }
        return convertView;
    }

    /** The agent's rows have neither view. */
    private void showSendStatus(IMMessage message, ProgressBar progressBar, View failView) {
        // Status 1 shows the progress bar, -1 shows the failure view, and 0 or any other value
        // hides both.
        if (progressBar != null) {
            progressBar.setVisibility(message.getSendStatus() == 1 ? View.VISIBLE : View.GONE);
        }
        if (failView != null) {
            failView.setVisibility(message.getSendStatus() == -1 ? View.VISIBLE : View.GONE);
        }
    }

    private View inflate(String layoutName, ViewGroup parent) {
        // attachToRoot is false because ListView attaches the row itself; the parent only supplies
        // layout parameters.
        return LayoutInflater.from(activity).inflate(ResourceIDFinder.getResLayoutID(layoutName), parent, false);
    }

    private View find(View view, String idName) {
        // The id is resolved by name at each call, so a misspelt name fails here rather than at
        // compile time.
        return view.findViewById(ResourceIDFinder.getResIdID(idName));
    }
}

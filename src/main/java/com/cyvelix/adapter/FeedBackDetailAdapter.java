/*
 * Binds a list of Comment objects to rows showing the author name, text, creation time, a grid of
 * attachment thumbnails and a progress bar for comments not yet marked successful. Each row that
 * has attachments gets its own inner ImageAdapter, plus click and long-click listeners built
 * around that comment's attachment list. A tap opens ImageActivity with every attachment URL and
 * the tapped index. A long press either reports the file as already saved or, after a confirmation
 * dialog, asks NetCloud to download it, with the shared loadListener reporting success. Layouts,
 * view IDs and strings are resolved by name through ResourceIDFinder, which the constructor
 * initialises.
 */
package com.cyvelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.cyvelix.ImageActivity;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.FileUtiles;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.cyvelix.view.MessageBox;
import com.cyvelix.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Project:CYVELIX
 * 留言回复详情的Adapter，适用于留言回复详情中的回复
 */
public class FeedBackDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * up once the adapter is told its data changed.
     */
    private List<Comment> list;

    public FeedBackDetailAdapter(Context context, List<Comment> list) {
        this.context = context;
        this.list = list;
        // Runs before any of the by-name layout, id and string lookups that getView and the
        // listeners make.
        ResourceIDFinder.init(context);
    }

    public FeedBackDetailAdapter(Context context, List<Comment> list, ImageLoader imageLoader) {
        this(context, list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: child views are looked up only when a row is first inflated, then
        // cached in a ViewHolder stored as the view's tag and reused on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent and attachToRoot false, so the list view attaches the
            // returned row itself.
            convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("feed_back_detail_item"), null, false);
            holder.tvContent = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_content"));
            holder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_date"));
            holder.tvName = (TextView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detail_name"));
            holder.gridView = (NoScrollGridView) convertView.findViewById(ResourceIDFinder.getResIdID("feed_back_detai_grid_view"));
            holder.progressBar = (ProgressBar) convertView.findViewById(ResourceIDFinder.getResIdID("progressBar"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        holder.tvContent.setText(comment.getContent());
        holder.tvDate.setText(comment.getCreated_at());
        holder.tvName.setText(comment.getAuthor_name());
        // A null or empty attachment list hides the grid with GONE, which also drops thumbnails a
        // recycled row may still hold from an earlier comment and removes the grid's space.
        if (null != comment.getList() && comment.getList().size() > 0) {
            // A fresh ImageAdapter and fresh listeners are built on every bind, so taps and long
            // presses act on this comment's attachments and not on those of the comment the
            // recycled row showed before.
            ImageAdapter imageAdapter = new ImageAdapter(comment.getList(), context);
            holder.gridView.setVisibility(View.VISIBLE);
            holder.gridView.setAdapter(imageAdapter);
            holder.gridView.setOnItemClickListener(new ItemClickListener(comment.getList()));
            holder.gridView.setOnItemLongClickListener(new ItemLongClickListener(comment.getList()));
        } else {
            holder.gridView.setVisibility(View.GONE);
        }
        // The spinner shows while isSuccess is false; INVISIBLE rather than GONE keeps its space,
        // so the row does not shift when the state changes.
        if (comment.isSuccess()) {
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds a row's child views, found once at inflation, so rebinding avoids repeated
     * findViewById calls.
     */
    private class ViewHolder {
        private TextView tvName;
        private TextView tvContent;
        private TextView tvDate;
        private NoScrollGridView gridView;
        private ProgressBar progressBar;
    }

    /**
     * 获取网络图片时，长按事件触发下载
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Attachments of the comment whose grid this listener is set on; the long-pressed grid
         * position indexes straight into this list.
         */
        private List<Attachment> attachments;

        public ItemLongClickListener(List<Attachment> list) {
            this.attachments = list;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            final Attachment attachment = attachments.get(position);
            // Only the attachment name is passed to the existence check; if it reports a file, a
            // short toast replaces the download dialog.
            if (FileUtiles.isFileExist(attachments.get(position).getName())) {
                Toast.makeText(context, ResourceIDFinder.getResStringID("downed"), Toast.LENGTH_SHORT).show();
            } else {
                String title = context.getResources().getString(ResourceIDFinder.getResStringID("down_attach"), attachment.getName());
                // The cancel button has no listener; only the confirm button dismisses the box,
                // shows the downing toast and starts the request with the attachment's URL and
                // name, with the result going to loadListener.
                new MessageBox(context)
                        .setTitle("温馨提示").setMessage("是否下载当前文件？")
                        .setButton1("取消", null)
                        .setButton2("确定", new MessageBox.onClickListener() {
                            @Override
                            public void onClick(MessageBox msgbox) {
                                msgbox.dismiss();
                                Toast.makeText(context, context.getResources().getString(ResourceIDFinder.getResStringID("downing")), Toast.LENGTH_SHORT).show();
                                NetCloud.INSTANCE.sendGetFileRequest(context, attachment.getContent_url(), attachment.getName(), loadListener);
                            }

                        }).show();
            }
            // Returning true consumes the long press, so the grid does not also deliver an item
            // click and open the image viewer.
            return true;
        }

    }

    /**
     * 下载文件的加载监听
     */
    private DataLoadListener loadListener = new DataLoadListener() {

        @Override
        public void onLoadData(MessageStatus status) {
            // This one listener serves every download started from this adapter; only
            // StatusCode.SUCCESS gives feedback, with the downing_ok string formatted with
            // GlobalVariable.SAVE, and any other status shows nothing.
            if (status.getErrorStatus() == StatusCode.SUCCESS) {
                String downOk = context.getResources().getString(ResourceIDFinder.getResStringID("downing_ok"), GlobalVariable.SAVE);
                Toast.makeText(context, downOk, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 获取网络图片时，点击事件跳转至详情
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Attachment list of the tapped comment; every URL in it is sent to the viewer, not only
         * the tapped one.
         */
        private List<Attachment> list;

        public ItemClickListener(List<Attachment> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // URLs are collected in list order, so the grid position sent as image_index points at
            // the tapped image; tapping the third of four thumbnails sends index 2 with all four
            // URLs.
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                Attachment attachment = list.get(i);
                urls.add(attachment.getContent_url());
            }
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra("image_index", position);
            // The cast holds because urls was created as an ArrayList, which is the type
            // putStringArrayListExtra takes.
            intent.putStringArrayListExtra("image_urls", (ArrayList<String>) urls);
            context.startActivity(intent);
        }
    }

    /**
     * 留言回复中获取图片的GirdView的Adapter
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * One grid cell per attachment, in list order.
         */
        private List<Attachment> attachments;
        private Context context;

        public ImageAdapter(List<Attachment> attachments, Context context) {
            this.attachments = attachments;
            this.context = context;
        }

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public Attachment getItem(int position) {
            return attachments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return attachments.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(ResourceIDFinder.getResLayoutID("grid_view_item"), null, false);
                holder.imageView = (ImageView) convertView.findViewById(ResourceIDFinder.getResIdID("image_view"));
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // Each cell is a square one third of the display width after subtracting 3 × 16
                // pixels; at a width of 1080 that gives (1080 - 48) / 3 = 344, with integer
                // division dropping any remainder. The size is set only at inflation, because
                // recycled cells keep it.
                params.width = (Utils.getDisplayWidth(context) - 3 * 16) / 3;
                params.height = (Utils.getDisplayWidth(context) - 3 * 16) / 3;
                holder.imageView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Attachment attachment = attachments.get(position);

            if (attachment.getContent_url().startsWith("http")) {
                ImageLoader.getInstance().displayImage(attachment.getContent_url(), holder.imageView);
            } else {
                ImageLoader.getInstance().displayImage("file://" + attachment.getContent_url(), holder.imageView);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }

    }

}

package com.cyvelix.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.kf5.support.v4.app.Fragment;
import com.zaldarix.photoview.PhotoViewAttacher;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.support.imageloader.core.KF5ImageLoader;
import com.support.imageloader.core.assist.FailReason;
import com.support.imageloader.core.listener.ImageLoadingListener;

/**
 * 查看大图
 */
public class ImageDetailFragment extends Fragment {

    private String mImageUrl;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;

    private View v;

    private ProgressBar progressBar;

    private String layoutName = "image_detail_fragment";

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the URL stays null, and onActivityCreated would then fail on
        // startsWith.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ResourceIDFinder.init(getActivity());
        int layoutID = ResourceIDFinder.getResLayoutID("kf5_image_detail_fragment");
        // A missing layout returns null with no view, and the later load then runs with null
        // views.
        if (layoutID > 0) {
            v = inflater.inflate(layoutID, container, false);
            int mImageViewID = ResourceIDFinder.getResIdID("kf5_image");
            // Each missing ID shows a toast naming the layout, ID and widget type, and returns no
            // view.
            if (mImageViewID == 0) {
                Utils.showIDToast(getActivity(), layoutName, "kf5_image", "ImageView");
                return null;
            }
            mImageView = (ImageView)v.findViewById(mImageViewID);
            int progressBarID = ResourceIDFinder.getResIdID("kf5_loading");
            if (progressBarID == 0) {
                Utils.showIDToast(getActivity(), layoutName, "kf5_loading", "ProgressBar");
                return null;
            }
            progressBar = (ProgressBar)v.findViewById(progressBarID);
            // The attacher must wrap the ImageView before loading, since onLoadingComplete calls
            // update() on it.
            mAttacher = new PhotoViewAttacher(mImageView);

            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View arg0, float arg1, float arg2) {
                    getActivity().finish();
                }
            });

        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String imageUrl;
        if (mImageUrl.startsWith("http"))
            imageUrl = mImageUrl;
        else
            imageUrl = "file://" + mImageUrl;
        KF5ImageLoader.getInstance().displayImage(imageUrl, mImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                String message = null;
                switch (arg2.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // The callback can come after the fragment is detached, when getActivity() may
                // return null, so the toast is only shown while added.
                if(isAdded())
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                progressBar.setVisibility(View.GONE);
                // Refreshes zoom bounds for the newly set bitmap's size.
                mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
    }
}

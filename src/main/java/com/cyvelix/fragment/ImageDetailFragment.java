/*
 * Shows one image full screen, loaded by universal-image-loader from either a web URL or a local
 * file path. newInstance puts the URL in the argument bundle, onCreate reads it back, and
 * onCreateView builds the layout, image view, progress bar and PhotoViewAttacher by looking up
 * resource names at runtime. onActivityCreated runs after onCreateView and starts the load, and
 * its listener uses those views. The progress bar is shown while loading, failures show a toast,
 * and tapping the photo finishes the hosting activity.
 */
package com.cyvelix.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvelix.photoview.PhotoViewAttacher;
import com.cyvelix.utils.ResourceIDFinder;
import com.cyvelix.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片全屏显示界面
 */

public class ImageDetailFragment extends Fragment {
	/**
	 * Web URL or local file path taken from the "url" argument; its prefix chooses the loading
	 * branch in onActivityCreated.
	 */
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	/**
	 * Created in onCreateView around mImageView and refreshed after each successful load.
	 */
	private PhotoViewAttacher mAttacher;
	private View mRootView;
	/**
	 * Resolved to a layout id at runtime through ResourceIDFinder rather than through a compiled R
	 * constant.
	 */
	private String layoutName = "image_detail_fragment";
	/**
	 * 工厂方法，方便生成当前的实例
	 * @param imageUrl
	 *            当前展示的图片
	 * @return
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		// The URL goes into the argument bundle under "url", the key onCreate reads, rather than
		// into a field.
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	/**
	 * 空的构造函数，提供给系统在重新创建之前恢复时使用
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mImageUrl stays null when the fragment was created without arguments.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 将布局解析成View并返回
		ResourceIDFinder.init(getActivity());
		// When the returned id is not positive, nothing is inflated and mRootView is returned as
		// it stands.
		int layoutID = ResourceIDFinder.getResLayoutID(layoutName);
		if(layoutID>0){
			mRootView = inflater.inflate( layoutID, container, false);
			int imageViewID = ResourceIDFinder.getResIdID("image");
			// An id of 0 means the name was not found, so a toast names the layout, the id and the
			// expected view type, and a null view is returned.
			if(imageViewID == 0){
				Utils.showIDToast(getActivity(), layoutName, "image", "ImageView");
				return null;
			}
			mImageView = (ImageView) mRootView.findViewById(imageViewID);
			int progressBarID = ResourceIDFinder.getResIdID("loading");
			if(progressBarID==0){
				Utils.showIDToast(getActivity(), layoutName, "loading", "ProgressBar");
				return null;
			}
			progressBar = (ProgressBar) mRootView.findViewById(progressBarID);
			mAttacher = new PhotoViewAttacher(mImageView);
			// A single tap on the photo closes the whole hosting activity.
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					getActivity().finish();
				}
			});
		}

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// "https" URLs also start with "http" and take this branch; any other string is treated as
		// a local file path.
		if(mImageUrl.startsWith("http")){
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				// Types not listed leave message null.
				switch (failReason.getType()){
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
					default:
						break;
				}
				// getActivity() returns null once the fragment is detached, so the toast is
				// skipped in that case.
				if(isAdded()){
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				// Called only after the loader has put the bitmap into mImageView.
				mAttacher.update();
			}
		});
		}else{
			ImageLoader.getInstance().displayImage("file://"+ mImageUrl, mImageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					switch (failReason.getType()){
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
						default:
							break;
					}
					// As in the network branch, the toast needs an attached activity.
					if(isAdded()){
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					mAttacher.update();
				}
			});
		}
	}

}

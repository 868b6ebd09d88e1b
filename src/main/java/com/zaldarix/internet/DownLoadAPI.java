/*
 * Enum singleton that starts the background download tasks. Image downloads go through
 * BitmapAsyncTask, with a toast showing the folder on success. Voice downloads go through
 * FileDownLoadTask, whose result is not reported anywhere. The no-toast variant passes the
 * caller's own callback to BitmapAsyncTask, so the file also lands in IMAGES_PATH.
 */
package com.zaldarix.internet;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldarix.api.FileDownLoadCallBack;
import com.zaldarix.model.FilePath;

public enum DownLoadAPI {
    INSTANCE();

    /**启动一个下载图片的任务,参数包括 image Url,要保存的文件名*/
	public void startImageDownLoad(final Context context, String imageUrl, String saveName)
	{
		// The context is final because the anonymous callback uses it for the toast after the
		// download finishes.
		BitmapAsyncTask bitmapAsyncTask = new BitmapAsyncTask(context, new FileDownLoadCallBack()
		{
			@Override public void onResult(String result)
			{
				// BitmapAsyncTask returns the saved name on success, otherwise "error" or null.
				if(result!=null&&!TextUtils.equals("error",result))
				{
					Toast.makeText(context,"文件保存在:\n"+ FilePath.IMAGES_PATH,Toast.LENGTH_LONG).show();
				}
			}
		});
		// The argument order matters: the task reads the URL from params[0] and the save name from
		// params[1].
		bitmapAsyncTask.execute(imageUrl, saveName);
	}

    /**启动下载一段语音的任务,参数包括voice url,要保存的文件名*/
    public void startVoiceDownLoad(Context context, String voiceUrl, String saveName)
    {
        // No callback is attached. A caller learns that the file arrived only by checking the
        // recorder folder again, as the voice click listener does on the next tap.
        new FileDownLoadTask(context).execute(voiceUrl, saveName);
    }

    /**启动下载文件任务，没有toast，回调方法的实现，需要用户自己去实现，接口方法返回String,可以标明下载的结果*/
    public void startFileDownLoadWithNoToast(final Context context, String fileUrl, String saveName,FileDownLoadCallBack callBack)
    {
        new BitmapAsyncTask(context, callBack).execute(fileUrl, saveName);
    }

}

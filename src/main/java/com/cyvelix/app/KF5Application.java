/*
 * Application subclass that keeps process-wide state and sets up shared services at startup.
 * onCreate stores the instance in a static field returned by getInstance, initialises
 * ResourceIDFinder, fetches the ConnectivityManager used by isNetworkAvailable, and configures the
 * global ImageLoader that the adapters' thumbnail grids call. The other fields are getter and
 * setter pairs holding user, title, cookie and submission data for other classes to share.
 */
package com.cyvelix.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvelix.model.Content;
import com.cyvelix.model.User;
import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.ResourceIDFinder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class KF5Application extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called before then.
     */
    private static KF5Application INSTANCE;
    protected User user;
    protected String title;
    protected String baseString;
    protected Content content;
    private String cookieStore;
    private UserInfo person;


    private String failureInfo; // 失败的原因
    private boolean isSuccess = false; // 判断是否提交成功


    public String getFailureInfo() {
        return failureInfo;
    }

    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Starts as true until setPrintLog changes it.
     */
    private boolean printLog = true;

    public boolean isPrintLog() {
        return printLog;
    }

    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }

    private String helpAddress;

    public UserInfo getPerson() {
        return person;
    }

    public void setPerson(UserInfo person) {
        this.person = person;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User getKfUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getBaseString() {
        return baseString;
    }

    public void setBaseString(String baseString) {
        this.baseString = baseString;
    }

    public String getCookieStore() {
        return cookieStore;
    }

    public void setCookieStore(String cookieStore) {
        this.cookieStore = cookieStore;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static KF5Application getInstance() {
        return INSTANCE;
    }

    /**
     * Assigned in onCreate; isNetworkAvailable depends on it already being set.
     */
    private ConnectivityManager connectivityManager;

    /**
     * 当前网络是否可用
     *
     * @return 是否可用
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable, as does a network that reports itself as not available.
        return info != null && info.isAvailable();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the resource setup below and any later getInstance call see this
        // instance.
        INSTANCE = this;
        ResourceIDFinder.init(INSTANCE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same empty_photo drawable stands in for an empty URI, a failed load and a load still
        // in progress; RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which
        // halves bitmap memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageForEmptyUri(
                        ResourceIDFinder.getResDrawableID("empty_photo")).
                showImageOnFail(
                        ResourceIDFinder.getResDrawableID("empty_photo")).
                showImageOnLoading(
                        ResourceIDFinder.getResDrawableID("empty_photo")).
                cacheInMemory(true).
                cacheOnDisc(true).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();
        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 30 files;
        // writeDebugLogs turns on the library's debug logging.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.
                Builder(getApplicationContext()).
                defaultDisplayImageOptions(options).
                discCacheSize(50 * 1024 * 1024).
                discCacheFileCount(30).
                writeDebugLogs().
                build();
        // Must run before any displayImage call, such as the ones in the feedback adapter's
        // thumbnail grid.
        ImageLoader.getInstance().init(configuration);
    }
}

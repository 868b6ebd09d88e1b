package com.cyvelix.internet;

import com.cyvelix.app.KF5Application;

import java.net.URLEncoder;

public class SDKInterface {

    private static final String SERVER = "https://%1$s";

    private static final String USER = SERVER + "/api/mobileSdk/user";

    private static final String USER_SETTING = SERVER + "/api/mobileSdk/setting";

    private static final String JWT_TOKEN = SERVER + "/api/mobileSdk/Getjwt";

    private static final String POST_JWT = SERVER + "/api/mobileSdk/EndUserSaveToken";

    private static final String DELETE_JWT = SERVER + "/api/mobileSdk/EndUserDelToken";

    /**
     * ORDER_REQUEST and ORDER_LIST format to the same URL.
     */
    private static final String ORDER_REQUEST = SERVER + "/apiv2/requests.json";

    private static final String ORDER_LIST = SERVER + "/apiv2/requests.json";

    private static final String ORDER_REPLY_LIST = SERVER + "/apiv2/requests/%2$s/comments.json";

    /**
     * Ends in "?", so a query string such as keyword=...&page=... can follow directly.
     */
    private static final String SEARCH_ORDER = SERVER + "/apiv2/requests/search.json?";

    private static final String CATEGORIES = SERVER + "/apiv2/categories.json";

    private static final String CATEGORIES_TYPE = SERVER + "/apiv2/categories/%2$s/forums.json";

    private static final String DOCUMENT_LIST = SERVER + "/apiv2/forums/%2$s/posts.json";

    private static final String DOCUMENT_DETAIL = SERVER + "/apiv2/posts/%2$s.json";

    private static final String SEARCH_POSTS = SERVER + "/apiv2/posts/search.json?";

    private static final String ORDER_REPLY = SERVER + "/apiv2/requests/%2$s.json";

    /**
     * Ends in "?". uploadFile() appends the filename parameter right after it.
     */
    private static final String UPLOAD_FILE = SERVER + "/apiv2/attachments.json?";

    private static final String FORUMS_LIST = SERVER + "/apiv2/forums.json";

    private static final String POSTS_LIST = SERVER + "/apiv2/posts.json";

    /**
     * The only template whose path has no /api or /apiv2 prefix.
     */
    private static final String SAVETOKEN = SERVER + "/SaveToken";

    private static final String LOGIN_WITHOUT_PW = SERVER + "/api/mobileSdk/UserWithoutPassword";

    public static final String getUserWithOutPW() {
        return String.format(LOGIN_WITHOUT_PW, KF5Application.getInstance().getHelpAddress());
    }

    public static final String saveToken() {
        return String.format(SAVETOKEN, KF5Application.getInstance().getHelpAddress());
    }

    public static final String getForumsList() {
        return String.format(FORUMS_LIST, KF5Application.getInstance().getHelpAddress());
    }

    public static final String getPostsList() {
        return String.format(POSTS_LIST, KF5Application.getInstance().getHelpAddress());
    }

    public static final String uploadFile(String fileName) {
        // fileName is URL-encoded and appended after formatting, so a "%" in it is kept as text.
        return String.format(UPLOAD_FILE, KF5Application.getInstance().getHelpAddress()) + "filename=" + URLEncoder.encode(fileName);
    }

    /**
     * The id fills %2$s verbatim, with no URL encoding, so it must already be valid inside a path.
     */
    public static final String sendOrderReplyInfo(String id) {
        return String.format(ORDER_REPLY, KF5Application.getInstance().getHelpAddress(), id);
    }

    public static final String getSearchPostsList() {
        return String.format(SEARCH_POSTS, KF5Application.getInstance().getHelpAddress());
    }

    public static final String getDocumentDetail(String id) {
        return String.format(DOCUMENT_DETAIL, KF5Application.getInstance().getHelpAddress(), id);
    }

    public static final String getDocumentList(String id) {
        return String.format(DOCUMENT_LIST, KF5Application.getInstance().getHelpAddress(), id);
    }

    public static final String getCategoriesType(String id) {
        return String.format(CATEGORIES_TYPE, KF5Application.getInstance().getHelpAddress(), id);
    }

    public static final String getCategories() {
        return String.format(CATEGORIES, KF5Application.getInstance().getHelpAddress());
    }

    /**
     * Returns the template's trailing "?". The caller supplies the query after it.
     */
    public static final String getSearchOrderList() {
        return String.format(SEARCH_ORDER, KF5Application.getInstance().getHelpAddress());
    }

    public static final String getOrderReplyList(String requestId) {
        return String.format(ORDER_REPLY_LIST, KF5Application.getInstance().getHelpAddress(), requestId);
    }

    public static final String getOrderList() {
        return String.format(ORDER_LIST, KF5Application.getInstance().getHelpAddress());
    }

    public static final String createOrderRequest() {
        return String.format(ORDER_REQUEST, KF5Application.getInstance().getHelpAddress());
    }


    /**
     * The mobileSdk getters from here on take no id, only the host.
     */
    public static final String getUser() {
        return String.format(USER, KF5Application.getInstance().getHelpAddress());
    }

    public static final String getUserSetting() {
        return String.format(USER_SETTING, KF5Application.getInstance().getHelpAddress());
    }

    public static final String getJWTToken() {
        return String.format(JWT_TOKEN, KF5Application.getInstance().getHelpAddress());
    }

    public static final String postJWTToken() {
        return String.format(POST_JWT, KF5Application.getInstance().getHelpAddress());
    }

    public static final String deleteJWTToken() {
        return String.format(DELETE_JWT, KF5Application.getInstance().getHelpAddress());
    }
}

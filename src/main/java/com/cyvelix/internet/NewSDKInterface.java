/*
 * Builds the full HTTPS URLs for the SDK endpoints from format templates whose host is the help
 * address stored in UserInfo. The templates use positional specifiers: %1$s is the host, and %2$s
 * onward are ids, keywords or page numbers. Most GET builders append '&' and the common query from
 * HttpRequestParams. createOrder, replyOrder, searchOrder, deleteToken and uploadAttachment return
 * only the formatted URL, and createOrder and replyOrder have their common fields added to the
 * POST body by HttpRequest.
 */
package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;

public class NewSDKInterface {

    private static final String SERVER = "https://%1$s";

    private static final String ORDER_LIST = SERVER + "/sdkmobile/requests/list?page=%2$s&per_page=%3$s";

    private static final String CREATE_ORDER = SERVER + "/sdkmobile/requests/create";

    private static final String REPLY_ORDER = SERVER + "/sdkmobile/requests/update";

    private static final String SEARCH_ORDER = SERVER + "/sdkmobile/requests/search?query=%2$s";

    private static final String REPLY_DETAIL_LIST = SERVER + "/sdkmobile/requests/comments?ticket_id=%2$s&page=%3$s&per_page=%4$s";

    private static final String ORDER_CATEGORIES = SERVER + "/sdkmobile/categories/list?page=%2$s&per_page=%3$s";

    private static final String ORDER_FORUMS = SERVER + "/sdkmobile/forums/list?page=%2$s&per_page=%3$s";

    private static final String ORDER_FORUMS_WITH_ID = SERVER + "/sdkmobile/categories/forums?category_id=%2$s&page=%3$s&per_page=%4$s";

    private static final String ORDER_POSTS_WITH_ID = SERVER + "/sdkmobile/forums/posts?forum_id=%2$s&page=%3$s&per_page=%4$s";

    private static final String POSTS_LIST = SERVER + "/sdkmobile/posts/list?page=%2$s&per_page=%3$s";

    private static final String POST_DETAIL = SERVER + "/sdkmobile/posts/view?post_id=%2$s";

    /**
     * version=2 is fixed in this template, and uploadAttachment adds no other parameters to it.
     */
    private static final String UPLOAD_ATTACHMENT = SERVER + "/sdkmobile/attachments/create?version=2";

    private static final String USER = SERVER + "/sdkmobile/init/user?version=2";

    private static final String LOGIN_WITHOUT_PW = SERVER + "/sdkmobile/init/UserWithoutPassword?version=2";

    private static final String DOCUMENT_SEARCH = SERVER + "/sdkmobile/posts/search?query=%2$s";

    /**
     * Ends in '?', and saveToken still adds '&' before the common query, giving
     * "...EndUserSaveToken?&appid=...".
     */
    private static final String SAVE_TOKEN = SERVER + "/sdkmobile/init/EndUserSaveToken?";

    private static final String DELETE_TOKEN = SERVER + "/sdkmobile/init/EndUserDelToken?version=2";

    /**
     * Also ends in '?', but getCustomerField appends the common query directly after it, with no
     * '&'.
     */
    private static final String USER_CUSTOMER_FIELD = SERVER + "/sdkmobile/ticketFields/active?";

    private static final String ORDER_ATTRIBUTE= SERVER + "/sdkmobile/requests/view?ticket_id=%2$s";

    public final static String getOrderAttribute(Context context,String ticket_id) {
        // ticket_id fills %2$s unencoded, and the common query follows after '&'.
        String url = String.format(ORDER_ATTRIBUTE, SDKPreference.getUserInfo(context).getHelpAddress(),ticket_id);
        return new StringBuilder(url).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public final static String getCustomerField(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        String url = String.format(USER_CUSTOMER_FIELD, userInfo.getHelpAddress());
        return new StringBuilder(url).append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String saveToken(Context context) {
        String url = String.format(SAVE_TOKEN, SDKPreference.getUserInfo(context).getHelpAddress());
        return new StringBuilder(url).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String deleteToken(Context context) {
        // Only the host is filled in, so the template's own version=2 is the whole query.
        return String.format(DELETE_TOKEN, SDKPreference.getUserInfo(context).getHelpAddress());
    }
    public static String getSearchDocument(String keyword, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // keyword is inserted verbatim, so it must already be URL-encoded, as
        // sendSearchDocumentRequest does before calling this.
        return new StringBuilder(String.format(DOCUMENT_SEARCH, userInfo.getHelpAddress(), keyword)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }


    public static String getOrderList(Context context, int nextpage, int pagesize) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(ORDER_LIST, userInfo.getHelpAddress(), nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String createOrder(Context context) {
        // No query here, because sendCreateTicketRequest sends the common fields in the POST body.
        return String.format(CREATE_ORDER, SDKPreference.getUserInfo(context).getHelpAddress());
    }

    public static String replyOrder(Context context) {
        return String.format(REPLY_ORDER, SDKPreference.getUserInfo(context).getHelpAddress());

    }

    public static String searchOrder(String keyword, Context context) {
        // Unlike getSearchDocument, this adds no common query, and keyword goes in without
        // encoding, so callers must encode it themselves.
        return String.format(SEARCH_ORDER, SDKPreference.getUserInfo(context).getHelpAddress(), keyword);
    }

    public static String getOrderReplyDetail(String TicketID, int nextpage, int pagesize, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // The ints fill %3$s and %4$s through %s, so they print in decimal: page 1 and size 10
        // give "page=1&per_page=10".
        return new StringBuilder(String.format(REPLY_DETAIL_LIST, userInfo.getHelpAddress(), TicketID, nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String getOrderCategoriesList(Context context, int nextpage, int pagesize) {
        UserInfo user = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(ORDER_CATEGORIES, user.getHelpAddress(), nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String getOrderForumsList(Context context, int nextpage, int pagesize) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(ORDER_FORUMS, userInfo.getHelpAddress(), nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    /**
     * category_id goes into the query verbatim, so it must hold no characters that need URL
     * encoding; the same holds for forum_id and post_id below.
     */
    public static String getOrderForumsById(String category_id, int nextpage, int pagesize, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(ORDER_FORUMS_WITH_ID, userInfo.getHelpAddress(), category_id, nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String getOrderPostById(String forum_id, int nextpage, int pagesize, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(ORDER_POSTS_WITH_ID, userInfo.getHelpAddress(), forum_id, nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String getAllPostsList(Context context, int nextpage, int pagesize) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(POSTS_LIST, userInfo.getHelpAddress(), nextpage, pagesize)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String getPostDetail(String post_id, Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        return new StringBuilder(String.format(POST_DETAIL, userInfo.getHelpAddress(), post_id)).append("&").append(HttpRequestParams.getCommunalParams(context)).toString();
    }

    public static String uploadAttachment(Context context) {
        // Like createOrder, this returns the bare formatted URL and adds no common query.
        return String.format(UPLOAD_ATTACHMENT, SDKPreference.getUserInfo(context).getHelpAddress());
    }

}

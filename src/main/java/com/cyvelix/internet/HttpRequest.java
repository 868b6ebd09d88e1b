/*
 * Sends the SDK's ticket, forum, post, document-search, custom-field and user-init calls through a
 * Volley RequestQueue that the caller supplies, and reports each outcome as a string through
 * HttpRequestCallBack. Each public send method picks a URL, from NewSDKInterface or from HttpAPI
 * for user init, and hands it to one of two private helpers. GET calls carry the common user
 * fields in the URL query. POST calls add those fields to the form body when Volley asks for it.
 * The class keeps no state beyond its single instance.
 */
package com.cyvelix.internet;

import android.content.Context;

import com.zaldarix.internet.HttpAPI;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {

    /**
     * INSTANCE is created the first time getInstance touches this holder, and the JVM's
     * class-initialization rules make that happen only once, even with concurrent callers.
     */
    private static class HttpRequestHolder {
        private static final HttpRequest INSTANCE = new HttpRequest();
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private HttpRequest() {
    }

    public final static HttpRequest getInstance() {
        return HttpRequestHolder.INSTANCE;
    }

    public void sendCreateTicketRequest(final Context context, final Map<String, String> params, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.createOrder(context);
        // The create URL has no query, so appid, email and the other common fields reach the
        // server only through the POST body that sendPostRequest builds.
        sendPostRequest(context, url, params, requestQueue, callBack);
    }

    public void sendReplyTicketRequest(final Context context, final Map<String, String> params, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.replyOrder(context);
        sendPostRequest(context, url, params, requestQueue, callBack);
    }

    public void sendGetTicketReplyDetailRequest(final Context context, String ticket_id,
                                                int page, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        // ticket_id goes into the URL as given, without encoding.
        String url = NewSDKInterface.getOrderReplyDetail(ticket_id, page, pagesize, context);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketCategoriesListRequest(final Context context, int page, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getOrderCategoriesList(context, page, pagesize);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendSearchDocumentRequest(final Context context, String keywords, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        // Encoding first keeps spaces and '&' from breaking the query: "a b&c" becomes "a+b%26c"
        // before it fills the %2$s slot of the search URL.
        String documentKeyword = URLEncoder.encode(keywords);
        String url = NewSDKInterface.getSearchDocument(documentKeyword, context);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketForumListRequest(final Context context, int nextpage, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getOrderForumsList(context, nextpage, pagesize);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketForumByIDRequest(final Context context, String category_id, int page, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getOrderForumsById(category_id, page, pagesize, context);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketPostListRequest(final Context context, int nextpage, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getAllPostsList(context, nextpage, pagesize);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketPostByIDRequest(final Context context, String forum_id, int nextpage, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getOrderPostById(forum_id, nextpage, pagesize, context);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetPostDetailRequest(final Context context,String post_id, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getPostDetail(post_id,context);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketListRequest(final Context context, int page, int pagesize, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getOrderList(context, page, pagesize);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendGetTicketAttributeRequest(final Context context,String ticket_id,RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getOrderAttribute(context,ticket_id);
        sendGetRequest(url, requestQueue, callBack);
    }

    public void sendInitIMUserRequest(final Context context, final Map<String, String> params, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = HttpAPI.getInitIMUserApi(context);
        sendPostRequest(context, url, params, requestQueue, callBack);
    }

    public void sendGetCustomFieldRequest(final Context context, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        String url = NewSDKInterface.getCustomerField(context);
        sendGetRequest(url, requestQueue, callBack);
    }

    /**
     * Posts params as a form body. On success onSuccess gets the raw response text; on failure
     * onFailure gets the VolleyError's message, which can be null, so callbacks must not assume it
     * holds text.
     */
    private void sendPostRequest(final Context context, String url, final Map<String, String> params, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                callBack.onSuccess(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                callBack.onFailure(volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Runs when Volley builds the body, not when the request is queued. The common
                // fields are written into the caller's own map, so that map must be non-null and
                // mutable. On a shared key such as version, the common value replaces the
                // caller's.
                Map<String, String> commonParams = HttpRequestParams.getPostParams(context);
                params.putAll(commonParams);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Expects a JSON object in reply. Volley parses it, and onSuccess receives it re-serialized by
     * toString rather than as the raw bytes. A reply that is not a JSON object ends in onFailure
     * instead.
     */
    private void sendGetRequest(String url, RequestQueue requestQueue, final HttpRequestCallBack callBack) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                callBack.onSuccess(result.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                callBack.onFailure(volleyError.getMessage());
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
}

/*
 * Builds query strings or form bodies of key=value pairs for the app's HTTP requests. Each public
 * builder fills a TreeMap with fixed parameter names and passes it to one of three private
 * joiners, so the pairs come out sorted by key, not in the order of the put() calls. sign() and
 * signNone() turn a null value into "null" before encoding it, while signForm() encodes the value
 * as given. Only sign() copes with an empty map and returns an empty string. The class keeps no
 * state: every map is local to its call.
 */
package com.cyvelix.internet;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HttpParamsUtils {

    /**
     * Parameter names sent to the server. Every map here is a TreeMap, so these names, in
     * alphabetical order, fix where each pair appears in the output.
     */
    private static final String USERNAME = "username";

    private static final String PASSWORD = "password";

    private static final String VIEW_ID = "view_id";

    public static final String PHPSESSID = "PHPSESSID";

    private static final String KEYWORD = "keyword";

    private static final String KEY = "key";

    private static final String PAGE = "page";

    private static final String MACRO_ID = "macro_id";

    public static final String TICKET_ID = "ticket_id";

    private static final String TICKET_IDS = "ticket_ids";

    private static final String USER_ID = "user_id";

    private static final String GROUP_ID = "group_id";

    private static final String NUM = "num";

    private static final String IS_CC = "is_cc";

    public static final String ID = "id";

    public static final String CONTENT = "content";

    /**
     * The email is sent under the username key.
     */
    public static String getLoginParms(String email, String password) {

        TreeMap<String, String> map = new TreeMap<>();
        map.put(USERNAME, email);
        map.put(PASSWORD, password);
        return sign(map);
    }

    /**
     * The id goes under view_id. With id "5" and page "2", the result is "page=2&view_id=5".
     */
    public static String getViewTicketsParms(String id, String page) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(VIEW_ID, id);
        map.put(PAGE, page);
        return sign(map);
    }

    /**
     * Yields only "page=" followed by the encoded page.
     */
    public static String getUserListParams(String id, String page) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(PAGE, page);
        return sign(map);
    }

    public static String getGroupIdParms(String id) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(GROUP_ID, id);
        return sign(map);
    }

    public static String getViewTicketsMarksParms(String id) {
        TreeMap<String, String> map = new TreeMap<>();
        // The whole string is one value under ticket_ids. A list such as "1,2" is encoded by
        // sign() to "1%2C2".
        map.put(TICKET_IDS, id);
        return sign(map);
    }

    public static String getTicketEventsParms(String ticketID) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(TICKET_ID, ticketID);
        return sign(map);
    }

    public static String getFeedBackParams(String content) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(CONTENT, content);
        return sign(map);
    }

    public static String getTicketMarkParms(String user_id) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(USER_ID, user_id);
        return sign(map);
    }

    /**
     * ticket_id sorts before user_id, so "9" and "4" give "ticket_id=9&user_id=4".
     */
    public static String getMarOrderParms(String ticket_id,String user_id) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(TICKET_ID, ticket_id);
        map.put(USER_ID, user_id);
        return sign(map);
    }

    /**
     * userId is sent under the view_id key. For ticket "7", user "3", num "20" and page "1", the
     * sorted result is "num=20&page=1&ticket_id=7&view_id=3".
     */
    public static String getTicketsViewParms(String ticketId, String userId,String num, String page) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(TICKET_ID, ticketId);
        map.put(VIEW_ID, userId);
        map.put(NUM, num);

        map.put(PAGE, page);
        return sign(map);
    }
    /**
     * Uses signForm(), so the key value is encoded as given and does not go through the
     * null-to-"null" conversion of sign().
     */
    public static String getMatchEmailParms(String key) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(KEY, key);
        return signForm(map);
    }

    /**
     * is_cc sorts before key, and String.valueOf(true) supplies the literal "true". So key "ab"
     * gives "is_cc=true&key=ab".
     */
    public static String getMatchEmailCCParms(String key) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(KEY, key);
        map.put(IS_CC, String.valueOf(true));
        return signForm(map);
    }

    public static String getUserInfoParms(String userID) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(VIEW_ID, userID);
        return sign(map);
    }

    public static String getMacroParms(String macroID) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(MACRO_ID, macroID);
        return sign(map);
    }

    /**
     * The caller supplies the keys and values. The map must hold at least one entry, because
     * signForm() throws on an empty one.
     */
    public static String getMapParms(TreeMap<String, String> map) {
        return signForm(map);
    }

    /**
     * Works like getMapParms but goes through signNone(), which writes a null value as "null". An
     * empty map still throws.
     */
    public static String getParams(TreeMap<String, String> map) {
        return signNone(map);
    }

    /**
     * Keys come out as num, page, ticket_id. Ticket "8", page "1" and num "10" give
     * "num=10&page=1&ticket_id=8".
     */
    public static String getTicketEventsParms(String ticketID, String viewid, String page, String num) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(TICKET_ID, ticketID);
        map.put(NUM, num);
        map.put(PAGE, page);
        return sign(map);
    }

    /**
     * The search term goes under keyword, which sorts before page, so "a b" and "2" give
     * "keyword=a+b&page=2". URLEncoder writes a space as "+".
     */
    public static String getSearchTicketsParms(String key, String page) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(KEYWORD, key);
        map.put(PAGE, page);
        return signForm(map);
    }

    public static String getSearchTicketsParms(String key) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(KEYWORD, key);
        return signForm(map);
    }

    /**
     * Sends no parameters. sign() returns "" for the empty map, where signForm() or signNone()
     * would throw.
     */
    public static String getSessionParms() {
        TreeMap<String, String> map = new TreeMap<>();
        return sign(map);
    }


    /**
     * Joins entries as key=value pairs with "&" in key order, because TreeMap iterates its keys
     * sorted. For example, {username=a, password=b} gives "password=b&username=a". Values are
     * URL-encoded (a null value as "null"), so a value holding "&" or "=" stays one value.
     */
    private static String sign(TreeMap<String, String> map) {
        StringBuilder param = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        Iterator<Map.Entry<String, String>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            param.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(String.valueOf(e.getValue())));
        }
        // an empty map has no leading "&" to strip
        return param.length() > 0 ? param.toString().substring(1) : "";
    }

    /**
     * Joins pairs the same way as sign() but has no empty check. With an empty map the builder
     * stays empty, and substring(1) throws StringIndexOutOfBoundsException.
     */
    private static String signNone(TreeMap<String, String> map) {
        StringBuilder param = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        Iterator<Map.Entry<String, String>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            param.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(String.valueOf(e.getValue())));
        }
        // Drops the "&" that was placed before the first pair.
        return param.toString().substring(1);
    }


    /**
     * Like sign(), with each value URL-encoded in the platform default charset. Keys are not
     * encoded. An empty map throws from substring(1), as in signNone().
     */
    private static String signForm(TreeMap<String, String> map) {
        StringBuilder param = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        Iterator<Map.Entry<String, String>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            // e.getValue() goes to the encoder unchanged, so a null value is not first turned into
            // "null" as it is in sign().
            param.append("&").append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue()));
        }
        return param.toString().substring(1);
    }
}

/*
 * Builds the SDK's HTTP endpoint URLs. Each template has a "%1$s" host slot, which the getters
 * fill with the help address from the user info stored in SDKPreference. CHAT_API instead comes
 * from the "chat.api" system property, with a built-in default.
 */
package com.zaldarix.internet;

import android.content.Context;

import com.cyvelix.utils.SDKPreference;

public class HttpAPI {
    /**
     * "%1$s" is the format slot that String.format replaces with the help address in each getter.
     */
    private static final String SERVER = "https://%1$s";
    private static String INIT_TICKET_USER = SERVER+"/sdkmobile/init/verify?version=2";
    private static String INIT_IM_USER = SERVER+"/sdkmobile/init/ImUser?version=2";
    private static String UPLOAD_ATTACHMENT = SERVER+"/sdkmobile/kchat/upload?version=2";
    /**
     * Public and mutable, and read from a system property once, when the class loads.
     */
    public static String CHAT_API = System.getProperty("chat.api", "https://chat-service.example");
    public static String getUploadAttachmentAPI(Context context) {
        // Reads the stored user info on every call, so a changed help address takes effect at
        // once.
        return String.format(UPLOAD_ATTACHMENT,SDKPreference.getUserInfo(context).getHelpAddress());
    }

    public static String getInitTicketUserApi(Context context) {
        return String.format(INIT_TICKET_USER,SDKPreference.getUserInfo(context).getHelpAddress());
    }

    public static String getInitIMUserApi(Context context) {
        return String.format(INIT_IM_USER,SDKPreference.getUserInfo(context).getHelpAddress());
    }

}

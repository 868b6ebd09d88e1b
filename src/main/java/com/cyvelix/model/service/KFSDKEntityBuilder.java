/*
 * Turns org.json objects from ticket and chat replies into the model entities, reading fixed keys
 * through the safeGet, safeObject and safeInt helpers of EntityBuilder. Each list builder walks
 * its array and hands every element to the matching single-entity builder: comment attachments go
 * through buildAttachment, and push or history messages and agents through buildMessage and
 * buildAgent. All methods are static and the class keeps no state, so they can be called in any
 * order.
 */
package com.cyvelix.model.service;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.MessageStatu;
import com.cyvelix.model.Requester;
import com.cyvelix.model.TicketField;
import com.cyvelix.model.UserField;
import com.cyvelix.utils.Utils;
import com.zaldarix.model.Agent;
import com.zaldarix.model.IMMessage;
import com.zaldarix.model.MessageType;
import com.zaldarix.model.Upload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The org.json counterpart of EntityBuilder: it reads the same keys. On null
 * input buildMessage and buildAgent return null; every other builder returns a new, empty entity
 * (or an empty list).
 */
public class KFSDKEntityBuilder extends EntityBuilder {

    /**
     * Each key is read on its own, so an object missing some keys still yields an Attachment with
     * the rest filled.
     */
    public static Attachment buildAttachment(JSONObject jsonObject) {
        Attachment attachment = new Attachment();
        if (jsonObject != null) {
            attachment.setId(safeGet(jsonObject, "id"));
            attachment.setUrl(safeGet(jsonObject, "url"));
            attachment.setName(safeGet(jsonObject, "name"));
            attachment.setSize(safeGet(jsonObject, "size"));
            attachment.setContent_url(safeGet(jsonObject, "content_url"));
            attachment.setToken(safeGet(jsonObject, "token"));
        }
        return attachment;
    }

    /**
     * A comment from the server has been sent, so it is marked SUCCESS (which also sets success,
     * read by FeedBackDetailAdapter).
     */
    public static Comment buildComment(JSONObject jsonObject) {
        // With null input the comment gets no status at all: messageStatu stays null and isSuccess
        // is false, unlike any parsed comment.
        Comment comment = new Comment();
        if (jsonObject != null) {
            comment.setId(safeGet(jsonObject, "id"));
            comment.setContent(safeGet(jsonObject, "content"));
            comment.setHtml_content(safeGet(jsonObject, "html_content"));
            comment.setAuthor_id(safeGet(jsonObject, "author_id"));
            comment.setAuthor_name(safeGet(jsonObject, "author_name"));
            comment.setCreated_at(safeGet(jsonObject, "created_at"));
            comment.setMessageStatu(MessageStatu.SUCCESS);
            // optJSONArray gives null when the key is absent or not an array; the list then stays
            // unset (null), not empty.
            JSONArray attachments = jsonObject.optJSONArray("attachments");
            if (attachments != null) {
                List<Attachment> list = new ArrayList<Attachment>();
                for (int i = 0; i < attachments.length(); i++) {
                    // optJSONObject gives null for a non-object entry, and buildAttachment turns
                    // that into an empty Attachment, so the list length equals the array length:
                    // [{"name":"a.png"}, 5] gives two entries, the second empty.
                    list.add(buildAttachment(attachments.optJSONObject(i)));
                }
                comment.setList(list);
            }
        }
        return comment;
    }

    /**
     * Builds the ticket ("request") of a comment page; only its status is read.
     */
    public static Requester buildRequest(JSONObject jsonObject) {
        Requester requester = new Requester();
        if (jsonObject != null) {
            // Only status is copied; the rest of the ticket object is ignored.
            requester.setStatus(safeGet(jsonObject, "status"));
        }
        return requester;
    }

    public static List<UserField> buildUserFields(JSONArray jsonArray) {
        List<UserField> list = new ArrayList<UserField>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object entry still adds an empty UserField, keeping list positions aligned
                // with the array.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                UserField userField = new UserField();
                if (jsonObject != null) {
                    userField.setName(safeGet(jsonObject, "name"));
                    userField.setValue(safeGet(jsonObject, "value"));
                }
                list.add(userField);
            }
        }
        return list;
    }

    public static List<TicketField> buildTicketFields(JSONArray jsonArray) {
        List<TicketField> list = new ArrayList<TicketField>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // As in buildUserFields, non-object entries become empty TicketFields rather than
                // being skipped.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                TicketField ticketField = new TicketField();
                if (jsonObject != null) {
                    ticketField.setId(safeGet(jsonObject, "id"));
                    ticketField.setName(safeGet(jsonObject, "name"));
                    ticketField.setTitle(safeGet(jsonObject, "title"));
                    ticketField.setType(safeGet(jsonObject, "type"));
                }
                list.add(ticketField);
            }
        }
        return list;
    }

    /**
     * A chat message: {"id","type","msg","v","from":"agent"|"visitor","created","upload"?}; null when
     * there is no object. The row kind follows the upload's extension (amr = voice).
     */
    public static IMMessage buildMessage(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        IMMessage message = new IMMessage();
        // optInt and optLong give 0 when the key is missing or not numeric, so an id or created of
        // 0 can mean the value was absent.
        message.setId(jsonObject.optInt("id"));
        message.setType(safeGet(jsonObject, "type"));
        message.setMessage(safeGet(jsonObject, "msg"));
        message.setValue(safeGet(jsonObject, "v"));
        // Only the exact string "agent" marks the message as from the agent; "visitor", a missing
        // key or any other spelling or case counts as visitor.
        message.setCom("agent".equals(safeGet(jsonObject, "from")));
        message.setCreated(jsonObject.optLong("created"));
        // TEXT is the default; it changes only when an upload object is present.
        message.setMessageType(MessageType.TEXT);
        JSONObject uploadObject = safeObject(jsonObject, "upload");
        if (uploadObject != null) {
            Upload upload = new Upload();
            upload.setName(safeGet(uploadObject, "name"));
            upload.setType(safeGet(uploadObject, "type"));
            upload.setUrl(safeGet(uploadObject, "url"));
            upload.setToken(safeGet(uploadObject, "token"));
            message.setUpload(upload);
            // The image check runs first, then "amr" gives VOICE, and any other type gives FILE,
            // e.g. "pdf" becomes FILE unless Utils.isImage accepts it.
            message.setMessageType(Utils.isImage(upload.getType()) ? MessageType.IMAGE
                    : "amr".equals(upload.getType()) ? MessageType.VOICE : MessageType.FILE);
        }
        return message;
    }

    /** The "messages" array of a push. */
    public static List<IMMessage> buildMessages(JSONObject jsonObject) {
        List<IMMessage> list = new ArrayList<IMMessage>();
        JSONArray messages = jsonObject != null ? jsonObject.optJSONArray("messages") : null;
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                // buildMessage returns null for a non-object entry, so the list keeps the array's
                // length but may hold null items that callers must skip.
                list.add(buildMessage(messages.optJSONObject(i)));
            }
        }
        return list;
    }

    /** The "messages" array of a history_msg ack. */
    public static List<IMMessage> buildHistoryMessages(JSONObject jsonObject) {
        // History acks use the same "messages" key and message format, so parsing is shared with
        // pushes.
        return buildMessages(jsonObject);
    }

    /** The "agents" array of a push. */
    public static List<Agent> buildAgents(JSONObject jsonObject) {
        List<Agent> list = new ArrayList<Agent>();
        JSONArray agents = jsonObject != null ? jsonObject.optJSONArray("agents") : null;
        if (agents != null) {
            for (int i = 0; i < agents.length(); i++) {
                // As with messages, a non-object entry adds null to the list.
                list.add(buildAgent(agents.optJSONObject(i)));
            }
        }
        return list;
    }

    /** An agent {"id","name"}; null when there is no object, id 0 or less when no agent took the chat. */
    public static Agent buildAgent(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Agent agent = new Agent();
        agent.setId(safeInt(jsonObject, "id"));
        agent.setName(safeGet(jsonObject, "name"));
        return agent;
    }

}

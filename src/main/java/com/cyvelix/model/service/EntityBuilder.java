/*
 * Turns parsed JSON objects into model entities and offers null-tolerant readers for single
 * values. Each build method creates a fresh entity and copies fields through setters by fixed
 * keys, but only when the object is non-null, so a null input yields an entity whose fields keep
 * their defaults. buildComment calls buildAttachment once per attachment element, and
 * buildEntityByType dispatches by ItemType to KFEntityBuilder. The readers come in two overload
 * sets, one for fastjson objects and one for org.json objects, and the argument's static type
 * picks the set.
 */
package com.cyvelix.model.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Category;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Forum;
import com.cyvelix.model.ItemType;
import com.cyvelix.model.Post;
import com.cyvelix.model.Request;
import com.cyvelix.model.User;

import java.util.ArrayList;
import java.util.List;

public class EntityBuilder {
   /**
    * A missing string key leaves its field null, while each of the five flags reads false when
    * absent or null, because getBooleanValue returns the primitive default.
    */
   public static Post buildPost(JSONObject jsonObject) {
       Post post = new Post();
       if (jsonObject != null) {
           post.setId(jsonObject.getString("id"));
           post.setUrl(jsonObject.getString("url"));
           post.setForum_id(jsonObject.getString("forum_id"));
           post.setTitle(jsonObject.getString("title"));
           post.setContent(jsonObject.getString("content"));
           post.setAuthor_id(jsonObject.getString("author_id"));
           post.setDisable_comments(jsonObject.getBooleanValue("disable_comments"));
           post.setIs_home(jsonObject.getBooleanValue("is_home"));
           post.setIs_highlight(jsonObject.getBooleanValue("is_highlight"));
           post.setIs_top(jsonObject.getBooleanValue("is_top"));
           post.setIs_draft(jsonObject.getBooleanValue("is_draft"));
           post.setCreated_at(jsonObject.getString("created_at"));
           post.setUpdated_at(jsonObject.getString("updated_at"));
       }
       return post;
   }

    public static User buildUser(JSONObject jsonObject) {
        User user = new User();
        if (jsonObject != null) {
            user.setEmail(jsonObject.getString("email"));
            user.setId(jsonObject.getString("id"));
            // Keys are matched with their exact casing: "isJWTOverdue" is mixed case but
            // "jwttoken" is all lowercase, so a key cased any other way reads as null or false.
            user.setIsJWTOverdue(jsonObject.getBooleanValue("isJWTOverdue"));
            user.setJwtToken(jsonObject.getString("jwttoken"));
            user.setName(jsonObject.getString("name"));
            user.setPhoto(jsonObject.getString("photo"));
            user.setStatus(jsonObject.getString("status"));
        }
        return user;
    }

    public static Category buildCategory(JSONObject jsonObject) {
        Category category = new Category();
        if (jsonObject != null) {
            category.setId(jsonObject.getString("id"));
            category.setUrl(jsonObject.getString("url"));
            category.setTitle(jsonObject.getString("title"));
            category.setContent(jsonObject.getString("content"));
            // display_limit and sort are stored as strings, and getString gives a JSON number such
            // as 5 back as "5".
            category.setDisplay_limit(jsonObject.getString("display_limit"));
            category.setSort(jsonObject.getString("sort"));
        }
        return category;
    }

    public static Forum buildForum(JSONObject jsonObject) {
        Forum forum = new Forum();
        if (jsonObject != null) {
            forum.setId(jsonObject.getString("id"));
            forum.setUrl(jsonObject.getString("url"));
            forum.setCategory_id(jsonObject.getString("category_id"));
            forum.setTitle(jsonObject.getString("title"));
            forum.setContent(jsonObject.getString("content"));
            forum.setRole_view(jsonObject.getString("role_view"));
            forum.setSort(jsonObject.getString("sort"));
        }
        return forum;
    }

    public static Attachment buildAttachment(JSONObject jsonObject) {
        Attachment attachment = new Attachment();
        if (jsonObject != null) {
            attachment.setId(jsonObject.getString("id"));
            attachment.setUrl(jsonObject.getString("url"));
            attachment.setName(jsonObject.getString("name"));
            attachment.setSize(jsonObject.getString("size"));
            attachment.setContent_url(jsonObject.getString("content_url"));
            attachment.setToken(jsonObject.getString("token"));
        }
        return attachment;
    }

    public static Comment buildComment(JSONObject jsonObject) {
        Comment comment = new Comment();
        if (jsonObject != null) {
            comment.setId(jsonObject.getString("id"));
            comment.setContent(jsonObject.getString("content"));
            comment.setHtml_content(jsonObject.getString("html_content"));
            comment.setAuthor_id(jsonObject.getString("author_id"));
            comment.setAuthor_name(jsonObject.getString("author_name"));
            comment.setCreated_at(jsonObject.getString("created_at"));
            // success is set only for a non-null object, so a null input returns a comment whose
            // success flag keeps the Comment default.
            comment.setSuccess(true);
        }
        // The attachments key is read apart from the field copy, and when it is absent or JSON
        // null the comment's list is never set.
        JSONArray attachments = jsonObject != null ? jsonObject.getJSONArray("attachments") : null;
        if (attachments != null) {
            List<Attachment> list = new ArrayList<>();
            for (int i = 0; i < attachments.size(); i++) {
                JSONObject attachmentsJsonObject = attachments.getJSONObject(i);
                // A JSON null element comes back from getJSONObject as null, and buildAttachment
                // turns it into an empty Attachment, so each element adds exactly one entry.
                Attachment attachment = buildAttachment(attachmentsJsonObject);
                list.add(attachment);
            }
            comment.setList(list);
            return comment;
        } else {
            return comment;
        }

    }

    public static Request buildRequest(JSONObject jsonObject) {
        Request request = new Request();
        if (jsonObject != null) {
            request.setId(jsonObject.getString("id"));
            request.setUrl(jsonObject.getString("url"));
            request.setTitle(jsonObject.getString("title"));
            request.setDescription(jsonObject.getString("description"));
            request.setType(jsonObject.getString("type"));
            request.setStatus(jsonObject.getString("status"));
            request.setPriority(jsonObject.getString("priority"));
            request.setRequester_id(jsonObject.getString("requester_id"));
            request.setAssignee_id(jsonObject.getString("assignee_id"));
            request.setOrganization_id(jsonObject.getString("organization_id"));
            request.setGroup_id(jsonObject.getString("group_id"));
            request.setDue_date(jsonObject.getString("due_date"));
            request.setCreated_at(jsonObject.getString("created_at"));
            request.setUpdated_at(jsonObject.getString("updated_at"));
        }
        return request;
    }

    /**
     * Safe readers for fastjson objects (ParseCloud, KFEntityBuilder): a null object or a
     * missing key gives null, and -100 for an int.
     */
    public static int safeInt(JSONObject jsonObject, String key) {
        // The check uses get, so a key that is present with a JSON null value also gives -100; for
        // example {"status":3} gives 3 and {} gives -100.
        if (jsonObject == null || jsonObject.get(key) == null) {
            return -100;
        }
        return jsonObject.getIntValue(key);
    }

    public static String safeGet(JSONObject jsonObject, String key) {
        return jsonObject != null ? jsonObject.getString(key) : null;
    }

    public static JSONObject safeObject(JSONObject jsonObject, String key) {
        return jsonObject != null ? jsonObject.getJSONObject(key) : null;
    }

    public static JSONArray safeArray(JSONObject jsonObject, String key) {
        return jsonObject != null ? jsonObject.getJSONArray(key) : null;
    }

    /**
     * Builds the entity itemType names from a fastjson object; null for a type with no builder.
     */
    public static Object buildEntityByType(ItemType itemType, JSONObject jsonObject) {
        // Only MESSAGESTATUS has a builder here, and every other ItemType returns null, which
        // ParseCloud passes on as a null entity or a null list element.
        if (itemType == ItemType.MESSAGESTATUS) {
            return KFEntityBuilder.buildMessageStatus(jsonObject);
        }
        return null;
    }

    /**
     * Safe readers for Android org.json objects: a null object, a missing key or a JSON
     * null gives null, false, or -100 for an int (so a last page's "next_page": null reads as -100,
     * "no more pages").
     */
    public static int safeInt(org.json.JSONObject jsonObject, String key) {
        // optInt falls back to -100 when the key is missing or its value cannot be read as a
        // number, JSON null included; for example {"next_page":2} gives 2.
        return jsonObject != null ? jsonObject.optInt(key, -100) : -100;
    }

    public static String safeGet(org.json.JSONObject jsonObject, String key) {
        // isNull is true both for a missing key and for JSON null, so neither case reaches
        // optString and the caller gets null rather than text.
        return jsonObject != null && !jsonObject.isNull(key) ? jsonObject.optString(key) : null;
    }

    public static org.json.JSONObject safeObject(org.json.JSONObject jsonObject, String key) {
        // optJSONObject gives null when the value is missing or is not an object.
        return jsonObject != null ? jsonObject.optJSONObject(key) : null;
    }

    /**
     * Throws when the value is there but is not an array.
     */
    public static org.json.JSONArray safeArray(org.json.JSONObject jsonObject, String key) throws org.json.JSONException {
        // This check returns null for a missing key and for JSON null before getJSONArray can
        // throw on them.
        if (jsonObject == null || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.getJSONArray(key);
    }

    public static boolean safeBoolean(org.json.JSONObject jsonObject, String key) {
        // A missing value, or one that is not a boolean, reads as false.
        return jsonObject != null && jsonObject.optBoolean(key);
    }
}

/*
 * Holds one ticket comment as strings, its attachment list and its send state; setMessageStatu
 * keeps the two state fields in step, while setSuccess on its own changes only the flag.
 */
package com.cyvelix.model;

import java.util.List;

/**
 * 工单回复: one comment of a ticket. Its send state has two names: FeedBackDetailsActivity sets
 * messageStatu, FeedBackDetailAdapter reads isSuccess, so setting messageStatu also sets success.
 */
public class Comment {

    private String id;
    private String content;
    private String html_content;
    private String author_id;
    private String author_name;
    private String created_at;
    /**
     * Stays null until setList runs, so code reading getList must handle null as well as an empty
     * list.
     */
    private List<Attachment> list;
    private boolean success;
    private MessageStatu messageStatu;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHtml_content(String html_content) {
        this.html_content = html_content;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public List<Attachment> getList() {
        return list;
    }

    public void setList(List<Attachment> list) {
        this.list = list;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public MessageStatu getMessageStatu() {
        return messageStatu;
    }

    public void setMessageStatu(MessageStatu messageStatu) {
        this.messageStatu = messageStatu;
        // Only SUCCESS yields true: SENDING, FAILED and null all leave success false, so a reply
        // marked FAILED reports isSuccess() as false.
        this.success = (messageStatu == MessageStatu.SUCCESS);
    }
}

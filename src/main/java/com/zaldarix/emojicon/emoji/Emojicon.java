package com.zaldarix.emojicon.emoji;

/**
 * One emoji of the emoji panel, held as the text it is drawn and sent as.
 */
public class Emojicon {

    private String emoji;

    /**
     * The text is stored as given, without any check.
     */
    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}

package com.renmelio.common.fastread.doudou.common.view.tablayout;

/**
 * One tab of the main tab bar: the id of its view and its text.
 */
public class TabEntity {
    private int id;
    private String text;

    public TabEntity(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}

package com.brirenia.christianmusic.models;

/**
 * One entry of the server's category index; field names match its JSON for Gson.
 */
public class ItemCategory {

    private String cid;
    private String category_name;
    private String category_image;
    private String radio_count;

    public String getCid() {
        return cid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getRadio_count() {
        return radio_count;
    }
}

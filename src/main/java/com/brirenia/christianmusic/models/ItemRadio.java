package com.brirenia.christianmusic.models;

/**
 * One station, from the server's JSON (field names match it for Gson) or from DatabaseHandler,
 * whose tables hold no duration: a live stream's "0:00" stands in there.
 */
public class ItemRadio {

    private int id;
    private String radio_id;
    private String radio_name;
    private String radio_image;
    private String radio_url;
    private String category_name;
    private String duration = "0:00";

    public void setId(int id) {
        this.id = id;
    }

    public String getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(String radio_id) {
        this.radio_id = radio_id;
    }

    public String getRadio_name() {
        return radio_name;
    }

    public void setRadio_name(String radio_name) {
        this.radio_name = radio_name;
    }

    public String getRadio_image() {
        return radio_image;
    }

    public void setRadio_image(String radio_image) {
        this.radio_image = radio_image;
    }

    public String getRadio_url() {
        return radio_url;
    }

    public void setRadio_url(String radio_url) {
        this.radio_url = radio_url;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDuration() {
        return duration;
    }
}

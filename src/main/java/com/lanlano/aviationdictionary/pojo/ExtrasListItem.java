package com.lanlano.aviationdictionary.pojo;

/**
 * One row of the Extras list: an icon (drawable resource id) and a title.
 */
public class ExtrasListItem {

    private int image;
    private String title;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

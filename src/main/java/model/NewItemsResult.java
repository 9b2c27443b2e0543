/*
 * Gson model whose items JSON array becomes a list of Picture; the list stays null when the key is
 * missing.
 */
package model;

import album.Picture;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The newest faces, as home_v4 sends them.
 */
public class NewItemsResult {
    @SerializedName("items")
    private List<Picture> items;

    public List<Picture> getItems() {
        return items;
    }
}

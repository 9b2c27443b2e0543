/*
 * Gson model of an album page reply: the JSON keys photos and page_size fill these fields by their
 * SerializedName names.
 */
package model;

import album.Photo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of an album's faces, with the page size the server cuts the album by.
 */
public class AlbumResponse {
    @SerializedName("photos")
    private List<Photo> photos;
    /**
     * Stays 0 when the reply lacks page_size.
     */
    @SerializedName("page_size")
    private int pageSize;

    public List<Photo> getPhotos() {
        return photos;
    }

    public int getPageSize() {
        return pageSize;
    }
}

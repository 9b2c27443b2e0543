/*
 * Turns a list of album-model objects into one int, so two lists holding the same items compare by
 * a single value. Each method builds a key string for every non-null item by joining that item's
 * fields with no separator and takes String.hashCode of the key. The item hashes are then sorted,
 * and the method returns the List hashCode of the sorted list. A null or empty list gives -1. A
 * list holding only nulls gives the hash of an empty list, which is 1. The class holds no state
 * apart from its singleton.
 */
package app.skin;

import album.AppInfo;
import album.Album;
import album.Bookmark;
import album.Picture;
import album.Slide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListHasher {
    private static ListHasher instance;
    private ListHasher() {}

    /**
     * Lazily creates the one shared instance under the class lock.
     */
    public static ListHasher getInstance() {
        synchronized (ListHasher.class) {
            if (instance == null) {
                instance = new ListHasher();
            }
            return instance;
        }
    }

    // Each method hashes the list independently of the order of its items
    public int hashAlbumList(List<Album> albumList) {
        // -1 marks a missing or empty list and is kept apart from the value for an all-null list,
        // which is 1.
        if (albumList == null || albumList.isEmpty()) {
            return -1;
        }
        List<Integer> hashedList = new ArrayList<>();
        for (Album item : albumList) {
            if (item == null) {
                continue;
            }
            // Fields are joined without a separator, so only the joined text counts. Title "ab"
            // with tag "c" gives the same key as title "a" with tag "bc".
            String key = StringHelper.getInstance().nullToEmpty(item.getTitle()) +
                    StringHelper.getInstance().nullToEmpty(item.getTag()) +
                    StringHelper.getInstance().nullToEmpty(item.getDescription()) +
                    StringHelper.getInstance().nullToEmpty(item.getThumbnailLink()) +
                    StringHelper.getInstance().nullToEmpty(item.getAlbumId()) +
                    StringHelper.getInstance().nullToEmpty(item.getIdType()) +
                    StringHelper.getInstance().nullToEmpty(item.getTotalImages() + "") +
                    StringHelper.getInstance().nullToEmpty(item.getVipFlag() + "") +
                    StringHelper.getInstance().nullToEmpty(item.getHiddenFlag() + "") +
                    StringHelper.getInstance().nullToEmpty(item.getFirstFlag() + "");
            // Duplicate items each add their own hash, so how many times an item appears changes
            // the result.
            hashedList.add(key.hashCode());
        }
        // Sorting removes item order before hashing. Key hashes 5 and 3 become [3, 5], and
        // List.hashCode gives (31*1+3)*31+5 = 1059.
        Collections.sort(hashedList);
        return hashedList.hashCode();
    }

    public int hashBookmarkList(List<Bookmark> bookmarks) {
        if (bookmarks == null || bookmarks.isEmpty()) {
            return -1;
        }
        List<Integer> hashedList = new ArrayList<>();
        for (Bookmark item : bookmarks) {
            if (item == null) {
                continue;
            }
            // A bookmark's key uses the user, bookmark and image ids and its two links.
            String key =
                    StringHelper.getInstance().nullToEmpty(item.getUserId()) +
                    StringHelper.getInstance().nullToEmpty(item.getBookmarkId()) +
                    StringHelper.getInstance().nullToEmpty(item.getImageId()) +
                    StringHelper.getInstance().nullToEmpty(item.getThumbnailLink()) +
                    StringHelper.getInstance().nullToEmpty(item.getBinLink());
            hashedList.add(key.hashCode());
        }
        Collections.sort(hashedList);
        return hashedList.hashCode();
    }

    public int hashPictureList(List<Picture> pictures) {
        if (pictures == null || pictures.isEmpty()) {
            return -1;
        }
        List<Integer> hashedList = new ArrayList<>();
        for (Picture item : pictures) {
            if (item == null) {
                continue;
            }
            // Key fields are thumbnail, source, album id, description, title, bin link and image
            // id. Title and bin link pass through + "" first.
            String key =
                    StringHelper.getInstance().nullToEmpty(item.getThumbnailLink()) +
                            StringHelper.getInstance().nullToEmpty(item.getSource()) +
                            StringHelper.getInstance().nullToEmpty(item.getAlbumId()) +
                            StringHelper.getInstance().nullToEmpty(item.getDescription()) +
                            StringHelper.getInstance().nullToEmpty(item.getTitle() + "") +
                            StringHelper.getInstance().nullToEmpty(item.getBinLink() + "") +
                            StringHelper.getInstance().nullToEmpty(item.getImageId());
            hashedList.add(key.hashCode());
        }
        Collections.sort(hashedList);
        return hashedList.hashCode();
    }

    public int hashAppInfoList(List<AppInfo> list) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        List<Integer> hashedList = new ArrayList<>();
        for (AppInfo item : list) {
            if (item == null) {
                continue;
            }
            // An app entry's key is its image link, both package names and its title.
            String key = StringHelper.getInstance().nullToEmpty(item.getImageLink()) +
                    StringHelper.getInstance().nullToEmpty(item.getAndroidPackage()) +
                    StringHelper.getInstance().nullToEmpty(item.getIosPackage()) +
                    StringHelper.getInstance().nullToEmpty(item.getAppTitle());
            hashedList.add(key.hashCode());
        }
        Collections.sort(hashedList);
        return hashedList.hashCode();
    }

    public int hashSlideList(List<Slide> slides) {
        if (slides == null || slides.isEmpty()) {
            return -1;
        }
        List<Integer> hashedList = new ArrayList<>();
        for (Slide item : slides) {
            if (item == null) {
                continue;
            }
            // Same field layout as hashPictureList, so a Slide and a Picture with equal fields
            // produce equal item hashes.
            String key =
                    StringHelper.getInstance().nullToEmpty(item.getThumbnailLink()) +
                            StringHelper.getInstance().nullToEmpty(item.getSource()) +
                            StringHelper.getInstance().nullToEmpty(item.getAlbumId()) +
                            StringHelper.getInstance().nullToEmpty(item.getDescription()) +
                            StringHelper.getInstance().nullToEmpty(item.getTitle() + "") +
                            StringHelper.getInstance().nullToEmpty(item.getBinLink() + "") +
                            StringHelper.getInstance().nullToEmpty(item.getImageId());
            hashedList.add(key.hashCode());
        }
        Collections.sort(hashedList);
        return hashedList.hashCode();
    }
}

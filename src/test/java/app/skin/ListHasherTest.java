/*
 * Checks ListHasher.hashAlbumList: the hash ignores list order but changes when one album is
 * repeated in place of another, and null or empty input gives -1.
 */
package app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import album.Album;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ListHasherTest {

    /**
     * Builds an album with only its id and title set, the fields these cases vary.
     */
    private static Album album(String id, String title) {
        Album album = new Album();
        album.setAlbumId(id);
        album.setTitle(title);
        return album;
    }

    @Test
    public void hashDependsOnTheItemsNotTheirOrder() {
        Album a = album("a1", "Anime");
        Album b = album("a2", "Sport");
        ListHasher hasher = ListHasher.getInstance();
        assertEquals(hasher.hashAlbumList(Arrays.asList(a, b)), hasher.hashAlbumList(Arrays.asList(b, a)));
        assertNotEquals(hasher.hashAlbumList(Arrays.asList(a, b)), hasher.hashAlbumList(Arrays.asList(a, a)));
        // -1 is the answer for no items at all, for an empty list and for null alike.
        assertEquals(-1, hasher.hashAlbumList(Collections.emptyList()));
        assertEquals(-1, hasher.hashAlbumList(null));
    }
}

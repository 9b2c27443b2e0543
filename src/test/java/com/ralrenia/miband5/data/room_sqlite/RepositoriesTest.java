package com.ralrenia.miband5.data.room_sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import album.Album;
import album.AppInfo;
import album.Bookmark;
import album.Document2;
import album.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDataRepository repository = new AppDataRepository(app);

    private static List<String> ids(List<Bookmark> bookmarks) {
        return bookmarks.stream().map(Bookmark::getBookmarkId).collect(Collectors.toList());
    }

    @Test
    public void schemaValidatesOnAFreshDatabase() {
        assertTrue(MyRoomDatabase.getInstance(app).getOpenHelper().getWritableDatabase().isOpen());
        assertTrue(MyOtherRoomDatabase.getInstance(app).getOpenHelper().getWritableDatabase().isOpen());
    }

    @Test
    public void favouriteIsSavedReadAndDeletedById() {
        Bookmark bookmark = new Bookmark();
        bookmark.setBookmarkId("fav-1");
        bookmark.setImageId("101");
        bookmark.setThumbnailLink("thumb");
        repository.saveTrending(Collections.singletonList(bookmark));
        Bookmark saved = TestContent.awaitValue(repository.getTrending(), list -> ids(list).contains("fav-1"))
                .stream().filter(b -> b.getBookmarkId().equals("fav-1")).findFirst().get();
        assertEquals("101", saved.getImageId());
        assertEquals("thumb", saved.getThumbnailLink());
        repository.deleteTrending("fav-1");
        TestContent.awaitValue(repository.getTrending(), list -> !ids(list).contains("fav-1"));
    }

    @Test
    public void historyKeepsEachSavedItem() {
        for (String tag : Arrays.asList("h-1", "h-2")) {
            Document2 document = new Document2();
            document.setTag(tag);
            document.setName("thumb-" + tag);
            repository.saveHistory(document);
        }
        List<Document2> history = TestContent.awaitValue(repository.getHistory(),
                list -> list.stream().filter(d -> d.getTag().startsWith("h-")).count() == 2);
        assertTrue(history.stream().anyMatch(d -> d.getName().equals("thumb-h-2")));
    }

    @Test
    public void albumsAreFoundByTag() {
        Album anime = new Album();
        anime.setAlbumId("t1");
        anime.setTag("zanime");
        Album sport = new Album();
        sport.setAlbumId("t2");
        sport.setTag("zsport");
        repository.saveAlbums(Arrays.asList(anime, sport));
        List<Album> found = TestContent.awaitValue(repository.getAlbumsByTag("zanim"), list -> !list.isEmpty());
        assertEquals(Collections.singletonList("t1"),
                found.stream().map(Album::getAlbumId).collect(Collectors.toList()));
    }

    @Test
    public void imagesAreReadByAlbumAndPage() {
        Photo first = new Photo();
        first.setAlbumId("p1");
        first.setImageId("1");
        first.setPageIndex(0);
        Photo second = new Photo();
        second.setAlbumId("p1");
        second.setImageId("2");
        second.setPageIndex(1);
        repository.saveImages(Arrays.asList(first, second));
        List<Photo> page = TestContent.awaitValue(repository.getImagesOfAlbum("p1", 1), list -> !list.isEmpty());
        assertEquals(1, page.size());
        assertEquals("2", page.get(0).getImageId());
    }

    @Test
    public void moreAppsKeepTheFirstOfTwoClashingRows() {
        ItemRepository items = new ItemRepository(app);
        AppInfo first = new AppInfo();
        first.setAndroidPackage("com.clash");
        first.setAppTitle("First");
        AppInfo second = new AppInfo();
        second.setAndroidPackage("com.clash");
        second.setAppTitle("Second");
        items.insertAll(Arrays.asList(first, second));
        List<AppInfo> apps = TestContent.awaitValue(items.getItems(),
                list -> list.stream().anyMatch(a -> a.getAndroidPackage().equals("com.clash")));
        assertEquals(Collections.singletonList("First"), apps.stream()
                .filter(a -> a.getAndroidPackage().equals("com.clash")).map(AppInfo::getAppTitle)
                .collect(Collectors.toList()));
    }
}

package com.ralrenia.miband5.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import album.Album;
import album.AppInfo;
import album.Photo;
import album.Picture;
import album.Slide;

import app.skin.WatchfaceApiConfig;

import listener.ResultCallback;

import model.AlbumResponse;
import model.NewItemsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    static class Answer<T> implements ResultCallback<T, Exception> {
        T result;
        Exception error;
        boolean done;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(Exception error) {
            this.error = error;
            done = true;
        }

        T await() {
            TestContent.await(() -> done);
            if (error != null) {
                throw new AssertionError(error);
            }
            return result;
        }
    }

    private String api;

    @Before
    public void setUp() {
        TestContent.activateRemoteConfig();
        WatchfaceApiConfig.getInstance().refreshConfig();
        api = WatchfaceApiConfig.getInstance().buildApiUrl();
    }

    @Test
    public void homeListsTheNewestFacesFirst() {
        Answer<NewItemsResult> answer = new Answer<>();
        HomeLoader.load(api, answer);
        List<Picture> items = answer.await().getItems();
        assertEquals(15, items.size());
        assertEquals("501", items.get(0).getImageId());
        assertEquals(TestContent.server().baseUrl() + "files/501.png", items.get(0).getThumbnailLink());
    }

    @Test
    public void trendingListsTheMostViewedFirstPage() {
        Answer<List<Slide>> answer = new Answer<>();
        TrendingLoader.load(api, answer);
        List<Slide> slides = answer.await();
        assertEquals(4, slides.size());
        assertEquals("102", slides.get(0).getImageId());
        assertEquals(90, slides.get(0).getViewCount());
    }

    @Test
    public void allAlbumsListsTheVisibleAlbums() {
        Answer<List<Album>> answer = new Answer<>();
        AllAlbumsLoader.load(api, answer);
        List<Album> albums = answer.await();
        assertEquals(2, albums.size());
        assertEquals("a1", albums.get(0).getAlbumId());
        assertEquals(6, albums.get(0).getTotalImages());
    }

    @Test
    public void albumLoadsTheAskedPage() {
        Answer<AlbumResponse> answer = new Answer<>();
        AlbumLoader.load(api, "a1", 1, answer);
        AlbumResponse response = answer.await();
        List<Photo> photos = response.getPhotos();
        assertEquals(4, response.getPageSize());
        assertEquals(2, photos.size());
        assertEquals("105", photos.get(0).getImageId());
        assertEquals(1, photos.get(0).getPageIndex());
    }

    @Test
    public void tagAlbumLoadsALanguageAlbumPage() {
        Answer<AlbumResponse> answer = new Answer<>();
        TagAlbumLoader.load(api, "l1", 0, answer);
        List<Photo> photos = answer.await().getPhotos();
        assertEquals(4, photos.size());
        assertEquals("301", photos.get(0).getImageId());
    }

    @Test
    public void albumsByLanguageListsThatLanguagesAlbums() {
        Answer<List<Album>> answer = new Answer<>();
        AlbumsByLanguageLoader.load(api, "_English", answer);
        List<Album> albums = answer.await();
        assertEquals(2, albums.size());
        assertEquals("l2", albums.get(1).getAlbumId());
    }

    @Test
    public void albumImageListsAFacesLanguageVariants() {
        Answer<List<Album>> answer = new Answer<>();
        AlbumImageLoader.load(api, "101", answer);
        List<Album> variants = answer.await();
        assertEquals(2, variants.size());
        assertEquals("_Russian", variants.get(1).getTitle());
    }

    @Test
    public void appDataListsTheAppsFromTheRemoteAddress() {
        Answer<List<AppInfo>> answer = new Answer<>();
        AppDataLoader.load(answer);
        List<AppInfo> apps = answer.await();
        assertEquals(4, apps.size());
        assertEquals("com.watch.faces.gtr", apps.get(0).getAndroidPackage());
    }

    @Test
    public void aRefusedCallReportsCallFailed() {
        Answer<NewItemsResult> answer = new Answer<>();
        HomeLoader.load(TestContent.server().baseUrl() + "apianime/com.ralrenia.miband5/wrong/", answer);
        TestContent.await(() -> answer.done);
        assertNull(answer.result);
        assertEquals("Call failed:Not Found", answer.error.getMessage());
    }

    @Test
    public void anEmptyAddressMakesNoCall() throws InterruptedException {
        Answer<List<Album>> answer = new Answer<>();
        AllAlbumsLoader.load("", answer);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.done);
    }
}

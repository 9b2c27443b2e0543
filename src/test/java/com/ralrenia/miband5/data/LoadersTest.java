/*
 * Drives the data loaders against the local test server from TestContent and checks that their
 * answers arrive through ResultCallback. Each test hands a fresh Answer to a loader, polls with
 * TestContent.await until its done flag flips, then reads the result or the error. The cases are a
 * server refusal, several different loads in flight at once that must each answer only their own
 * caller, and an empty address that must produce no callback at all.
 */
package com.ralrenia.miband5.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import album.Album;

import listener.ResultCallback;

import model.AlbumResponse;
import model.NewItemsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    /**
     * Records whichever of onSuccess or onError fired, and sets done so a test can poll for it. A
     * result and an error are kept in separate fields, so a test can assert that the other one
     * stayed null.
     */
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
    }

    @Test
    public void aRefusedCallReportsCallFailed() {
        Answer<NewItemsResult> answer = new Answer<>();
        // The path ending in wrong/ gets Not Found from the test server, and the loader reports it
        // as an error whose message is the Call failed: prefix joined to the server's reason.
        HomeLoader.load(TestContent.server().baseUrl() + "apianime/com.ralrenia.miband5/wrong/", answer);
        TestContent.await(() -> answer.done);
        assertNull(answer.result);
        assertEquals("Call failed:Not Found", answer.error.getMessage());
    }

    @Test
    public void loadsInFlightTogetherEachAnswerTheirOwnCaller() {
        String api = TestContent.server().baseUrl() + "apianime/com.ralrenia.miband5/k5pri/";
        Answer<AlbumResponse> anime = new Answer<>();
        Answer<AlbumResponse> sport = new Answer<>();
        // All eight loads start before any wait, so their answers overlap. Each expected id below
        // ties a result to its own call's arguments: album a1 gives first photo 101, a2 gives 201,
        // tag l1 gives 301 and l3 gives 501.
        AlbumLoader.load(api, "a1", 0, anime);
        AlbumLoader.load(api, "a2", 0, sport);
        Answer<AlbumResponse> englishDigital = new Answer<>();
        Answer<AlbumResponse> russianDigital = new Answer<>();
        TagAlbumLoader.load(api, "l1", 0, englishDigital);
        TagAlbumLoader.load(api, "l3", 0, russianDigital);
        Answer<List<Album>> english = new Answer<>();
        Answer<List<Album>> russian = new Answer<>();
        AlbumsByLanguageLoader.load(api, "_English", english);
        AlbumsByLanguageLoader.load(api, "_Russian", russian);
        Answer<List<Album>> sakura = new Answer<>();
        Answer<List<Album>> runner = new Answer<>();
        AlbumImageLoader.load(api, "101", sakura);
        AlbumImageLoader.load(api, "201", runner);
        TestContent.await(() -> anime.done && sport.done && englishDigital.done && russianDigital.done
                && english.done && russian.done && sakura.done && runner.done);
        assertEquals("101", anime.result.getPhotos().get(0).getImageId());
        assertEquals("201", sport.result.getPhotos().get(0).getImageId());
        assertEquals("301", englishDigital.result.getPhotos().get(0).getImageId());
        assertEquals("501", russianDigital.result.getPhotos().get(0).getImageId());
        assertEquals("l1", english.result.get(0).getAlbumId());
        assertEquals("l3", russian.result.get(0).getAlbumId());
        assertEquals("101_English", sakura.result.get(0).getAlbumId());
        assertEquals("201_English", runner.result.get(0).getAlbumId());
    }

    @Test
    public void anEmptyAddressMakesNoCall() throws InterruptedException {
        Answer<List<Album>> answer = new Answer<>();
        // With an empty address the loader must call neither method, so there is no condition to
        // await.
        AllAlbumsLoader.load("", answer);
        // The fixed sleep gives any background work time to end, and idling the main looper then
        // runs any callback it posted. done still being false afterwards shows that no answer was
        // made.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer.done);
    }
}

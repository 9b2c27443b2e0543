package com.ralrenia.miband5.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import album.Album;

import listener.ResultCallback;

import model.NewItemsResult;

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

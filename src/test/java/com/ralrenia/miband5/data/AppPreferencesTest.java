package com.ralrenia.miband5.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void interstitialCountKeepsWhatIsSet() {
        prefs().setInterstitialCount(2);
        assertEquals(2, prefs().getInterstitialCount());
    }

    @Test
    public void uuidIsMadeOnceAndKept() {
        prefs().ensureUuid();
        String uuid = prefs().getUuid();
        assertFalse(uuid.isEmpty());
        prefs().ensureUuid();
        assertEquals(uuid, prefs().getUuid());
    }

    @Test
    public void folderGrantIsKeptAndANullUriIsIgnored() {
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        prefs().setUri(tree);
        prefs().setUri(null);
        prefs().setTakeFlags(3);
        assertEquals(tree, prefs().getUri());
        assertEquals(3, prefs().getTakeFlags());
    }
}

/*
 * Checks under Robolectric that the shared preferences instance keeps a stored folder-tree Uri
 * when a later setUri call passes null.
 */
package com.ralrenia.miband5.data;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    /**
     * Fetches the instance again on every call, so the test also shows that the set and get calls
     * reach the same stored state.
     */
    private AppPreferences prefs() {
        return AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void folderGrantIsKeptAndANullUriIsIgnored() {
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        prefs().setUri(tree);
        prefs().setUri(null);
        assertEquals(tree, prefs().getUri());
    }
}

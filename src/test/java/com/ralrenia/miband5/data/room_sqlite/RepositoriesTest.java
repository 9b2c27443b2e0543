/*
 * Checks under Robolectric that ItemRepository.insertAll, given two AppInfo rows with the same
 * package, stores only the first, read back through the repository's LiveData. The tables are
 * emptied before each test so rows from an earlier test cannot satisfy the wait.
 */
package com.ralrenia.miband5.data.room_sqlite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import album.AppInfo;

import org.junit.Before;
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

    @Before
    public void setUp() {
        TestContent.emptyTables();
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
        // The insert finishes off the calling thread, so awaitValue waits until the observed list
        // holds the clashing package. The filter must then leave exactly one title, First.
        List<AppInfo> apps = TestContent.awaitValue(items.getItems(),
                list -> list.stream().anyMatch(a -> a.getAndroidPackage().equals("com.clash")));
        assertEquals(Collections.singletonList("First"), apps.stream()
                .filter(a -> a.getAndroidPackage().equals("com.clash")).map(AppInfo::getAppTitle)
                .collect(Collectors.toList()));
    }
}

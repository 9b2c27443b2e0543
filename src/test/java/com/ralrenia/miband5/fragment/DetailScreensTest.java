/*
 * Walks the album and language detail screens of MainActivity under Robolectric against the test
 * server's content, tapping RecyclerView rows and reading the chosen face back from the activity's
 * DownloadViewModel. The helpers share one flow: a grid of faces and a strip of page numbers
 * appear, a tap picks a face and opens its download screen, and back presses return to the album.
 * Other tests check that a late page answer is stored under its own page, and that an unknown
 * album or language logs the failed call and hides its spinner.
 */
package com.ralrenia.miband5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.room_sqlite.AppDataRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import model.NumberPage;
import testsupport.TestContent;
import viewmodel.AlbumViewModel;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Reads the selection from the activity-scoped DownloadViewModel, so it reflects the last face
     * tapped on any screen of this activity.
     */
    private static String selectedFace(MainActivity activity) {
        return new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.DownloadViewModel.class)
                .getSelectedItem().getValue().getImageId();
    }

    /** Waits for an album screen's grid, checks its pages, opens page 2 and a face on it. */
    private static void pageThroughAndOpenAFace(MainActivity activity, String firstFace, String secondPageFace) {
        // The first page is expected to show 4 faces and a strip of 2 page numbers, counts that
        // follow from the test server's content.
        View screen = TestContent.shownScreen(activity).getView();
        RecyclerView faces = screen.findViewById(R.id.rcvPhoto);
        RecyclerView pages = screen.findViewById(R.id.rcvPage);
        TestContent.await(() -> faces.getChildCount() == 4 && pages.getChildCount() == 2);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals("2", ((TextView) pages.getChildAt(1).findViewById(R.id.tvNumberPageAdapterItem)).getText().toString());
        TestContent.click(faces.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals(firstFace, selectedFace(activity));
        // The page strip is built anew when the reload of the first page has ended.
        LiveData<List<NumberPage>> strip = new ViewModelProvider(activity).get(AlbumViewModel.class).getPages();
        List<NumberPage> before = strip.getValue();
        // One back press leaves the download screen for the album screen, which then reloads its
        // first page.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View again = TestContent.shownScreen(activity).getView();
        RecyclerView pagesAgain = again.findViewById(R.id.rcvPage);
        RecyclerView facesAgain = again.findViewById(R.id.rcvPhoto);
        // Comparing by reference against the list captured before going back separates the
        // reloaded strip from the old one the view model still held.
        TestContent.await(() -> strip.getValue() != before && pagesAgain.getChildCount() == 2 && facesAgain.getChildCount() == 4);
        // Tapping the second page number loads page 2. An adapter with fewer than 4 items shows
        // the grid has switched to that shorter page before its first face is tapped.
        TestContent.click(pagesAgain.getChildAt(1).findViewById(R.id.clAdapterParent));
        TestContent.await(() -> facesAgain.getChildCount() > 0 && facesAgain.getAdapter().getItemCount() < 4);
        TestContent.click(facesAgain.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals(secondPageFace, selectedFace(activity));
    }

    /** Goes back from a face's download screen past its album screen. */
    private static void backPastTheAlbum(MainActivity activity) {
        // The first press leaves the download screen and the second leaves the album screen.
        // Idling after each press lets that navigation finish before the next one.
        for (int i = 0; i < 2; i++) {
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the shown album screen's grid of this many faces and opens the first. */
    private static void openTheFirstOf(MainActivity activity, int count, String face) {
        RecyclerView faces = TestContent.shownScreen(activity).getView().findViewById(R.id.rcvPhoto);
        TestContent.await(() -> faces.getChildCount() == count);
        TestContent.click(faces.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals(face, selectedFace(activity));
    }

    @Test
    public void anAlbumShowsItsPagesAndOpensTheirFaces() {
        MainActivity activity = TestContent.launch();
        // Tab index 2 of the home pager is the album store, and its first album's faces start at
        // 101.
        View store = TestContent.homePage(activity, 2);
        TestContent.click(((RecyclerView) store.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertTrue(TestContent.shownScreen(activity) instanceof DetailAlbumFragment);
        pageThroughAndOpenAFace(activity, "101", "105");
        assertTrue(TestContent.shownScreen(activity) instanceof DownloadAndOpenAppFragment);
        // The next album's first page holds as many faces as the page shown last: it shows its own.
        backPastTheAlbum(activity);
        store = TestContent.homePage(activity, 2);
        TestContent.click(((RecyclerView) store.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.ivThumbImgAdapterItem));
        // Page 2 of the first album showed 2 faces (105 and 106), the same count as the second
        // album's first page, so seeing 201 proves the grid shows the new album's own page.
        openTheFirstOf(activity, 2, "201");
    }

    @Test
    public void aLanguageListsItsAlbumsWhoseFacesOpenTheLanguageDownloadScreen() {
        MainActivity activity = TestContent.launch();
        // Tab index 3 lists languages; the first row is English, whose album list holds two
        // albums.
        View languages = TestContent.homePage(activity, 3);
        TestContent.click(((RecyclerView) languages.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.clAdapterParent));
        View screen = TestContent.shownScreen(activity).getView();
        assertEquals("English", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView albums = screen.findViewById(R.id.rvAlbums);
        TestContent.await(() -> albums.getChildCount() == 2);
        TestContent.click(albums.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertTrue(TestContent.shownScreen(activity) instanceof DetailAlbumOfLanguageFragment);
        // Language albums page the same way, with face 301 first on page 1 and 305 first on page
        // 2.
        pageThroughAndOpenAFace(activity, "301", "305");
        assertTrue(TestContent.shownScreen(activity) instanceof DownloadAndOpenAppOfLanguageFragment);
        backPastTheAlbum(activity);
        RecyclerView albumsAgain = TestContent.shownScreen(activity).getView().findViewById(R.id.rvAlbums);
        TestContent.await(() -> albumsAgain.getChildCount() == 2);
        TestContent.click(albumsAgain.getChildAt(1).findViewById(R.id.ivThumbImgAdapterItem));
        // The second English album has a single face, 401.
        openTheFirstOf(activity, 1, "401");
    }

    @Test
    public void aPageThatAnswersAfterAnotherWasPickedIsKeptUnderItsOwnPage() {
        MainActivity activity = TestContent.launch();
        View store = TestContent.homePage(activity, 2);
        TestContent.click(((RecyclerView) store.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        View screen = TestContent.shownScreen(activity).getView();
        RecyclerView faces = screen.findViewById(R.id.rcvPhoto);
        RecyclerView pages = screen.findViewById(R.id.rcvPage);
        TestContent.await(() -> faces.getChildCount() == 4 && pages.getChildCount() == 2);
        // Page 2 is asked for, and page 1 is picked again before page 2's answer is handled.
        View loading = screen.findViewById(R.id.progressLoading);
        // performClick is called directly and the main looper runs one task at a time, stopping as
        // soon as the spinner shows. Page 2's request is then out but its answer is still pending
        // when page 1 is tapped.
        pages.getChildAt(1).findViewById(R.id.clAdapterParent).performClick();
        while (loading.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        pages.getChildAt(0).findViewById(R.id.clAdapterParent).performClick();
        // Queries album a1 at page index 1, the second page, to show the late answer was stored
        // under that page. The ids are sorted so the check does not depend on row order.
        List<album.Photo> secondPage = TestContent.awaitValue(
                new AppDataRepository(activity.getApplication()).getImagesOfAlbum("a1", 1), list -> !list.isEmpty());
        assertEquals(List.of("105", "106"), secondPage.stream().map(album.Photo::getImageId).sorted().collect(Collectors.toList()));
        // The grid must still hold page 1's four faces with 101 first, so the late answer did not
        // replace the page that was picked.
        TestContent.await(() -> faces.getAdapter().getItemCount() == 4);
        TestContent.click(faces.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals("101", selectedFace(activity));
    }

    /**
     * Clears the log so that only messages from this navigation count, navigates with the given
     * action and arguments, and waits for the miband5 message in which the Call failed: prefix
     * appears twice.
     */
    private static void openAndExpectCallFailed(MainActivity activity, int action, Bundle arguments) {
        ShadowLog.clear();
        Navigation.findNavController(activity, R.id.nav_main_fragment).navigate(action, arguments);
        TestContent.await(() -> ShadowLog.getLogsForTag("miband5").stream()
                .anyMatch(log -> log.msg.equals("Call failed:Call failed:Not Found")));
        // The language screen's spinner is progressBar, while the album screens use
        // progressLoading; either one must be hidden after the failure.
        View loading = TestContent.shownScreen(activity).getView().findViewById(
                action == R.id.action_homeFragment_to_detailLanguageFragment ? R.id.progressBar : R.id.progressLoading);
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void anUnknownAlbumOrLanguageReportsTheFailedCall() {
        // The test server knows neither album id zz nor language _Klingon, so each load fails with
        // Not Found.
        Bundle album = new Bundle();
        album.putString("idAlbum", "zz");
        openAndExpectCallFailed(TestContent.launch(), R.id.action_homeFragment_to_detailAlbumFragment, album);
        Bundle language = new Bundle();
        language.putString("keyTypeLanguage", "_Klingon");
        openAndExpectCallFailed(TestContent.launch(), R.id.action_homeFragment_to_detailLanguageFragment, language);
        // The action to a language's album starts from the language screen, so that screen is
        // opened first with the same unknown language.
        MainActivity activity = TestContent.launch();
        Navigation.findNavController(activity, R.id.nav_main_fragment).navigate(R.id.action_homeFragment_to_detailLanguageFragment, language);
        openAndExpectCallFailed(activity, R.id.action_detailLanguageFragment_to_detailAlbumOfLanguageFragment, album);
    }
}

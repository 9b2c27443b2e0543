package com.ralrenia.miband5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import model.DownloadItem;
import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static DownloadItem handedOn(MainActivity activity) {
        return new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.DownloadViewModel.class)
                .getSelectedItem().getValue();
    }

    @Test
    public void aNewFaceOpensTheDownloadScreenWithThatFace() {
        MainActivity activity = TestContent.launch();
        View page = TestContent.homePage(activity, 0);
        TestContent.click(list(page).getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertTrue(TestContent.shownScreen(activity) instanceof DownloadAndOpenAppFragment);
        assertEquals("501", handedOn(activity).getImageId());
    }

    @Test
    public void trendShowsTheMostViewedFaces() {
        MainActivity activity = TestContent.launch();
        View page = TestContent.homePage(activity, 1);
        assertEquals(4, list(page).getAdapter().getItemCount());
        TestContent.click(list(page).getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals("102", handedOn(activity).getImageId());
    }

    @Test
    public void storeShowsAlbumCardsAndOpensAnAlbum() {
        MainActivity activity = TestContent.launch();
        View page = TestContent.homePage(activity, 2);
        assertEquals(List.of("Anime Faces", "Sport Faces"), texts(list(page), R.id.tvTitleAdapterItem));
        TestContent.click(list(page).getChildAt(1).findViewById(R.id.ivThumbImgAdapterItem));
        DetailAlbumFragment detail = (DetailAlbumFragment) TestContent.shownScreen(activity);
        assertEquals("a2", detail.getArguments().getString("idAlbum"));
        assertEquals(2, detail.getArguments().getInt("countAlbum"));
    }

    @Test
    public void languageListsTheRemoteLanguagesAndOpensOne() {
        MainActivity activity = TestContent.launch();
        View page = TestContent.homePage(activity, 3);
        List<String> names = new ArrayList<>();
        for (model.LanguageItem item : ((app.adapter.LanguageAdapter2) list(page).getAdapter()).getCurrentList()) {
            names.add(item.getName());
        }
        assertEquals(List.of("English", "Portuguese", "Russian", "Spanish"), names);
        TestContent.click(list(page).getChildAt(1).findViewById(R.id.clAdapterParent));
        DetailLanguageFragment detail = (DetailLanguageFragment) TestContent.shownScreen(activity);
        assertEquals("_Portuguese", detail.getArguments().getString("keyTypeLanguage"));
    }

    @Test
    public void yoursShowsTheSavedFavouritesOrItsEmptyText() {
        MainActivity activity = TestContent.launch();
        activity.saveNotificationRecord("202", "thumb-202", "bin-202");
        View page = TestContent.homePage(activity, 4);
        activity.handleNotificationTag("202");
        TestContent.await(() -> list(page).getAdapter().getItemCount() == 0);
        TextView empty = page.findViewById(R.id.emptyTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.str_bookmark_the_images_vvv), empty.getText().toString());
        activity.saveNotificationRecord("202", "thumb-202", "bin-202");
        TestContent.await(() -> list(page).getChildCount() == 1);
        TestContent.click(list(page).getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals("202", handedOn(activity).getImageId());
    }

    @Test
    public void searchFiltersTheAlbumsAsTypedAndOpensOne() {
        MainActivity activity = TestContent.launch();
        TestContent.click(activity.findViewById(R.id.tvSearch));
        View screen = TestContent.shownScreen(activity).getView();
        RecyclerView results = screen.findViewById(R.id.recyclerView);
        TestContent.await(() -> results.getChildCount() == 2);
        EditText input = screen.findViewById(R.id.searchInput);
        // Both titles hold "Faces", no tag does.
        input.setText("Faces");
        TestContent.await(() -> results.getAdapter().getItemCount() == 0);
        input.setText("anime");
        TestContent.await(() -> texts(results, R.id.tvTitleAdapterItem).equals(List.of("Anime Faces")));
        input.setText("Sport");
        TestContent.await(() -> texts(results, R.id.tvTitleAdapterItem).equals(List.of("Sport Faces")));
        TestContent.click(results.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals("a2", TestContent.shownScreen(activity).getArguments().getString("idAlbum"));
    }

    @Test
    public void aFailedRemoteFetchShowsTheMessage() {
        System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.SETTINGS_PROPERTY, "target/no-such-settings");
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong. Please open the app again.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of the home pager's tabs 0 to 4 and of search. Each test starts MainActivity
 * with TestContent.launch, which also empties the app's tables. It then moves the pager with
 * homePage, clicks a card and checks either the screen now shown or the DownloadItem handed on.
 * Clicks and waits idle the main looper, so work the app posts there has run before an assertion
 * reads the views. ColorCache is one shared instance, which the colour check clears and refills.
 */
package com.ralrenia.miband5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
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

import album.Album;
import app.adapter.DiffListAdapter;
import app.skin.ColorCache;
import model.DownloadItem;
import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    /**
     * Reads only the cards the list has laid out, in child order, not every adapter item. A card
     * without a TextView of that id throws a NullPointerException.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Looks up the DownloadViewModel in the activity's own store. Its selected item stays null
     * until a click sets it, and the callers' getImageId would then throw.
     */
    private static DownloadItem handedOn(MainActivity activity) {
        return new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.DownloadViewModel.class)
                .getSelectedItem().getValue();
    }

    /**
     * Binds the first card to the first album, whose colours are not kept, then at once to the
     * second, whose colours are: the first album's late colours must not reach that card.
     */
    @SuppressWarnings("unchecked")
    private static void assertARecycledCardKeepsItsAlbumsColours(RecyclerView cards) {
        List<Album> albums = ((DiffListAdapter<Album, RecyclerView.ViewHolder>) cards.getAdapter()).getCurrentList();
        String first = albums.get(0).getThumbnailLink();
        String second = albums.get(1).getThumbnailLink();
        ColorCache cache = ColorCache.getInstance();
        // A colour of -1 counts as not yet known, so this waits until both thumbnails' colours are
        // cached.
        TestContent.await(() -> cache.getBackgroundColor(first) != -1 && cache.getBackgroundColor(second) != -1);
        int background = cache.getBackgroundColor(second);
        int text = cache.getTextColor(second);
        // Only the second album's colours survive. The bind to position 1 can take them from the
        // cache while the first album's colours are still missing.
        cache.clear();
        cache.putBackgroundColor(second, background);
        cache.putTextColor(second, text);
        // The card at adapter position 0 must be laid out; otherwise this is null and the binds
        // throw.
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) cards.getAdapter()).onBindViewHolder(card, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) cards.getAdapter()).onBindViewHolder(card, 1);
        // Once the first album's colours are cached again, its late result has come in, so the
        // card's colours are read only after it.
        TestContent.await(() -> cache.getBackgroundColor(first) != -1);
        // The background must be a ColorDrawable, or the cast throws ClassCastException.
        assertEquals(background, ((ColorDrawable) card.itemView.findViewById(R.id.vBgAdapterItem).getBackground()).getColor());
        assertEquals(text, ((TextView) card.itemView.findViewById(R.id.tvTitleAdapterItem)).getCurrentTextColor());
    }

    /**
     * Runs the same check on three lists in turn: the store tab, the albums of the first language
     * from tab 3, and the search results.
     */
    @Test
    public void albumCardsRecycledBeforeTheirColoursArriveKeepTheirOwnAlbumsColours() {
        MainActivity activity = TestContent.launch();
        assertARecycledCardKeepsItsAlbumsColours(list(TestContent.homePage(activity, 2)));
        // The language detail screen keeps its albums in rvAlbums, not recyclerView.
        TestContent.click(((RecyclerView) TestContent.homePage(activity, 3).findViewById(R.id.recyclerView))
                .getChildAt(0).findViewById(R.id.clAdapterParent));
        RecyclerView languageAlbums = TestContent.shownScreen(activity).getView().findViewById(R.id.rvAlbums);
        // Two laid-out cards mean the adapter holds the two albums the check needs.
        TestContent.await(() -> languageAlbums.getChildCount() == 2);
        assertARecycledCardKeepsItsAlbumsColours(languageAlbums);
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TestContent.click(activity.findViewById(R.id.tvSearch));
        RecyclerView results = TestContent.shownScreen(activity).getView().findViewById(R.id.recyclerView);
        TestContent.await(() -> results.getChildCount() == 2);
        assertARecycledCardKeepsItsAlbumsColours(results);
    }

    /**
     * Tab 0's first card must reach the download screen through the activity's view model.
     */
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
        // getItemCount counts the whole adapter list, so all four faces count even if not all are
        // laid out.
        assertEquals(4, list(page).getAdapter().getItemCount());
        TestContent.click(list(page).getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals("102", handedOn(activity).getImageId());
    }

    @Test
    public void storeShowsAlbumCardsAndOpensAnAlbum() {
        MainActivity activity = TestContent.launch();
        View page = TestContent.homePage(activity, 2);
        assertEquals(List.of("Anime Faces", "Sport Faces"), texts(list(page), R.id.tvTitleAdapterItem));
        // By the order asserted above, child 1 is the Sport Faces card, so the detail screen must
        // receive that album's id and count arguments.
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
        for (model.LanguageItem item : ((app.adapter.PageLanguageAdapter) list(page).getAdapter()).getCurrentList()) {
            names.add(item.getName());
        }
        assertEquals(List.of("English", "Portuguese", "Russian", "Spanish"), names);
        // Row 1 is Portuguese; the detail screen gets that name with a leading underscore as
        // keyTypeLanguage.
        TestContent.click(list(page).getChildAt(1).findViewById(R.id.clAdapterParent));
        DetailLanguageFragment detail = (DetailLanguageFragment) TestContent.shownScreen(activity);
        assertEquals("_Portuguese", detail.getArguments().getString("keyTypeLanguage"));
    }

    @Test
    public void yoursShowsTheSavedFavouritesOrItsEmptyText() {
        MainActivity activity = TestContent.launch();
        // The favourite is added before the tab opens because homePage waits until the list shows
        // a card. An empty tab would time out there.
        activity.addFavorite("202", "thumb-202", "bin-202");
        View page = TestContent.homePage(activity, 4);
        activity.removeFavorite("202");
        // The open list need not change at once, so its count is polled.
        TestContent.await(() -> list(page).getAdapter().getItemCount() == 0);
        TextView empty = page.findViewById(R.id.emptyTextView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.str_bookmark_the_images_vvv), empty.getText().toString());
        // Adding the favourite again must refill the open list without reopening the tab.
        activity.addFavorite("202", "thumb-202", "bin-202");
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
        // Only Sport Faces is left, so child 0 is that card and album a2 opens.
        TestContent.click(results.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        assertEquals("a2", TestContent.shownScreen(activity).getArguments().getString("idAlbum"));
    }

    @Test
    public void aFailedRemoteFetchShowsTheMessage() {
        // A settings path that does not exist makes the remote config fetch fail. launch is not
        // used: its server() call would point the property back at the working file. Later
        // launches restore it the same way.
        System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.SETTINGS_PROPERTY, "target/no-such-settings");
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the app handle the failed fetch before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong. Please open the app again.", ShadowToast.getTextOfLatestToast());
    }
}

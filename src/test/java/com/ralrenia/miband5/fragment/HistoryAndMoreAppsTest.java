/*
 * Drives the menu screens of MainActivity: a history list filled through saveHistory with its
 * delete-all dialog and face taps, and the more-apps list loaded from remote config with its store
 * link. Menu buttons are found by resource name at run time. Each check waits for the
 * RecyclerView's rows before reading them.
 */
package com.ralrenia.miband5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import album.AppInfo;
import model.DownloadItem;
import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndMoreAppsTest {

    /**
     * Opens the menu, then taps the button whose id name is passed in, resolved with
     * getIdentifier, and returns the view of the screen shown afterwards.
     */
    private static View openMenuItem(MainActivity activity, String button) {
        TestContent.click(activity.findViewById(R.id.btnMenu));
        TestContent.click(TestContent.shownScreen(activity).getView().findViewById(
                activity.getResources().getIdentifier(button, "id", activity.getPackageName())));
        return TestContent.shownScreen(activity).getView();
    }

    @Test
    public void historyShowsInstalledFacesAndDeleteAllEmptiesIt() {
        MainActivity activity = TestContent.launch();
        activity.saveHistory(new DownloadItem("h101", "a1", "Pink", "Author_Mika", "thumb-h101", "bin-h101", 5));
        activity.saveHistory(new DownloadItem("h102", "a1", "Night", "Author_Ken", "thumb-h102", "bin-h102", 9));
        View screen = openMenuItem(activity, "btnHistory");
        RecyclerView faces = screen.findViewById(R.id.rvHistory);
        // Two saved faces must give two history rows.
        TestContent.await(() -> faces.getChildCount() == 2);
        TestContent.click(screen.findViewById(R.id.btnDelete));
        // The dialog is confirmed through its negative button; the list then empties and the empty
        // label shows.
        TestContent.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        TestContent.await(() -> faces.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void aHistoryFaceOpensTheDownloadScreenWithItsLinks() {
        MainActivity activity = TestContent.launch();
        activity.saveHistory(new DownloadItem("h201", "a2", "Steps", "Author_Ann", "thumb-h201", "bin-h201", 3));
        View screen = openMenuItem(activity, "btnHistory");
        RecyclerView faces = screen.findViewById(R.id.rvHistory);
        TestContent.await(() -> faces.getChildCount() > 0);
        TestContent.click(faces.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        // The tapped history entry becomes the selected item and still carries the links and
        // author it was saved with.
        DownloadItem item = new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.DownloadViewModel.class)
                .getSelectedItem().getValue();
        assertEquals("bin-h201", item.getBinUrl());
        assertEquals("thumb-h201", item.getPreviewGifUrl());
        assertEquals("Author_Ann", item.getAuthor());
    }

    @Test
    public void moreAppsListsTheServersAppsLessTheAvoidedOnesAndOpensTheStore() {
        MainActivity activity = TestContent.launch();
        TestContent.click(activity.findViewById(R.id.btnMenu));
        TextView recommend = TestContent.shownScreen(activity).getView().findViewById(R.id.tvRecommend);
        // The recommend text holds clickable spans, and the first of them opens the more-apps
        // screen.
        ClickableSpan[] links = ((Spanned) recommend.getText()).getSpans(0, recommend.getText().length(), ClickableSpan.class);
        links[0].onClick(recommend);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = TestContent.shownScreen(activity).getView().findViewById(R.id.rvApps);
        TestContent.await(() -> apps.getChildCount() == 2);
        List<String> packages = new ArrayList<>();
        for (AppInfo app : ((app.adapter.MoreAppAdapter) apps.getAdapter()).getCurrentList()) {
            packages.add(app.getAndroidPackage());
        }
        // Two rows remain from the server's list, and containsAll checks that they are these two
        // packages in any order.
        assertTrue(packages.containsAll(List.of("com.watch.faces.gtr", "com.band.tools")));
        TestContent.click(apps.getChildAt(0).findViewById(R.id.clAdapterParent));
        // Tapping a row shows a dialog whose negative button opens the store details page for that
        // row's package.
        TestContent.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("https://play.google.com/store/apps/details?id=" + packages.get(0),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsReportsAFailedFetch() {
        MainActivity activity = TestContent.launch();
        // Pointing the remote config settings property at a missing path makes the next fetch
        // fail. Resetting ShadowToast drops the toasts from launch, so only the failure's message
        // is read.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_PROPERTY, "target/no-such-settings");
        ShadowToast.reset();
        androidx.navigation.Navigation.findNavController(activity, R.id.nav_main_fragment).navigate(R.id.moreAppFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong. Please open the app again.", ShadowToast.getTextOfLatestToast());
    }
}

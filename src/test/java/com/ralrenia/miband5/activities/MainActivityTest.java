/*
 * Launches MainActivity through TestContent under Robolectric and checks what a user sees and
 * triggers: the home tabs, the consent form, the update and closed-app dialogs, tab and pager
 * sync, search and menu navigation, the feedback and rate dialogs, the two-step back exit and the
 * interstitial counter. The helpers read the decor view, the current navigation destination and
 * the latest dialog, and Screen.find looks views up by id name. The main looper is idled after
 * back presses and page changes so that posted work runs before the assertions.
 */
package com.ralrenia.miband5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.data.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import callback.OutcomeCallback;
import testsupport.Screen;
import testsupport.TestContent;
import consent.ConsentService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static View root(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private static int destination(MainActivity activity) {
        // Reads the destination from the controller of the nav_main_fragment host, so it can be
        // compared with R.id destination ids.
        return Navigation.findNavController(activity, R.id.nav_main_fragment).getCurrentDestination().getId();
    }

    private static AlertDialog latestDialog() {
        // Robolectric keeps the most recently created dialog; the cast assumes the dialogs tested
        // here are AppCompat AlertDialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The tab titles shown in the home tab strip. */
    private static List<String> tabs(MainActivity activity) {
        RecyclerView strip = Screen.find(root(activity), "rvTabs");
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so a tab scrolled off screen would be missing; the
        // five-tab assertion shows that all of them are laid out.
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.tvTagHomeAdapterItem)).getText().toString());
        }
        return titles;
    }

    @Test
    public void startShowsFiveTabsOverTheNewPageAndTheBanner() {
        MainActivity activity = TestContent.launch();
        assertEquals(java.util.Arrays.asList("New", "Trend", "Store", "Language", "Yours"), tabs(activity));
        // Exactly one child, the banner, sits in the container.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        // The New page list shows 15 items from the test content.
        assertEquals(15, ((RecyclerView) Screen.find(root(activity), "recyclerView")).getAdapter().getItemCount());
    }

    @Test
    public void startShowsTheConsentFormOnceOnlyWhenConsentIsRequired() {
        // The counters are static and shared across tests, so they are reset before counting.
        ConsentService.formsLoaded = 0;
        ConsentService.formsShown = 0;
        TestContent.launch();
        // When consent is not required, the form is never even loaded.
        assertEquals(0, ConsentService.formsLoaded);
        ConsentService.consentStatus = ConsentService.REQUIRED;
        try {
            TestContent.launch();
            assertEquals(1, ConsentService.formsShown);
            assertEquals(ConsentService.OBTAINED, ConsentService.consentStatus);
            // The dismissal's retry loads the form again and finds consent obtained.
            assertEquals(2, ConsentService.formsLoaded);
        } finally {
            // Restored in finally so that a failing assertion cannot leave later tests requiring
            // consent.
            ConsentService.consentStatus = ConsentService.NOT_REQUIRED;
        }
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateDialog() {
        // A server version entry of 27 counts as newer than the app, so the update dialog is up at
        // launch with an Update positive button.
        TestContent.launch(Collections.singletonMap("version_server_com_ralrenia_miband5", "27"));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void anotherPackageShowsTheClosedDialogThatOpensItsStorePage() {
        // A package entry naming another package marks the app as closed. The dialog's positive
        // button opens the store page for that package and finishes the activity.
        MainActivity activity = TestContent.launch(Collections.singletonMap("package_com_ralrenia_miband5", "com.other.faces"));
        TestContent.click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.other.faces", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTabClickMovesThePagerAndAPageChangeMovesTheHighlight() {
        MainActivity activity = TestContent.launch();
        RecyclerView strip = Screen.find(root(activity), "rvTabs");
        ViewPager2 pager = Screen.find(root(activity), "viewPager");
        // Clicking the third tab's parent view moves the pager to position 2, KEY_STORE.
        TestContent.click(strip.getChildAt(2).findViewById(R.id.clAdapterParent));
        assertEquals(2, pager.getCurrentItem());
        // Changing the page without a smooth scroll, then idling the looper, lets the page-change
        // callback redraw the strip: the fifth tab gains a background and the third loses it.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(strip.getChildAt(4).findViewById(R.id.tvTagHomeAdapterItem).getBackground());
        assertEquals(null, strip.getChildAt(2).findViewById(R.id.tvTagHomeAdapterItem).getBackground());
    }

    @Test
    public void searchAndMenuOpenTheirScreens() {
        MainActivity activity = TestContent.launch();
        TestContent.click(Screen.find(root(activity), "tvSearch"));
        assertEquals(R.id.searchFragment, destination(activity));
        // Back returns from search to home so that the menu button is on screen again; the idle
        // lets navigation finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TestContent.click(Screen.find(root(activity), "btnMenu"));
        assertEquals(R.id.menuFragment, destination(activity));
        assertEquals("v2.6", ((TextView) Screen.find(root(activity), "tvVersion")).getText().toString());
    }

    @Test
    public void feedbackAsksThenMailsTheRemoteAddress() {
        MainActivity activity = TestContent.launch();
        TestContent.click(Screen.find(root(activity), "btnFeedback"));
        // On the feedback dialog the negative button is the one that starts the mail intent,
        // addressed from remote config.
        TestContent.click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@watchfaces.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rateAsksThenOpensTheStoreButNoKeepsTheAppOpen() {
        MainActivity activity = TestContent.launch();
        TestContent.click(Screen.find(root(activity), "btnRate"));
        // On the rate dialog the positive button starts nothing and leaves the app open.
        TestContent.click(latestDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        TestContent.click(Screen.find(root(activity), "btnRate"));
        // The negative button opens the app's own store page.
        TestContent.click(latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("https://play.google.com/store/apps/details?id=com.ralrenia.miband5",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOpensTheExitDialogAndASecondBackFinishes() {
        MainActivity activity = TestContent.launch();
        // The first back only shows the exit dialog; a second back while it is showing finishes
        // the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringNoToTheExitDialogStartsTheCountAgain() {
        MainActivity activity = TestContent.launch();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Dismissing with the dialog's own btnNegative resets the count, so the next back shows
        // the dialog again instead of finishing.
        TestContent.click(Screen.find(dialogRoot, "btnNegative"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theInterstitialShowsOnEveryThirdRequest() {
        MainActivity activity = TestContent.launch();
        // Resets the stored counter so the sequence starts from zero.
        AppPreferences.getInstance(activity).setInterstitialCount(0);
        List<String> answers = new ArrayList<>();
        // Records shown for any result and the message for any error, keeping one answer per
        // request in order.
        OutcomeCallback<Boolean> callback = new OutcomeCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                answers.add("shown");
            }

            @Override
            public void onError(String message) {
                answers.add(message);
            }
        };
        for (int i = 0; i < 4; i++) {
            activity.showInterstitialAd(callback);
        }
        // From a counter of zero, the first two requests report none ads, the third shows the ad
        // and the fourth reports empty; each request gets exactly one answer.
        assertEquals(java.util.Arrays.asList("none ads", "none ads", "shown", "empty"), answers);
    }
}

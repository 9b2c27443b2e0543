/*
 * Hosts the main navigation screen and provides ads, consent, Remote Config checks, choice
 * dialogs, bookmarks, history, downloads and analytics through its methods. onCreate measures the
 * screen into screenMetrics, inflates the layout, then initMainViews requests consent info,
 * registers Remote Config defaults, posts banner creation and preloads an interstitial.
 * startRemoteSetup then fetches Remote Config; on success checkRemoteVersion may block the app
 * with an update or closed dialog. Dialog and interstitial outcomes go back through the single
 * fields dialogCallback and interstitialCallback, so each new request replaces the previous
 * caller. Bookmarks, history and downloads are written through ViewModels scoped to this activity.
 */
package com.ralrenia.miband5.activities;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ralrenia.miband5.BuildConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.data.AppPreferences;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import databinding.ActivityMainBinding;

import enums.DialogResult;

import callback.OutcomeCallback;

import model.DownloadItem;
import models.ScreenMetrics;

import consent.ConsentForm;
import consent.ConsentForms;
import consent.ConsentInformation;
import consent.ConsentParams;
import consent.FormError;

import album.Bookmark;
import album.HistoryEntry;

import app.skin.AppLogger;
import app.skin.ColorCache;
import app.skin.StoreHelper;
import app.skin.StringHelper;
import app.skin.WatchfaceApiConfig;

import viewmodel.BookmarksViewModel;
import viewmodel.DownloadViewModel;
import viewmodel.HistoryViewModel;

public class MainActivity extends AppCompatActivity {

    /**
     * Only its mainThread executor is used here, to post toasts from any thread.
     */
    private final AppExecutors backgroundExecutor = new AppExecutors();
    /**
     * Holds the callback of the most recent showChoiceDialog call; button clicks in any open
     * choice dialog report to whatever callback is stored here at click time.
     */
    private OutcomeCallback<DialogResult> dialogCallback;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private ConsentInformation consentInformation;
    /**
     * Set by showInterstitialAd and never cleared; receives onResult(true) after the ad is
     * dismissed, or onError with a reason when no ad is shown.
     */
    private OutcomeCallback<Boolean> interstitialCallback;
    private ActivityMainBinding binding;
    /**
     * Filled in onCreate before the layout exists; getAdSize falls back to display metrics and
     * getStatusBarHeight returns 0 while it is null.
     */
    ScreenMetrics screenMetrics;

    /**
     * Attached to each interstitial in onAdLoaded. Clearing interstitialAd on dismissal makes the
     * next showInterstitialAd see null, report "empty" and load a fresh ad.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            interstitialAd = null;
            notifyAdDismissed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // The error text reaches the waiting callback as onError.
            notifyAdSkipped(adError.getMessage());
        }
    };


    /**
     * Used by the closed-app dialog: opens the store page for packageId, then finishes this
     * activity so the user cannot keep using this app.
     */
    private void openStoreAndExit(String packageId,
                                  DialogInterface dialog, int which) {
        if (isFinishing()) {
            return;
        }
        StoreHelper.getInstance().openUrl(this,
                StringHelper.getInstance().buildStoreUrl(packageId));
        dialog.dismiss();
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs when consent info has been updated; a consent form is loaded only when the consent SDK
     * reports one as available.
     */
    private void onConsentUpdated() {
        AppLogger.getInstance().info("onConsentInfoUpdateSuccess");
        if (consentInformation.isConsentFormAvailable()) {
            requestConsentUpdate();
        }
    }

    private static void logFormError(FormError formError) {
        AppLogger.getInstance().info("formError" + formError.getMessage());
    }

    /**
     * Runs from a post on the container, after it has been attached; any views already in the
     * container are replaced by the new banner.
     */
    private void initBannerAd() {

        if (isFinishing()) {
            return;
        }
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.str_ads_banner));

        if (binding == null) {
            return;
        }

        binding.container.removeAllViews();
        binding.container.addView(bannerAd);
        // The size is computed from screenMetrics and, like the ad unit id, is set before loadAd,
        // as AdView requires.
        bannerAd.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void invokeDialogCallback(DialogResult dialogResult) {
        if ((dialogResult == null) || (dialogCallback == null)) {
            return;
        }
        dialogCallback.onResult(dialogResult);
    }

    /**
     * The callback is stored before validation, so an empty title or positive text reports
     * KEY_CANCEL to this callback at once without showing anything. Message and negative text are
     * not checked.
     */
    private void showChoiceDialog(String title, String message,
                                 String positiveText, String negativeText,
                                 OutcomeCallback<DialogResult>  callback) {

        if (isFinishing()) {
            return;
        }

        if (callback == null) {
            return;
        }

        dialogCallback =  callback;

        if (!StringHelper.getInstance().isNotEmpty(title) || !StringHelper.getInstance().isNotEmpty(positiveText)) {
            invokeDialogCallback(DialogResult.KEY_CANCEL);
            return;
        }

        AlertDialog.Builder  dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        // Not cancelable, so the back key or an outside tap cannot close it; the result arrives
        // only through onPositiveClick or onNegativeClick.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveText, this::onPositiveClick);
        dialogBuilder.setNegativeButton(negativeText, this::onNegativeClick);
        dialogBuilder.show();
    }

    /**
     * The dialog has a single non-cancelable button, so the only way out is onUpdateClick, which
     * opens the store and finishes the activity.
     */
    private void showUpdateDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder  dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.str_version_update));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getString(R.string.str_this_app_new_version_vv));
        dialogBuilder.setPositiveButton(getString(R.string.str_update), this::onUpdateClick);
        dialogBuilder.show();
    }

    /**
     * Non-cancelable with one button; leaving it always goes through openStoreAndExit for
     * packageId.
     */
    private void showClosedDialog(String packageId) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder  dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.str_this_app_is_closed));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.str_download), (dialog, which)-> {
            openStoreAndExit(packageId, dialog, which);
        });
        dialogBuilder.show();
    }

    /**
     * On success the chain continues in onConsentUpdated, which may load and show a form; failures
     * are only logged.
     */
    private void initConsentForm() {

        if (isFinishing()) {
            return;
        }

        final ConsentParams params = new ConsentParams.Builder(this).build();

        consentInformation = ConsentForms.getConsentInformation(this);

        consentInformation
                .requestConsentInfoUpdate(
                        this,
                        params,
                        () -> onConsentUpdated(),
                        (FormError e) -> logFormError(e));
    }

    /**
     * A failed fetch reaches onFetchFailed twice: once through onRemoteConfigFetched and
     * handleFetchResult, and once directly from the failure listener.
     */
    private void fetchRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> this.onRemoteConfigFetched(task))
        .addOnFailureListener(e -> this.onFetchFailed(e));
    }

    private void checkRemoteVersion() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The default in initRemoteConfig is also this build's VERSION_CODE, so no update dialog
        // appears until the server sends a higher value.
        int currentVersion = (int) remoteConfig.getLong("version_server_com_ralrenia_miband5");
        if (currentVersion > BuildConfig.VERSION_CODE) {
            showUpdateDialog();
        }
        // The default registered in initRemoteConfig is this app's own id, so the closed dialog
        // appears only when the server names a different, non-empty package. Both this and the
        // update dialog can show in the same call.
        String linkPackage = remoteConfig.getString("package_com_ralrenia_miband5");
        if (StringHelper.getInstance().isNotEmpty(linkPackage) &&
                !linkPackage.equals(BuildConfig.APPLICATION_ID)) {
            showClosedDialog(linkPackage);
        }
    }

    private void deleteBookmark(String bookmarkId) {

        // Both checks are needed because ViewModelProvider on a destroyed activity cannot supply
        // its ViewModel.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (!StringHelper.getInstance().isNotEmpty(bookmarkId)) {
            return;
        }

        new ViewModelProvider(this).get(BookmarksViewModel.class).delete(bookmarkId);
    }

    public void removeFavorite(String imageId) {
        String userId = StringHelper.getInstance().getDeviceId(this);
        // imageId must not be null. The id is built exactly as in addFavorite, so the favourite of
        // that imageId is removed.
        deleteBookmark("" + imageId.hashCode() + userId.hashCode());
    }

    /**
     * Called from onDestroy; besides the banner it empties the shared ColorCache and drops the
     * interstitial so no ad keeps this activity referenced.
     */
    protected void destroyAds() {

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        ColorCache.getInstance().clear();
        interstitialAd = null;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. Example: 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        float width;
        float density;
        if (screenMetrics == null) {
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            width = displayMetrics.widthPixels;
            density = displayMetrics.density;
        } else {
            width = screenMetrics.getWidth();
            density = screenMetrics.getDensity();
        }

        int adWidth = (int) (width / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Defaults let checkRemoteVersion read values before any successful fetch. This
     * fetchAndActivate has no listener; the fetch that drives the dialogs is the later one in
     * fetchRemoteConfig.
     */
    private void initRemoteConfig() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("version_server_com_ralrenia_miband5", BuildConfig.VERSION_CODE);
        // Matching the running app's id by default keeps checkRemoteVersion from showing the
        // closed dialog until the server sends another package.
        defaultConfigMap.put("package_com_ralrenia_miband5", BuildConfig.APPLICATION_ID);
        defaultConfigMap.put("key_type_language_com_ralrenia_miband5", "_English,_Portuguese,_Russian,_Spanish");
        defaultConfigMap.put("mi5_thumb_default", "https://live.staticflickr.com/65535/51132647842_77c341116a_o.png");
        defaultConfigMap.put("mi5_folder_default", "51e3171f8c642674bdde5fda440ad992");
        defaultConfigMap.put("mi5_bin_default", "51e3171f8c642674bdde5fda440ad992.bin");
        defaultConfigMap.put("mi5_check_q_default_img", "https://live.staticflickr.com/65535/51133545928_71056b9b61_o.jpg");
        remoteConfig.setDefaultsAsync(defaultConfigMap);

        remoteConfig.fetchAndActivate();
    }

    /**
     * Loading is asynchronous; on success the ad is stored with fullScreenCallback attached, and
     * on failure interstitialAd stays null so the next showInterstitialAd triggers another load.
     */
    private void loadInterstitialAd() {

        if (isFinishing()) {
            return;
        }
        InterstitialAd.load(
                this,
                getString(R.string.str_ads_interstitial_google_ad_unit_id),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                    }
                }
        );
    }

    private void saveBookmarks(List<Bookmark> bookmarks) {

        if (isFinishing() || isDestroyed()) {
            return;
        }

        // An empty or null list is skipped without touching the ViewModel.
        if ((bookmarks == null) || bookmarks.isEmpty()) {
            return;
        }

        new ViewModelProvider(this).get(BookmarksViewModel.class).saveAll(bookmarks);
    }

    /**
     * Success means the fetch task completed, whether or not new values were activated;
     * WatchfaceApiConfig is refreshed before the version and package checks read Remote Config.
     */
    private void onRemoteConfigFetched(Task<Boolean> task) {
        if (task.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            checkRemoteVersion();
        } else {
            handleFetchResult(task);
        }
    }

    private void showConsentForm(ConsentForm consentForm) {
        // The form is shown only when the status equals 2. Its callback calls retryConsentForm,
        // which loads the form again, so the form keeps returning while the status stays 2.
        if (consentInformation.getConsentStatus() == 2) {
            consentForm.show(
                    this,
                    (FormError e) -> retryConsentForm(e));
        }
    }

    private static void logConsentError(FormError formError) {
        AppLogger.getInstance().info("formError" + formError.getMessage());
    }

    /**
     * The error is ignored; every callback from the shown form leads to a new load.
     */
    private void retryConsentForm(FormError e) {
        requestConsentUpdate();
    }

    /**
     * The activity check avoids dismissing or reporting after finish has begun.
     */
    private void onPositiveClick(DialogInterface dialog, int i) {

        if (isFinishing()) {
            return;
        }

        dialog.dismiss();
        invokeDialogCallback(DialogResult.KEY_POSITIVE_BUTTON);
    }

    private void onNegativeClick(DialogInterface dialog, int i) {

        if (isFinishing()) {
            return;
        }

        dialog.dismiss();
        invokeDialogCallback(DialogResult.KEY_NEGATIVE_BUTTON);
    }

    /**
     * Opens the store through StoreHelper.rateApp, then finishes, so the outdated build is not
     * used further.
     */
    private void onUpdateClick(DialogInterface dialog, int i) {

        if (isFinishing()) {
            return;
        }

        StoreHelper.getInstance().rateApp(this);
        dialog.dismiss();
        finish();
    }

    protected void startRemoteSetup() {
        fetchRemoteConfig();
    }

    /**
     * Called after a consent info update and after each shown form; a loaded form goes to
     * showConsentForm, load errors are only logged.
     */
    public void requestConsentUpdate() {
        ConsentForms.loadConsentForm(
                this,
                (ConsentForm consentForm) -> showConsentForm(consentForm),
                (FormError formError) -> logConsentError(formError));
    }

    /**
     * Only imageId is checked; thumbnailLink and binLink are stored even when null.
     */
    public void addFavorite(String imageId, String thumbnailLink, String binLink) {

        if (!StringHelper.getInstance().isNotEmpty(imageId)) {
            return;
        }

        String userId = StringHelper.getInstance().getDeviceId(this);
        // The id joins the two hash codes as decimal text, for example 97 and -12 give "97-12", so
        // the same image and device always map to the same bookmark and removeFavorite can rebuild
        // it.
        String bookmarkId = "" + imageId.hashCode() + userId.hashCode();
        Bookmark bookmark = new Bookmark();
        bookmark.setBookmarkId(bookmarkId);
        bookmark.setUserId(userId);
        bookmark.setImageId(imageId);
        bookmark.setThumbnailLink(thumbnailLink);
        bookmark.setBinLink(binLink);

        List<Bookmark> bookmarks = new ArrayList<>();
        bookmarks.add(bookmark);

        saveBookmarks(bookmarks);
    }

    /**
     * The same bundle, with param in five fields, is logged under three events: select item, view
     * item and screen view.
     */
    void logSelectItem(String param) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, param);
        bundle.putString(FirebaseAnalytics.Param.CONTENT, param);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, param);
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, param);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, param);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void trackItemView(String param) {
        if (isFinishing()) {
            return;
        }
        logSelectItem(param);
    }

    @Override
    public boolean onSupportNavigateUp() {
        return Navigation.findNavController(this, R.id.nav_main_fragment)
                .navigateUp();
    }

    void notifyAdSkipped(String value) {
        if (interstitialCallback == null) {
            return;
        }
        interstitialCallback.onError(value);
    }

    /**
     * The item is handed to DownloadViewModel's queue; a finishing activity or null item is
     * ignored.
     */
    public void selectDownloadItem(DownloadItem downloadItem) {

        if (isFinishing()) {
            return;
        }

        if (downloadItem == null) {
            return;
        }
        new ViewModelProvider(this).get(DownloadViewModel.class).enqueue(downloadItem);
    }

    void notifyAdDismissed() {
        if (interstitialCallback == null) {
            return;
        }
        interstitialCallback.onResult(true);
    }

    /**
     * The counter is stored before the check, even when no ad is loaded. Example: stored 2 becomes
     * 3 and, with an ad ready, is reset to 0 and the ad shows, its outcome arriving later through
     * fullScreenCallback; stored 0 becomes 1 and reports "none ads" at once.
     */
    public void showInterstitialAd(OutcomeCallback<Boolean> callback) {

        if (callback == null) {
            return;
        }

        interstitialCallback = callback;

        // The interstitial is shown on every third request
        int count = AppPreferences.getInstance(this).getInterstitialCount() + 1;
        AppPreferences.getInstance(this).setInterstitialCount(count);

        String result;
        if (interstitialAd != null) {
            if (count > 2) {
                AppPreferences.getInstance(this).setInterstitialCount(0);
                interstitialAd.show(this);
                return;
            } else {
                result = "none ads";
            }
        } else {
            result = "empty";
            loadInterstitialAd();
        }
        notifyAdSkipped(result);
    }

    /**
     * In this and the next three dialogs the str_no text labels the positive button and str_yes
     * the negative one, so a tap on the str_no label reports KEY_POSITIVE_BUTTON.
     */
    public void showFeedbackDialog(OutcomeCallback<DialogResult> callback) {
        if (isFinishing() || callback == null) {
            return;
        }
        showChoiceDialog(
                getString(R.string.str_feedback),
                getString(R.string.str_we_love_vvv),
                getString(R.string.str_no),
                getString(R.string.str_yes),
                callback);
    }

    public void showOpenAppDialog(OutcomeCallback<DialogResult> callback) {

        if (isFinishing() || callback == null) {
            return;
        }

        showChoiceDialog(
                getString(R.string.str_open_app),
                getString(R.string.str_would_you_like_to_vvv_v2),
                getString(R.string.str_no),
                getString(R.string.str_yes),
                callback);
    }

    public void showVideoTutorialDialog(OutcomeCallback<DialogResult> callback) {

        if (isFinishing() || callback == null) {
            return;
        }

        showChoiceDialog(
                getString(R.string.str_open_video_tutorial),
                getString(R.string.str_do_you_want_open_video_tutorial),
                getString(R.string.str_no),
                getString(R.string.str_yes),
                callback);
    }

    public void showRateDialog(OutcomeCallback<DialogResult> callback) {
        if (isFinishing() || callback == null) {
            return;
        }

        showChoiceDialog(
                getString(R.string.str_rate_us),
                getString(R.string.str_rate_us_if_vvv),
                getString(R.string.str_no),
                getString(R.string.str_yes),
                callback);
    }

    /**
     * Posting to the main thread lets background code call this; null or empty messages produce no
     * toast.
     */
    public void showToastAsync(String message) {

        if (isFinishing()) {
            return;
        }

        if (!StringHelper.getInstance().isNotEmpty(message)) {
            return;
        }

        backgroundExecutor.mainThread().execute(() -> {
            MainActivity.this.showToast(message);
        });
    }

    /**
     * Returns 0 before onCreate has measured the screen and clamps any negative value to 0.
     */
    public int getStatusBarHeight() {
        if (screenMetrics == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Math.max(screenMetrics.getStatusBarHeight(),0);
        }
        return 0;
    }

    /**
     * Only logs, and only when the error has a non-empty message.
     */
    public void onCallFailed(Throwable error) {

        if (isFinishing()) {
            return;
        }

        if ((error != null) && StringHelper.getInstance().isNotEmpty(error.getMessage())) {
            AppLogger.getInstance().error("Call failed:" + error.getMessage());
        }
    }

    /**
     * Both the toast and the log depend on a non-empty message; an error without a message is
     * silently ignored.
     */
    public void onFetchFailed(Exception error) {

        if (isFinishing()) {
            return;
        }

        if ((error != null) && StringHelper.getInstance().isNotEmpty(error.getMessage())) {
            showToastAsync(getString(R.string.str_please_open_app_again));
            AppLogger.getInstance().error("Fetch failed:" + error.getMessage());
        }
    }

    /**
     * A null task or one without an exception is ignored, so only failures carrying an exception
     * reach onFetchFailed.
     */
    public void handleFetchResult(Task<Boolean> result) {
        if (isFinishing()) {
            return;
        }
        if ((result == null) || (result.getException() == null)) {
            return;
        } else {
            onFetchFailed(result.getException());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int minVersionNotify = Build.VERSION_CODES.KITKAT;
        if (Build.VERSION.SDK_INT >= minVersionNotify) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // FLAG_SECURE keeps the window out of screenshots, screen recording and the recent-apps
        // thumbnail; window flags are set before content is attached.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Initialize size
        screenMetrics = new ScreenMetrics();
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenMetrics.setDensity(displayMetrics.density);
        int versionCode = Build.VERSION_CODES.R;
        int realHeight;
        // On API 30 and above the window bounds give the full size, and the top inset of the
        // system bars, ignoring their visibility, gives the status bar height.
        if (Build.VERSION.SDK_INT >= versionCode) {
            WindowManager windowManager = getWindowManager();
            WindowMetrics windowMetrics =
                    windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            Rect r = windowMetrics.getBounds();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            screenMetrics.setWidth(r.width());
            screenMetrics.setHeight(r.height());
            screenMetrics.setStatusBarHeight(insets.top);
        } else {
            realHeight = displayMetrics.heightPixels;
            // getRealMetrics overwrites this DisplayMetrics object with the full display size, so
            // the width read below is the real width too. The addition keeps the larger height:
            // 2200 and 2400 give 2400.
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int realHeight1 = displayMetrics.heightPixels;
            if (realHeight1 > realHeight) {
                realHeight += realHeight1 - realHeight;
            }
            screenMetrics.setHeight(realHeight);
            int resourceId = resources.getIdentifier(
                    "status_bar_height",
                    "dimen", "android");
            // An id of 0 means the dimension was not found, leaving the status bar height at the
            // ScreenMetrics default.
            if (resourceId > 0) {
                screenMetrics.setStatusBarHeight(
                        resources.getDimensionPixelSize(resourceId));
            }
            screenMetrics.setWidth(displayMetrics.widthPixels);
        }
        AppLogger.getInstance().info("size:" + screenMetrics.getWidth() + "_" +
                screenMetrics.getHeight());
        // The theme is applied before super.onCreate and inflation so the inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The binding must exist before initMainViews, because the banner is added to
        // binding.container.
        initMainViews();
        startRemoteSetup();
    }

    @Override
    protected void onDestroy() {
        AppLogger.getInstance().info("Destroy Activity: " + this.getClass().getSimpleName());
        // Ads are destroyed before super.onDestroy while the activity is still valid.
        destroyAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, following
        // the activity lifecycle.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    void initMainViews() {
        initConsentForm();
        initRemoteConfig();

        if (binding == null) {
            return;
        }

        // Posting delays banner creation until the container is attached; the interstitial is
        // preloaded so showInterstitialAd can find it ready.
        binding.container.post(() -> MainActivity.this.initBannerAd());
        loadInterstitialAd();
    }

    /**
     * downloadItem must not be null; unlike selectDownloadItem, this method reads it without a check.
     */
    public void saveHistory(DownloadItem downloadItem) {

        if (isFinishing()) {
            return;
        }

        HistoryEntry historyEntry = new HistoryEntry();
        // The DownloadItem's preview GIF URL becomes the history entry's thumbnail link and its
        // bin URL the bin link.
        historyEntry.setViewCount(downloadItem.getViewCount());
        historyEntry.setDescription(downloadItem.getDescription());
        historyEntry.setAlbumId(downloadItem.getAlbumId());
        historyEntry.setImageId(downloadItem.getImageId());
        historyEntry.setBinLink(downloadItem.getBinUrl());
        historyEntry.setThumbnailLink(downloadItem.getPreviewGifUrl());
        historyEntry.setSource(downloadItem.getSource());
        historyEntry.setAuthor(downloadItem.getAuthor());
        new ViewModelProvider(this).get(HistoryViewModel.class).save(historyEntry);
    }
}

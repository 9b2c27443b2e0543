/*
 * Drives the screen that installs one selected watch face. It shows the preview and author, lets
 * the user pick a language entry from a horizontal list, and toggles a favorite. The view model's
 * selected item arrives in onItemLoaded, which stores the item's bin and gif URLs and starts a
 * Remote Config fetch that leads to loadItems; clicking a list entry can then rewrite binUrl and
 * previewGifUrl. On API 29 and later, install goes through a persisted document-tree grant: the
 * stored tree is reused or a folder picker is opened, target files are prepared under the 58
 * and/or 59 watch-skin folders, and after an interstitial ad callback a downloader fills them.
 * Below API 29, install requests storage permissions and hands both URLs to an installer.
 */
package com.ralrenia.miband5.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.AlbumImageLoader;
import com.ralrenia.miband5.data.AppPreferences;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.LanguageAdapter;

import album.Album;
import album.Bookmark;

import listener.ResultCallback;
import callback.OutcomeCallback;

import databinding.DownloadFragmentBinding;

import enums.DialogResult;

import model.DownloadItem;
import app.model.SkinSource;

import app.skin.AppLogger;
import app.skin.ClickListener;
import app.skin.EventTracker;
import app.skin.HealthSkinInstaller;
import app.skin.PermissionChecker;
import app.skin.SkinExporter;
import app.skin.StoreHelper;
import app.skin.StringHelper;
import app.skin.WatchSkinDownloader;
import app.skin.WatchfaceApiConfig;

import viewmodel.DownloadViewModel;

public class DownloadAndOpenAppFragment extends BaseFragment<DownloadViewModel> {

    DownloadFragmentBinding binding;
    private LanguageAdapter adapter;
    /**
     * Bin and gif URLs of the loaded item. resolveLanguageUrls resets binUrl and previewGifUrl to
     * these before it looks for a language match, so a title with no match falls back to the
     * item's own files.
     */
    private String defaultBinUrl = "";
    private String defaultGifUrl = "";
    /**
     * Current URLs used by install, favorite and preview. They start as the item's URLs and change
     * when a language entry is clicked, so later install steps download whatever these hold at
     * that moment.
     */
    private String binUrl;
    private String previewGifUrl;
    /**
     * Indices in items of the last entry deselected and the last entry selected, written by
     * updateSelection and used to refresh only those adapter rows. A value of -1 means none yet.
     * They are not reset between clicks.
     */
    int previousSelectedIndex = -1;
    int selectedIndex = -1;
    /**
     * The list handed to the adapter. updateSelection changes the selected flags on these same
     * Album objects, so the adapter rows read the new flags when they are notified.
     */
    private List<Album> items;
    private DownloadItem selectedItem;
    private String skinName;
    /**
     * Set by checkPersistedUri when one of the app's persisted grants matches the stored tree URI.
     */
    boolean uriPersisted;
    /**
     * Latest bookmark list from the view model. It is null until the first emission, and
     * isFavorite treats null as no favorites.
     */
    private List<Bookmark> favorites;


    /**
     * Both launchers are field initializers because the Activity Result API requires registration
     * before the fragment is started. The picked folder arrives in onFolderPicked.
     */
    private final ActivityResultLauncher<Intent> folderPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFolderPicked);
    /**
     * Decides whether every requested permission was granted. An entry whose value is null is
     * skipped rather than counted as denied.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        boolean allGranted =true;

        @Override
        public void onActivityResult(Map<String, Boolean> map) {
            // The flag lives on the callback object and outlives one result, so it is set back to
            // true first; otherwise an earlier denial would stick.
            allGranted = true;
            for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                if(entry.getValue() != null)
                if (!entry.getValue()) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                // All permissions are granted, so continue to the pre-API-29 download through
                // HealthSkinInstaller.
                startDownloadIfReady();
            } else {
                showPermissionDeniedDialog();
            }
        }
    });

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public DownloadAndOpenAppFragment() {

    }

    /**
     * getActivity() is cast to MainActivity without a type check. This fragment must only be hosted by
     * MainActivity.
     */
    private void applyStatusBarPadding() {
        if (getActivity() == null) return;
        if (binding == null) return;
        int height = ((MainActivity) getActivity()).getStatusBarHeight();
        // The spacer's top padding equals the status bar height, so the content below starts under
        // the bar.
        binding.statusBarSpacer.setPadding(0, height, 0, 0);
    }

    private void setLoading(boolean loading) {
        DownloadFragmentBinding binding = this.binding;
        if (binding == null) return;
        // INVISIBLE rather than GONE keeps the overlay's layout space while it is hidden.
        binding.loadingOverlay.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds a document URI by appending folderName straight onto the tree's document id, so
     * folderName must begin with a slash. For example, tree id "primary:Android/data" plus
     * "/x/58/" gives "primary:Android/data/x/58/". Returns false below API 29, without a context,
     * or when the document is absent.
     */
    private boolean documentExists(Uri root, String folderName) {
        if (root == null || !StringHelper.getInstance().isNotEmpty(folderName)) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        if (getContext() == null) return false;
        final String treeDocId = DocumentsContract.getTreeDocumentId(root);
        Uri file = DocumentsContract.buildDocumentUriUsingTree(root, treeDocId + folderName);
        DocumentFile sourceDocFile = DocumentFile.fromSingleUri(getContext(), file);
        return sourceDocFile != null && sourceDocFile.exists();
    }

    /**
     * Deletes target if it exists, then on API 29 and later creates a new document called
     * displayName, with a wildcard MIME type, inside the folder given by source. A
     * FileNotFoundException from either call is printed and swallowed, so the caller cannot tell
     * whether the file was created.
     */
    private void replaceDocument(Uri source, Uri target, String displayName) {
        if (getContext() == null) return;
        DocumentFile targetDocument = DocumentFile.fromSingleUri(getContext(), target);
        try {
            if (targetDocument != null && targetDocument.exists()) {
                DocumentsContract.deleteDocument(getContext().getContentResolver(), target);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DocumentsContract.createDocument(getContext().getContentResolver(), source, "*/*", displayName);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreateView after the binding exists. The adapter is kept across view
     * recreations unless releaseResources has cleared it. bindListeners runs after the adapter is
     * assigned, so the item click listener lands on the adapter now in use.
     */
    private void setupViews() {
        if (getActivity() == null) return;
        if(binding == null) return;
        FirebaseRemoteConfig.getInstance().getString("mi5_folder_default");
        FirebaseRemoteConfig.getInstance().getString("mi5_bin_default");
        applyStatusBarPadding();
        // initial state
        setLoading(false);
        // The format resource must have seven placeholders, filled in this order by the localized
        // step pieces.
        String description = String.format(Locale.getDefault(), getString(R.string.str_description_format),
                getString(R.string.str_step_installation),
                getString(R.string.str_download_and_open_mifit_app),
                getString(R.string.str_profile),
                getString(R.string.str_mi_smart_band_5),
                getString(R.string.str_store_of_mi_band),
                getString(R.string.str_manager),
                getString(R.string.str_sync_watch_face));
        binding.descriptionText.setText(description);
        // ScrollingMovementMethod lets the text view scroll its own overflowing text.
        binding.descriptionText.setMovementMethod(new ScrollingMovementMethod());

        // list
        LanguageAdapter adapter = this.adapter;
        this.adapter = adapter == null ?new LanguageAdapter():adapter;
        // A one-row grid that scrolls horizontally, so the language entries sit in a single
        // swipeable strip.
        GridLayoutManagerWrapper gridLayoutManagerWrapper =new GridLayoutManagerWrapper(binding.itemsList.getContext(),1,RecyclerView.HORIZONTAL,false);
        binding.itemsList.setLayoutManager(gridLayoutManagerWrapper);
        binding.itemsList.setAdapter(this.adapter);
        bindListeners();
    }


    /**
     * Null or empty input leaves the current list unchanged. Otherwise the albums are copied into
     * a new list with only the first one marked selected, and that new list instance is submitted
     * to the adapter.
     */
    private void setItems(List<Album> albums) {
        if (albums == null || albums.isEmpty()) return;
        final ArrayList<Album> arrayList = new ArrayList<>();
        // the first item is pre-selected
        fillListWithFirstSelected(arrayList, albums);
        items = arrayList;
        if (this.adapter != null) {
            this.adapter.submitList(arrayList);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding lives only between onCreateView and onDestroyView. Every asynchronous
        // callback checks it for null, because results can arrive after onDestroyView.
        binding = DownloadFragmentBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Clearing the binding here is what lets late callbacks see, through their null checks,
        // that the view is gone.
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected void setupView() {

    }

    /**
     * Clears and drops the item list and the favorites reference, and releases the adapter.
     * Setting adapter to null makes the next setupViews build a fresh one.
     */
    @Override
    protected void releaseResources() {
        if (items != null) {
            items.clear();
            items = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (favorites != null) {
            favorites.clear();
            favorites = null;
        }
    }

    @Override
    protected Class<DownloadViewModel> getViewModelClass() {
        return DownloadViewModel.class;
    }

    @Override
    protected void observeData() {
        if (viewModel == null) return;
        // The observers use the fragment itself as lifecycle owner, so they live as long as the
        // fragment, not only as long as its view.
        viewModel.getSelectedItem().observe(this, this::onItemLoaded);
        viewModel.getFavorites().observe(this, this::onFavoritesChanged);
    }

    /**
     * Stores the item's URLs both as defaults and as current values, then shows the preview and
     * the author. The config fetch starts last because loadItems sends skinName, which is set just
     * above.
     */
    private void onItemLoaded(DownloadItem downloadItem) {
        if (downloadItem == null) return;
        selectedItem = downloadItem;
        defaultBinUrl = downloadItem.getBinUrl() ;
        defaultGifUrl = downloadItem.getPreviewGifUrl();
        binUrl = selectedItem.getBinUrl();
        previewGifUrl = selectedItem.getPreviewGifUrl();
        skinName = selectedItem.getSkinName();
        loadPreviewImage(previewGifUrl);
        showAuthor(downloadItem.getAuthor());
        fetchConfigAndLoadItems();
    }

    private void onFavoritesChanged(List<Bookmark> list) {
        // The list is stored even when there is no view, so a later onFavoriteClicked compares
        // against the latest list.
        favorites = list;
        DownloadFragmentBinding binding = this.binding;
        if (binding == null) return;
        updateFavoriteIcon(binding.favoriteButton, isFavorite(skinName, list));
    }

    private void updateFavoriteIcon(ImageView imageView, boolean isFavorite) {
        if(imageView == null) return;
        // The filled icon marks a favorite, and the bordered icon marks a non-favorite.
        imageView.setImageResource(isFavorite ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_border_24dp);
    }

    /**
     * Compares each bookmark's image id with the skin name. An empty name, or a null or empty
     * list, is never a favorite.
     */
    private boolean isFavorite(String name, List<Bookmark> albums) {
        if (!StringHelper.getInstance().isNotEmpty(name) || albums == null || albums.isEmpty()) return false;
        for(Bookmark item:albums){
            if(item.getImageId().equals(name)){
                return true;
            }
        }
        return false;
    }

    private void showAuthor(String authorKey) {
        if (binding == null) return;
        String value = WatchfaceApiConfig.getInstance().getAuthor(authorKey);
        // Shows the label and the looked-up value as "label: value", for example "Author: X".
        binding.authorText.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.str_author), value));
    }

    /**
     * Walks the whole list. The entry with the same album id takes isClicked as its flag, and its
     * index becomes selectedIndex. Any other entry that is still selected is cleared and recorded
     * as previousSelectedIndex. For example, with A selected among A, B, C, a click on C selects
     * C, sets selectedIndex to 2, clears A and sets previousSelectedIndex to 0. If several others
     * were selected, only the last one's index is kept.
     */
    private void updateSelection(Album item, boolean isClicked) {
        if (item == null || !StringHelper.getInstance().isNotEmpty(item.getAlbumId())) return;
        List<Album> data = items;
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            Album li = data.get(i);
            if (li == null) {
                continue;
            }
            if (item.getAlbumId().equals(li.getAlbumId())) {
                li.setSelected(isClicked);
                selectedIndex = i;
            } else if (li.isSelected()) {
                li.setSelected(false);
                previousSelectedIndex = i;
            }
        }
    }

    /**
     * Resets every album's flag and then marks index 0, so exactly the first entry ends up
     * selected. The same Album objects are added to results, not copies.
     */
    private void fillListWithFirstSelected(List<Album> results, List<Album> source) {
        if (results == null || source == null || source.isEmpty()) return;
        int index = 0;
        for (Album item : source) {
            item.setSelected(false);
            if (index == 0) {
                item.setSelected(true);
            }
            index++;
            results.add(item);
        }
    }

    /**
     * Flips the favorite state computed from the last emitted list, updates the icon at once, and
     * asks the activity to add or remove the bookmark. It needs both a skin name and a bin URL.
     * When the view model emits a new list, onFavoritesChanged redraws the icon from that list.
     */
    void onFavoriteClicked() {
        DownloadFragmentBinding binding = this.binding;
        if (binding == null) return;
        if (!StringHelper.getInstance().isNotEmpty(skinName) || !StringHelper.getInstance().isNotEmpty(binUrl) || getActivity() == null) return;
        final boolean isFav = !isFavorite(skinName, favorites);
        updateFavoriteIcon(binding.favoriteButton, isFav);
        if (isFav) {
            ((MainActivity) getActivity()).addFavorite(skinName, previewGifUrl, binUrl);
        } else {
            ((MainActivity) getActivity()).removeFavorite(skinName);
        }
    }

    /**
     * Opens the system folder picker at the primary volume's Android/data folder, on API 29 and
     * later only. The chosen tree comes back through folderPickerLauncher to onFolderPicked.
     */
    private void openFolderTree() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Android/data"));
            folderPickerLauncher.launch( intent);
        }
    }

    /**
     * A cancelled picker does nothing. Otherwise it saves the picked tree URI, takes a persistable
     * grant with the saved flags, and starts the copy. The URI is read back from AppPreferences,
     * so the grant and the copy use the value stored there.
     */
    private void onFolderPicked(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        if (getContext() == null) return;
        Intent resultIntent = result.getData();
        if (resultIntent == null) return;
        AppPreferences.getInstance(getContext()).setUri(resultIntent.getData());
        final Uri uri = AppPreferences.getInstance(getContext()).getUri();
        // Keeps only the read and write grant bits of the result flags. For example, flags holding
        // read, write and other bits give takeFlags of read|write, which is 1|2 = 3.
        final int takeFlags = resultIntent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        AppPreferences.getInstance(getContext()).setTakeFlags(takeFlags);
        getContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
        copyFilesForUri(uri);
    }

    /**
     * Builds treeDocId + folderName + folderNameInTree + "/" + fileName, for example
     * ".../58/com.ralrenia.miband5/com.ralrenia.miband5.<name>". Returns null when the parent
     * folder is absent, an argument is empty, or the API level is below 29. The package folder is
     * created when missing, and the target file is recreated empty.
     */
    private Uri ensureTargetFile(Uri root, String folderName, String folderNameInTree, String fileName) {

        if (root == null) return null;
        if (!StringHelper.getInstance().isNotEmpty(folderName)) return null;
        if (!StringHelper.getInstance().isNotEmpty(fileName)) return null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
        if (getContext() == null) return null;
        final String treeDocId = DocumentsContract.getTreeDocumentId(root);
        String filePath = folderName + folderNameInTree + "/" + fileName;
        Uri folderInTreeUri = DocumentsContract.buildDocumentUriUsingTree(root, treeDocId + folderName);
        DocumentFile folderInTreeDocFile = DocumentFile.fromSingleUri(getContext(), folderInTreeUri);
        // The parent watch-skin folder is only checked, never created, so a missing folder makes
        // this return null.
        if (folderInTreeDocFile == null || !folderInTreeDocFile.exists()) return null;
        try {
            Uri folderNameInTreeUri = DocumentsContract.buildDocumentUriUsingTree(root, treeDocId + folderName + "/" + folderNameInTree);
            DocumentFile folderNameInTreeTreeDocFile = DocumentFile.fromSingleUri(getContext(), folderNameInTreeUri);
            // The package folder is created inside folderName when it is absent. Later calls for
            // the other files then find it.
            if (folderNameInTreeTreeDocFile == null || !folderNameInTreeTreeDocFile.exists()) {
                //We need to create additional folder com.ralrenia.*;
                DocumentsContract.createDocument(getContext().getContentResolver(), folderInTreeUri, DocumentsContract.Document.MIME_TYPE_DIR, folderNameInTree);
            }

            Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(root, treeDocId + filePath);
            // The package folder is passed as the parent, so the new empty file is created inside
            // it under fileName.
            replaceDocument(folderNameInTreeUri, fileUri, fileName);
            return fileUri;
        } catch (FileNotFoundException e) {
            AppLogger.getInstance().error(e.getMessage());
            return null;
        }
    }

    /**
     * Shows the loading overlay and asks the activity to show an interstitial ad. The flow
     * continues to downloadBin when the ad reports an error or a true result. A false or null
     * result stops without downloading. Only binUri must be non-null; the gif and infos targets
     * may be null.
     */
    private void confirmThenCopyFiles(Uri binUri, Uri previewUri, Uri infos) {
        if (binUri == null || getActivity() == null) return;
        setLoading(true);
        ((MainActivity) getActivity()).showInterstitialAd(new OutcomeCallback<Boolean>() {
            @Override
            public void onError(@Nullable String error) {
                setLoading(false);
                downloadBin(binUri, previewUri, infos);
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                setLoading(false);
                if (result == null) return;
                if (result) {
                    downloadBin(binUri, previewUri, infos);
                }
            }
        });
    }

    /**
     * previewUri carries the gif target URI, as passed from copyFilesToFolder. The argument order
     * into downloadSkin is infos, gif URL, gif target, bin URL and bin target.
     */
    private void downloadBin(Uri binUri, Uri previewUri, Uri infos) {
        if (binUri == null) return;
        if (getContext() == null) return;
        setLoading(true);
        // The source URLs come from the binUrl and previewGifUrl fields, while the targets come
        // from the arguments.
        WatchSkinDownloader.getInstance().downloadSkin(infos, previewGifUrl, previewUri, binUrl, binUri, getContext(), new OutcomeCallback<Boolean>() {
            @Override
            public void onError(@Nullable String error) {
                setLoading(false);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showToastAsync("Error : " + error);
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                setLoading(false);
                // A null result ends silently. Any non-null result, true or false, is treated as
                // success.
                if(result == null)return;
                onInstallSuccess();
            }
        });
    }

    /**
     * Single-folder path. It checks that srcFolder exists under the tree and creates the package
     * folder in it when missing. It then prepares the bin, gif and infos targets through
     * ensureTargetFile and passes them to confirmThenCopyFiles. It returns silently below API 29,
     * without a context, or when srcFolder is absent.
     */
    private void copyFilesToFolder(Uri root, String srcFolder, String srcPkgName, String binName, String gifName, String infosXml) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (getContext() == null) return;
        final String treeDocId = DocumentsContract.getTreeDocumentId(root);
        Uri folderNameUri = DocumentsContract.buildDocumentUriUsingTree(root, treeDocId + srcFolder);
        DocumentFile folderNameTreeDocFile = DocumentFile.fromSingleUri(getContext(), folderNameUri);
        if (folderNameTreeDocFile == null || !folderNameTreeDocFile.exists()) return;
        try {
            Uri folderNameSourceUri = DocumentsContract.buildDocumentUriUsingTree(root, treeDocId + srcFolder + "/" + srcPkgName);
            DocumentFile folderNameSourceTreeDocFile = DocumentFile.fromSingleUri(getContext(), folderNameSourceUri);
            if (folderNameSourceTreeDocFile == null || !folderNameSourceTreeDocFile.exists()) {
                //We need to create additional folder com.ralrenia.*;
                DocumentsContract.createDocument(getContext().getContentResolver(), folderNameUri, DocumentsContract.Document.MIME_TYPE_DIR, srcPkgName);
            }
            Uri binSourceUri = ensureTargetFile(root, srcFolder, srcPkgName, binName);
            Uri gifSourceUri = ensureTargetFile(root, srcFolder, srcPkgName, gifName);
            Uri infosSourceUri = ensureTargetFile(root, srcFolder, srcPkgName, infosXml);
            confirmThenCopyFiles(binSourceUri, gifSourceUri, infosSourceUri);
        } catch (FileNotFoundException e) {
            AppLogger.getInstance().error(e.getMessage());
            showMessage(e.getMessage());
        }
    }
    /**
     * Uses the same ad gate as confirmThenCopyFiles but continues to downloadFiles, which writes
     * into both folders. Both sources must be non-null.
     */
    private void confirmThenCopyBins(SkinSource source58,SkinSource source59) {
        if (source58 == null || source59 == null || getActivity() == null) return;
        setLoading(true);
        ((MainActivity) getActivity()).showInterstitialAd(new OutcomeCallback<Boolean>() {
            @Override
            public void onError(@Nullable String error) {
                setLoading(false);
                downloadFiles(source58,source59);
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                setLoading(false);
                if (result == null) return;
                if (result) {
                    downloadFiles(source58,source59);
                }
            }
        });
    }
    /**
     * Two-folder path, used when both the 58 and 59 folders exist. It makes six ensureTargetFile
     * calls, three per folder. It continues only if both bin targets exist; the gif or infos
     * targets inside a SkinSource may be null. Otherwise it logs the failure and shows a short
     * message.
     */
    private void copyWatchSkinFiles(Uri root,String srcPkgName,String binName,String gifName,String infosXml){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (getContext() == null) return;
        String folder58= "/com.xiaomi.hm.health/files/watch_skin_file/58/" ;
        String folder59= "/com.xiaomi.hm.health/files/watch_skin_file/59/" ;

        Uri binSourceUri58 = ensureTargetFile(root, folder58, srcPkgName, binName);
        Uri gifSource58Uri = ensureTargetFile(root, folder58, srcPkgName, gifName);
        Uri infosSource58Uri = ensureTargetFile(root, folder58, srcPkgName, infosXml);
        Uri binSourceUri59 = ensureTargetFile(root, folder59, srcPkgName, binName);
        Uri gifSource59Uri = ensureTargetFile(root, folder59, srcPkgName, gifName);
        Uri infosSource59Uri = ensureTargetFile(root, folder59, srcPkgName, infosXml);
        if( binSourceUri58!=null && binSourceUri59!=null){
            SkinSource source58 = new SkinSource(infosSource58Uri,gifSource58Uri,binSourceUri58);
            SkinSource source59 = new SkinSource(infosSource59Uri,gifSource59Uri,binSourceUri59);
            confirmThenCopyBins(source58,source59);
        }else{
            AppLogger.getInstance().error("uriBin58==null||uriBin59==null");
            showMessage("58==null||59==null");
        }
    }

    /**
     * Passes both folder targets and the current URLs to SkinExporter. As in downloadBin, any
     * non-null result counts as success, and errors are shown as a toast.
     */
    private void downloadFiles(SkinSource source58,SkinSource source59){
        if (source58 == null || source59 == null) return;
        if (getContext() == null) return;
        setLoading(true);
        SkinExporter.getInstance().exportSkin(getContext(), binUrl, previewGifUrl,source58,source59, new OutcomeCallback<Boolean>() {
            @Override
            public void onError(@Nullable String error) {
                setLoading(false);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showToastAsync("Error : " + error);
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                setLoading(false);
                if(result == null)return;
                onInstallSuccess();
            }
        });
    }

    /**
     * Install path for below API 29. It passes both URLs and the overlay's context to
     * HealthSkinInstaller. A non-null URI result counts as success; a null one ends silently.
     */
    private void downloadPreview(String urlGif, String urlBin) {
        if (binding == null) return;
        setLoading(true);
        HealthSkinInstaller.getInstance().installSkin(urlGif, urlBin, binding.loadingOverlay.getContext(), new OutcomeCallback<Uri>() {
            @Override
            public void onError(@Nullable String error) {
                setLoading(false);
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showToastAsync("Error : " + error);
            }

            @Override
            public void onResult(@Nullable Uri uri) {
                setLoading(false);
                if(uri == null)return;
                onInstallSuccess();
            }
        });
    }

    /**
     * Runs only while the activity is alive and not finishing. It tracks an event and saves the
     * selected item to history, so there is no history entry without a loaded item.
     */
    private void onInstallSuccess() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (getActivity() != null && selectedItem != null) {
            EventTracker.getInstance().trackEvent(getActivity());
            ((MainActivity) getActivity()).saveHistory(selectedItem);
        }
    }

    /**
     * Shows the activity's tutorial dialog. Only the negative button leads on: it triggers a fresh
     * Remote Config fetch that opens the video link. Errors from the dialog are ignored.
     */
    private void showTutorialDialog() {
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).showVideoTutorialDialog(new OutcomeCallback<DialogResult>() {
            @Override
            public void onError(@Nullable String error) {

            }

            @Override
            public void onResult(@Nullable DialogResult button) {
                if (button == null) return;
                if (button == DialogResult.KEY_NEGATIVE_BUTTON) {
                    if (getActivity() != null)
                        fetchConfigAndOpenTutorial();
                }
            }
        });
    }

    private void loadPreviewImage(String imageUrl) {
        if(binding == null)return;
        // An empty URL leaves the current image in place. DiskCacheStrategy.ALL makes Glide cache
        // both the source data and the transformed result on disk.
        if (StringHelper.getInstance().isNotEmpty(imageUrl)) {
            Glide.with(binding.previewImage.getContext())
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(binding.previewImage);
        }
    }

    /**
     * Permission is taken again with the stored flags for every persisted grant whose URI equals
     * the stored one. uriPersisted starts false on every call, so the dialog shows whenever no
     * grant matches.
     */
    private void checkPersistedUri() {
        if (getContext() == null) return;
        uriPersisted = false;
        final Uri uri = AppPreferences.getInstance(getContext()).getUri();
        final int takeFlags = AppPreferences.getInstance(getContext()).getTakeFlags();
        // Below API 29 this returns with no dialog and no copy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (getContext().getContentResolver().getPersistedUriPermissions() != null ) {
            List<UriPermission> uriPermissions = getContext().getContentResolver().getPersistedUriPermissions();
            for (int i = 0; i < uriPermissions.size(); i++) {
                if (uriPermissions.get(i).getUri().equals(uri)) {
                    getContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    uriPersisted = true;
                    // Each matching grant starts its own copy.
                    copyFilesForUri(uri);
                }
            }
            if (uriPersisted) {
                return;
            }
        }
        showPermitAndroidQDialog();
    }

    private void copyFilesForUri(Uri uri) {
        // The file names get the package prefix, so the files land beside the
        // "com.ralrenia.miband5" folder that ensureTargetFile creates.
        String binFileName ="com.ralrenia.miband5."+ WatchfaceApiConfig.getInstance().buildFileName(binUrl);
        String previewFileName ="com.ralrenia.miband5."+ WatchfaceApiConfig.getInstance().buildFileName(previewGifUrl);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if(getContext() == null) return;
        // check which watch skin folders exist
        String srcFolder59 = "/com.xiaomi.hm.health/files/watch_skin_file/59/";
        boolean folder59Exist = documentExists(uri, srcFolder59);
        String srcFolder58 = "/com.xiaomi.hm.health/files/watch_skin_file/58/";
        boolean folder58Exist = documentExists(uri, srcFolder58);
        // Chooses between the two-folder path, the one-folder path, or a message when neither
        // folder exists. For example, when only 59 exists, folderMiExist becomes the 59 path and
        // copyFilesToFolder runs once for it.
        if( folder58Exist  && folder59Exist){// we copy into both
            copyWatchSkinFiles(uri,"com.ralrenia.miband5",binFileName,previewFileName,"infos.xml");
        }else{
           String folderMiExist= "";
           if(folder58Exist){
               folderMiExist =srcFolder58;
           }else if(folder59Exist){
               folderMiExist =srcFolder59;
           }
           if(StringHelper.getInstance().isNotEmpty(folderMiExist)){
               copyFilesToFolder(uri,folderMiExist,"com.ralrenia.miband5",binFileName,previewFileName,"infos.xml");
           }else{
               AppLogger.getInstance().info("Empty Folder.");
               showMessage("Empty Folder Mi!");
           }
        }
    }

    /**
     * Removes any earlier copy of the dialog by tag in the same transaction, adds that transaction
     * to the back stack, and shows a fresh dialog. The positive choice opens the folder picker,
     * and the extra action opens the tutorial dialog.
     */
    private void showPermitAndroidQDialog() {
        String className = DialogPermitAndroidQFragment.class.getSimpleName();
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(className);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        final DialogPermitAndroidQFragment permitFragment = new DialogPermitAndroidQFragment();
        permitFragment.setListener(new DialogPermitAndroidQFragment.PermitListener() {
            @Override
            public void onDismissed() {
                if (permitFragment.getDialog() != null) {
                    if (permitFragment.getDialog().isShowing()) {
                        permitFragment.dismiss();
                    }
                }
            }

            @Override
            public void onOptionSelected(boolean isClicked) {
                // The choice is ignored when the activity is finishing or destroyed. In every
                // other case the dialog is dismissed before the picker opens.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                if (permitFragment.getDialog() != null) {
                    if (permitFragment.getDialog().isShowing()) {
                        permitFragment.dismiss();
                    }
                }
                if (isClicked) {
                    openFolderTree();
                }
            }

            @Override
            public void onExtraAction() {
                showTutorialDialog();

            }
        });
        permitFragment.show(fragmentTransaction, className);
    }

    private void bindListeners() {
        if (adapter != null) {
            // The adapter reports the tapped album together with its new selected flag.
            adapter.setClickListener((item, isClicked) -> onItemSelected(item, isClicked));
        }
        DownloadFragmentBinding binding = this.binding;
        if (binding == null) return;
        binding.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        binding.favoriteButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onFavoriteClicked();
            }
        });
        binding.installButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onInstallClicked();
            }
        });
        binding.tutorialButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showTutorialDialog();
            }
        });
    }

    /**
     * Requires a loaded item, a skin name and a preview URL. On API 29 and later, install goes
     * through the persisted tree grant. Below that, the interstitial ad is shown first, and the
     * storage permission request follows on an error or a true result.
     */
    private void onInstallClicked() {
        if (getActivity() == null) return;
        if (binding == null) return;
        if(selectedItem == null)return;
        if(!StringHelper.getInstance().isNotEmpty(skinName))return;
        if(!StringHelper.getInstance().isNotEmpty(previewGifUrl))return;
        if(getActivity() == null)return;
        if (getContext() == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //check if folder can be permitted.
            checkPersistedUri();
        } else {
            ((MainActivity) getActivity()).showInterstitialAd(new OutcomeCallback<Boolean>() {
                @Override
                public void onError(@Nullable String message) {
                    retryPermissionRequest();
                }

                @Override
                public void onResult(@Nullable Boolean result) {
                    if (result != null && result) {
                        retryPermissionRequest();
                    }
                }
            });
        }
    }

    private void fetchConfigAndLoadItems() {
        // The complete listener runs on both success and failure. The failure listener also runs
        // on failure, so a failed fetch is reported through both showResult and showException.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(result -> {
            handleItemsConfig(result);
        }).addOnFailureListener(ex -> {
            showException(ex);
        });
    }

    private void fetchConfigAndOpenTutorial() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(result -> {
            handleTutorialConfig(result);
        }).addOnFailureListener(ex -> {
            showException(ex);
        });
    }
    /**
     * Resets the URLs to the defaults, then checks the comma-separated language list from Remote
     * Config against the album title. The first language that the title contains switches both
     * URLs to a server path. For example, tag "T", folder string "F", title "Polish" and skin "sk"
     * give "TF/Polish/All/sk.bin" and "TF/Polish/All/sk.gif". With no match the defaults stay, and
     * the preview reloads either way.
     */
    private void resolveLanguageUrls(Album item){
        if (getActivity() == null) return;
        if (item == null || !StringHelper.getInstance().isNotEmpty(item.getTitle())) return;
        previewGifUrl = defaultGifUrl;
        binUrl = defaultBinUrl;
        AppLogger.getInstance().info(item.getTitle());
        final String languages = FirebaseRemoteConfig.getInstance().getString("key_type_language_com_ralrenia_miband5");
        final String[] languagePicked = languages.split(",");
        for (String language : languagePicked) {
            if (item.getTitle().contains(language)) {
                final String apiTag = FirebaseRemoteConfig.getInstance().getString("api_server_tag_com_ralrenia_miband5");
                final String tag = apiTag + getString(R.string.str_folder_tag) + "/" + item.getTitle() + "/All/";
                binUrl = tag + skinName + ".bin";
                previewGifUrl = tag + skinName + ".gif";
                break;
            }
        }
        loadPreviewImage(previewGifUrl);
    }

    private void startDownloadIfReady() {
        DownloadFragmentBinding binding = this.binding;
        if (binding == null) return;

        // Downloads only when a view exists and both URLs are non-empty; otherwise the call does
        // nothing.
        if (StringHelper.getInstance().isNotEmpty(previewGifUrl)&& StringHelper.getInstance().isNotEmpty(binUrl)) {
            downloadPreview(previewGifUrl, binUrl);
        }
    }

    /**
     * Offers a single button that opens the app's page in system settings, so the user can grant
     * the permissions there.
     */
    void showPermissionDeniedDialog() {
        if (getActivity() instanceof MainActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getString(R.string.str_allows_access_to_photos_vvv))
                    .setPositiveButton(getString(R.string.str_settings), this::onSettingsClicked);

            builder.show();
        }
    }

    private void onSettingsClicked(DialogInterface dialogInterface, int i) {
        if (getActivity() instanceof MainActivity) {
            // Create Intent to launch Settings panel
            Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", "com.ralrenia.miband5", null));
            getActivity().startActivity(appSettingsIntent);
        }
        dialogInterface.dismiss();
    }

    /**
     * Up to API 28 it asks for write and read access, and from API 29 only for read. If nothing
     * needs requesting, the download starts at once; otherwise the launcher's callback decides.
     */
    private void requestStoragePermissions() {
        if (getContext() == null) return;
        String[] permissions = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (PermissionChecker.getInstance().needsRequest(getContext(),permissions)) {
            permissionLauncher.launch(permissions);
        } else {
            startDownloadIfReady();
        }
    }

    private void retryPermissionRequest() {
        requestStoragePermissions();
    }

    private void handleItemsConfig(Task result) {
        // After a successful fetch the config wrapper is refreshed before loadItems builds the API
        // URL from it.
        if (result.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            loadItems();
        } else {
            showResult(result);
        }
    }

    private void handleTutorialConfig(Task result) {
        if (result.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            if (getActivity() != null) {
                // The tutorial link is read from the just-activated Remote Config values and
                // opened through StoreHelper.
                String videoLink = FirebaseRemoteConfig.getInstance().getString("link_tutorial_mi5_f1");
                AppLogger.getInstance().info(videoLink);
                StoreHelper.getInstance().openUrl(getActivity(), videoLink);
            }
        } else {
            showResult(result);
        }
    }

    /**
     * Requests the album list for the current skin name. An error, or a null or empty result, is
     * replaced by one album titled with the default string, so the list never stays empty. Each
     * path checks the activity first and otherwise returns before hiding the overlay.
     */
    private void loadItems() {
        setLoading(true);
        AlbumImageLoader.load(
                WatchfaceApiConfig.getInstance().buildApiUrl(),
                skinName,
                new ResultCallback<List<Album>, Exception>() {
                    @Override
                    public void onError(@Nullable Exception e) {
                        if (getActivity() == null) return;
                        setLoading(false);
                        List<Album> fallback = new ArrayList<>();
                        Album album = new Album();
                        album.setTitle(getActivity().getString(R.string.str_default));
                        fallback.add(album);
                        setItems(fallback);
                    }

                    @Override
                    public void onSuccess(@Nullable List<Album> remoteConfigResults) {
                        if (getActivity() == null) return;
                        setLoading(false);
                        List<Album> list = remoteConfigResults;
                        if (list == null || list.isEmpty()) {
                            list = new ArrayList<>();
                            Album album = new Album();
                            album.setTitle(getString(R.string.str_default));
                            list.add(album);
                        }
                        setItems(list);
                    }
                }
        );
    }

    /**
     * The selection is updated for every tap, but the URLs are resolved only when the entry became
     * selected.
     */
    private void onItemSelected(Album item, boolean isClicked) {
        if (item != null) {
            updateSelectionAndRefresh(item, isClicked);
            if(isClicked){
                resolveLanguageUrls(item);
            }
        }
    }

    /**
     * Only the previously selected row and the newly selected row are refreshed, not the whole
     * list.
     */
    private void updateSelectionAndRefresh(Album item, boolean isClicked) {
        if (item == null || !StringHelper.getInstance().isNotEmpty(item.getAlbumId())) return;
        if (items == null || adapter == null) return;
        updateSelection(item, isClicked);
        if (previousSelectedIndex >= 0) {
            adapter.notifyItemChanged(previousSelectedIndex);
        }
        if (selectedIndex >= 0) {
            adapter.notifyItemChanged(selectedIndex);
        }
    }
}

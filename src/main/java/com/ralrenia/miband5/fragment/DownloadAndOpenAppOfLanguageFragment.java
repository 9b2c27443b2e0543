/*
 * Shows one downloadable watch-face item from DownloadViewModel: its preview image, its author, a
 * single default tag, a favorite toggle and an install button. onItemLoaded copies the item's bin
 * and preview addresses into working fields. Favorites, install and copy all read those fields,
 * and checking a tag resets them to the originals. On Android 10 and later, install needs a
 * persisted document-tree grant, taken from a folder picker, and then copies an info file, the
 * preview and the bin into watch_skin_file/58 and/or /59 after an interstitial ad. Below Android
 * 10, install shows the ad, requests storage permissions and then hands both addresses to
 * HealthSkinInstaller. The loading overlay is shown around every asynchronous step and hidden in
 * each callback.
 */
package com.ralrenia.miband5.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.AppPreferences;
import com.ralrenia.miband5.utils.GridLayoutManagerWrapper;

import app.adapter.DiffListAdapter;
import app.adapter.LanguageAdapter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import databinding.DownloadFragmentBinding;

import callback.OutcomeCallback;

import enums.DialogResult;

import model.DownloadItem;
import app.model.SkinSource;

import album.Album;
import album.Bookmark;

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

public class DownloadAndOpenAppOfLanguageFragment extends BaseFragment<DownloadViewModel> {

    /**
     * Set in onCreateView and cleared in onDestroyView. View-touching methods and callbacks return
     * early when it is null, so results that arrive after the view is gone change nothing on
     * screen.
     */
    DownloadFragmentBinding binding;
    /**
     * Both indices start at -1, so no row is notified before the first toggle. updateSelection
     * overwrites them, and they keep their last value between toggles.
     */
    int lastDeselectedIndex = -1;
    int lastSelectedIndex = -1;
    /**
     * Set by restorePersistedUri when a stored tree Uri matches one of the resolver's persisted
     * permissions.
     */
    boolean hasPersistedPermission;
    /**
     * The original addresses come from the loaded item and are never changed afterwards. The
     * working ones are what favorites, download and copy use, and revertToOriginal copies the
     * originals back into them.
     */
    private String originalPreviewUrl = "", previewUrl;
    private String originalBinUrl = "", binUrl;
    /**
     * Image id of the loaded item. Favorites are matched against it, and install needs it to be
     * non-empty.
     */
    private String itemId;
    private LanguageAdapter adapter;
    private List<Album> items;
    private List<Bookmark> favorites;
    private DownloadItem selectedItem;
    /**
     * Both launchers are final and assigned in the constructor, because registerForActivityResult
     * has to be called before the fragment is created.
     */
    private final ActivityResultLauncher<Intent> folderPickerLauncher;
    private final ActivityResultLauncher<String[]> permissionLauncher;

    public DownloadAndOpenAppOfLanguageFragment() {
        // The picker's ActivityResult, including its result code and data, goes straight to
        // onFolderPicked.
        folderPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFolderPicked);
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            // Field of the anonymous callback. It is reset to true at the start of every result,
            // so a denial from an earlier request does not carry over.
            boolean allGranted = true;

            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                allGranted = true;
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    // Only an explicit false counts as a denial, and a null value is treated as
                    // granted. For example, {WRITE: true, READ: false} leaves allGranted false, so
                    // the rationale dialog is shown.
                    if (entry.getValue() != null && !entry.getValue()) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    // All permissions granted, proceed to download
                    startDownload();
                } else {
                    // Show rationale if any permission denied
                    showPermissionRationale();
                }
            }
        });
    }

    @Override
    protected void setupView() {
        // UI is initialized in setupViews() which is called from onCreateView
    }

    @Override
    protected void releaseResources() {
        // The lists and the adapter are dropped so they can be collected. setupViews builds a new
        // LanguageAdapter if the adapter is null by the time the view is created again.
        if (favorites != null) {
            favorites.clear();
            favorites = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DownloadFragmentBinding.inflate(inflater, container, false);
        setupViews();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so that no code reached from the base class teardown uses the old
        // views.
        binding = null;
        super.onDestroyView();
    }

    @Override
    protected Class<DownloadViewModel> getViewModelClass() {
        return DownloadViewModel.class;
    }

    @Override
    protected void observeData() {
        if (viewModel != null) {
            // Both observers use the fragment as lifecycle owner, not the view's. Their handlers
            // therefore check binding themselves before touching views.
            viewModel.getSelectedItem().observe(this, this::onItemLoaded);
            viewModel.getFavorites().observe(this, this::onFavoritesChanged);
        }
    }

    /**
     * A null item is ignored, so the previous state stays. Both the original and the working
     * address pairs are set from the same item, and itemId is the key used for favorites.
     */
    private void onItemLoaded(DownloadItem item) {
        if (getActivity() == null) return;
        if (item != null) {
            this.selectedItem = item;
            this.originalBinUrl = this.selectedItem.getBinUrl();
            this.originalPreviewUrl = this.selectedItem.getPreviewGifUrl();

            this.binUrl = selectedItem.getBinUrl();
            this.previewUrl = selectedItem.getPreviewGifUrl();
            this.itemId = selectedItem.getImageId();

            // show default watch face
            loadPreview(previewUrl);

            // show author name
            setAuthor(item.getAuthor());

            // show default watch face tag
            List<Album> items = new ArrayList<>();
            Album album = new Album();
            // revertToOriginal ignores albums without a title, and this title makes checking the
            // default tag restore the original pair. setItems then marks this single tag as
            // selected.
            album.setTitle(getString(com.ralrenia.miband5.R.string.str_default));
            items.add(album);
            setItems(items);
        }
    }

    private void setAuthor(String authorText) {
        if (binding == null) return;
        WatchfaceApiConfig currentRemoteConfig = WatchfaceApiConfig.getInstance();
        // The raw author text goes through the shared config before it is shown, and the label is
        // formatted as "<author label>: <name>" in the default locale.
        String author = currentRemoteConfig.getAuthor(authorText);
        binding.authorText.setText(String.format(Locale.getDefault(), "%s: %s", getString(com.ralrenia.miband5.R.string.str_author), author));
    }

    /**
     * Checking a tag restores the original address pair and preview. Unchecking only changes the
     * selection marks.
     */
    private void onItemToggled(Album item, boolean isChecked) {
        if (item == null) return;
        updateItemSelection(item, isChecked);
        if (isChecked) {
            revertToOriginal(item);
        }
    }

    private void onFavoritesChanged(List favorites) {
        // The raw list from LiveData is stored in the typed field unchecked, and it is kept even
        // when there is no view. That way onFavoriteClicked and isFavorite still see the latest
        // list.
        this.favorites = favorites;
        if (binding == null) return;
        setFavoriteIcon(binding.favoriteButton, isFavorite(itemId, favorites));
    }

    /**
     * Linear scan by image id. It returns false for an empty id or a null or empty list, and
     * duplicate bookmarks for the same id make no difference.
     */
    private boolean isFavorite(String itemId, List<Bookmark> favorites) {
        if (StringHelper.getInstance().isNotEmpty(itemId) && favorites != null && !favorites.isEmpty()) {
            for (Bookmark favorite : favorites) {
                if (favorite.getImageId().equals(itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both itemId and binUrl must be non-empty. The icon flips before MainActivity stores
     * the change, and the next favorites emission redraws it from the stored list.
     */
    void onFavoriteClicked() {
        if (binding == null) return;
        if (!StringHelper.getInstance().isNotEmpty(itemId)
                || !StringHelper.getInstance().isNotEmpty(binUrl) || getActivity() == null) {
            return;
        }
        // Decided from the last emitted list. If the favorites have not arrived yet, a click
        // always counts as an add.
        boolean markToAdd = !isFavorite(itemId, favorites);
        setFavoriteIcon(binding.favoriteButton, markToAdd);
        if (markToAdd) {
            // add to favorite
            ((MainActivity) getActivity()).addFavorite(itemId, previewUrl, binUrl);
        } else {
            // remove from favorite
            ((MainActivity) getActivity()).removeFavorite(itemId);
        }
    }

    void showPermissionRationale() {
        if (getActivity() instanceof MainActivity) {
            // Shown only when the host is MainActivity. There is a single positive button leading
            // to settings, so the dialog is otherwise left by cancelling it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getString(com.ralrenia.miband5.R.string.str_allows_access_to_photos_vvv));
            alertDialogBuilder.setPositiveButton(getString(com.ralrenia.miband5.R.string.str_settings), this::openAppSettings);
            alertDialogBuilder.show();
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        if (getActivity() instanceof MainActivity) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings page is opened for the fixed package name given here, not for the
            // context's package.
            Uri uri = Uri.fromParts("package", "com.ralrenia.miband5", null);
            intent.setData(uri);
            getActivity().startActivity(intent);
        }
        // Dismissed whether or not settings were opened.
        dialog.dismiss();
    }

    /**
     * Reached after the interstitial on the pre-Android-10 install path. It only continues into
     * the runtime permission request.
     */
    private void onPermissionGranted() {
        requestStoragePermissions();
    }

    /**
     * Shared completion step for HealthSkinInstaller, SkinExporter and WatchSkinDownloader. The
     * event is tracked and history saved only when an item is loaded and the activity is not
     * finishing.
     */
    private void onInstallComplete() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity() == null) {
            return;
        }
        if (selectedItem != null) {
            EventTracker.getInstance().trackEvent(getActivity());
            MainActivity activity = (MainActivity) getActivity();
            activity.saveHistory(selectedItem);
        }
    }

    /**
     * Returns the document Uri for mainSubFolderPath/subFolderPath/fileName inside the granted
     * tree, after creating the sub folder if needed and replacing the file with a fresh one. It
     * returns null for a null tree, an empty main path or file name, Android below 10, no context,
     * a missing main folder, or a FileNotFoundException while creating.
     */
    private Uri ensureDocumentPath(Uri uri, String mainSubFolderPath, String subFolderPath, String fileName) {
        if (uri != null && StringHelper.getInstance().isNotEmpty(mainSubFolderPath) && StringHelper.getInstance().isNotEmpty(fileName)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
            // Document ids are built by appending paths to the tree id. For example, main
            // ".../58/", sub "com.ralrenia.miband5" and file "infos.xml" give
            // ".../58/com.ralrenia.miband5/infos.xml".
            String path = mainSubFolderPath + subFolderPath + "/" + fileName;
            Uri mainSubFolderUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri) + mainSubFolderPath);
            DocumentFile mainSubFolderInfo = DocumentFile.fromSingleUri(getContext(), mainSubFolderUri);
            // Only the sub folder is created here. The main folder has to exist already, or the
            // method returns null.
            if (mainSubFolderInfo == null || !mainSubFolderInfo.exists()) {
                return null;
            }
            try {
                Uri subFolderUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri) + mainSubFolderPath + "/" + subFolderPath);
                DocumentFile subFolderInfo = DocumentFile.fromSingleUri(getContext(), subFolderUri);
                if (!(subFolderInfo != null && subFolderInfo.exists())) {
                    // The folder is created with subFolderPath as its display name. The code then
                    // rebuilds its Uri from the path instead of using the Uri returned by the
                    // create call.
                    DocumentsContract.createDocument(getContext().getContentResolver(), mainSubFolderUri, DocumentsContract.Document.MIME_TYPE_DIR, subFolderPath);
                }
                Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri) + path);
                // The sub folder is the parent, and the file name goes in as the new document's
                // display name. Whatever was there is deleted first, so the writer starts from an
                // empty document.
                replaceDocument(subFolderUri, fileUri, fileName);
                return fileUri;
            } catch (FileNotFoundException e) {
                AppLogger.getInstance().error(e.getMessage());
                return null;
            }
        }
        return null;
    }

    private void replaceDocument(Uri parentDocumentUri, Uri documentUri, String mimeType) {
        if (getContext() == null) return;
        DocumentFile documentInfo = DocumentFile.fromSingleUri(getContext(), documentUri);
        try {
            if (documentInfo != null && documentInfo.exists()) {
                DocumentsContract.deleteDocument(getContext().getContentResolver(), documentUri);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DocumentsContract.createDocument(getContext().getContentResolver(), parentDocumentUri, "*/*", mimeType);
            }
        } catch (FileNotFoundException e) {
            // The exception is printed and swallowed, so ensureDocumentPath still returns its file
            // Uri when this step fails.
            e.printStackTrace();
        }
    }

    /**
     * True only when the tree Uri is present, the path is non-empty, the device runs Android 10 or
     * later, there is a context, and the document at tree id plus path exists.
     */
    private boolean documentExists(Uri uri, String mainSubFolderPath) {
        if (uri == null || !StringHelper.getInstance().isNotEmpty(mainSubFolderPath) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || getContext() == null) {
            return false;
        }
        Uri uri1 = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri) + mainSubFolderPath);
        DocumentFile mainSubFolderInfo = DocumentFile.fromSingleUri(getContext(), uri1);
        return mainSubFolderInfo != null && mainSubFolderInfo.exists();
    }

    private void openFolderPicker() {
        // Nothing happens below Android 10, where this path is not reached from onInstallClicked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            intent.addFlags(flags);
            // The picker opens at Android/data on primary external storage, which is where the
            // watch_skin_file folders are looked up afterwards.
            intent.putExtra(
                    DocumentsContract.EXTRA_INITIAL_URI,
                    DocumentsContract.buildDocumentUri(
                            "com.android.externalstorage.documents",
                            "primary:Android/data"
                    )
            );
            folderPickerLauncher.launch(intent);
        }
    }

    /**
     * Only a RESULT_OK with data goes on. A cancel leaves the stored Uri and flags untouched.
     */
    private void onFolderPicked(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && getContext() != null) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            // The picked Uri is stored and then read back, so the copy below works from the same
            // value that restorePersistedUri will use later.
            AppPreferences.getInstance(getContext()).setUri(data.getData());
            Uri uri = AppPreferences.getInstance(getContext()).getUri();
            // Only the read and write grant bits returned by the picker are kept. They are stored
            // so restorePersistedUri can take the same grant again.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppPreferences.getInstance(getContext()).setTakeFlags(takeFlags);
            // A persistable grant keeps access to the tree across restarts. restorePersistedUri
            // looks for it in getPersistedUriPermissions.
            getContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
            copyWatchFaceFiles(uri);
        }
    }

    /**
     * On Android 10 and later, a stored Uri with a matching persisted grant is copied to straight
     * away. Without one, the permit dialog is shown, and it can lead to the folder picker. Below
     * Android 10 this does nothing.
     */
    private void restorePersistedUri() {
        if (getContext() == null) {
            return;
        }
        Uri uri = AppPreferences.getInstance(getContext()).getUri();
        int takeFlags = AppPreferences.getInstance(getContext()).getTakeFlags();
        hasPersistedPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Every match takes the grant again with the stored flags and starts a copy.
            if (getContext().getContentResolver().getPersistedUriPermissions() != null) {
                for (int i = 0; i < getContext().getContentResolver().getPersistedUriPermissions().size(); i++) {
                    if (getContext().getContentResolver().getPersistedUriPermissions().get(i).getUri().equals(uri)) {
                        getContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        hasPersistedPermission = true;
                        copyWatchFaceFiles(uri);
                    }
                }
                if (hasPersistedPermission) {
                    return;
                }
            }
            // Also reached when the resolver returns no permission list.
            showAndroidQPermissionDialog();
        }
    }

    /**
     * The file names are "com.ralrenia.miband5." plus the resolved name of each address. When
     * both folders exist, all three files are written into each of them. When only one exists,
     * copyFromFolder writes into that one. When neither exists, nothing is copied.
     */
    private void copyWatchFaceFiles(Uri treeUri) {
        // Each name is a fixed prefix plus the name that the shared config builds from the working
        // address. For example, a bin address resolving to "abc.bin" gives
        // "com.ralrenia.miband5.abc.bin".
        String binName = "com.ralrenia.miband5." + WatchfaceApiConfig.getInstance().buildFileName(binUrl);
        String previewName = "com.ralrenia.miband5." + WatchfaceApiConfig.getInstance().buildFileName(previewUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
            String mainSubFolderName58 = "/com.xiaomi.hm.health/files/watch_skin_file/58/";
            String mainSubFolderName59 = "/com.xiaomi.hm.health/files/watch_skin_file/59/";
            boolean exists59 = documentExists(treeUri, mainSubFolderName59);
            boolean exists58 = documentExists(treeUri, mainSubFolderName58);
            // Both folders present: the bins, previews and info files for both go through one
            // interstitial and one export.
            if (exists58 && exists59) {
                copyWatchSkinFiles(treeUri, "com.ralrenia.miband5", binName, previewName, "infos.xml");
            } else {
                // the one folder that exists is used
                String folderName = !exists58 && !exists59 ? "" : exists58 ? mainSubFolderName58 : mainSubFolderName59;
                // When neither folder exists, folderName is the empty string, so the method logs
                // and returns without copying. With only the 58 folder present, folderName is the
                // 58 path.
                if (!StringHelper.getInstance().isNotEmpty(folderName)) {
                    AppLogger.getInstance().info("Empty Folder.");
                    return;
                }
                copyFromFolder(treeUri, folderName, "com.ralrenia.miband5", binName, previewName, "infos.xml");
            }
        }
    }

    /**
     * Builds bin, preview and info Uris in both the 58 and the 59 folders. Only the two bin Uris
     * are checked, and each SkinSource takes the info, preview and bin Uris in that order.
     */
    private void copyWatchSkinFiles(Uri treeUri, String sourceFolderName, String binName, String previewName, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
            Uri uriBin58 = ensureDocumentPath(treeUri, "/com.xiaomi.hm.health/files/watch_skin_file/58/", sourceFolderName, binName);
            Uri uriPreview58 = ensureDocumentPath(treeUri, "/com.xiaomi.hm.health/files/watch_skin_file/58/", sourceFolderName, previewName);
            Uri uriInfo58 = ensureDocumentPath(treeUri, "/com.xiaomi.hm.health/files/watch_skin_file/58/", sourceFolderName, fileName);

            Uri uriBin59 = ensureDocumentPath(treeUri, "/com.xiaomi.hm.health/files/watch_skin_file/59/", sourceFolderName, binName);
            Uri uriPreview59 = ensureDocumentPath(treeUri, "/com.xiaomi.hm.health/files/watch_skin_file/59/", sourceFolderName, previewName);
            Uri uriInfo59 = ensureDocumentPath(treeUri, "/com.xiaomi.hm.health/files/watch_skin_file/59/", sourceFolderName, fileName);

            if (uriBin58 == null || uriBin59 == null) {
                AppLogger.getInstance().error("uriBin58==null||uriBin59==null");
                // A null bin Uri in either folder cancels the whole pair, with no ad and no copy.
                showMessage("58==null||59==null");
            } else {
                SkinSource source58 = new SkinSource(uriInfo58, uriPreview58, uriBin58);
                SkinSource source59 = new SkinSource(uriInfo59, uriPreview59, uriBin59);
                confirmAndCopyBinaryPair(source58, source59);
            }
        }
    }

    /**
     * Matches by albumId. The matching album gets the checked value, and any other album that was
     * selected is cleared. For example, with [A selected, B], checking B selects B
     * (lastSelectedIndex 1) and deselects A (lastDeselectedIndex 0).
     */
    private void updateSelection(Album selected, boolean checked) {
        // Nothing changes when the album has no albumId or no list is loaded.
        if (selected == null || !StringHelper.getInstance().isNotEmpty(selected.getAlbumId()) || items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Album item = items.get(i);
            if (item == null) {
                continue;
            }
            if (selected.getAlbumId().equals(item.getAlbumId())) {
                item.setSelected(checked);
                lastSelectedIndex = i;
            } else {
                if (item.isSelected()) {
                    item.setSelected(false);
                    lastDeselectedIndex = i;
                }
            }
        }
    }

    private void setLoading(boolean visible) {
        // Reads the field once into a local, so the check and the use see the same binding.
        DownloadFragmentBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        // INVISIBLE keeps the overlay's layout space, so hiding it does not reflow the screen.
        binding.loadingOverlay.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showAndroidQPermissionDialog() {
        // A dialog already showing under the same tag is removed in the same transaction. This
        // keeps at most one permit dialog, and the back stack entry lets back undo the show.
        String className = DialogPermitAndroidQFragment.class.getSimpleName();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment dialogFragment = getChildFragmentManager().findFragmentByTag(className);
        if (dialogFragment != null) {
            transaction.remove(dialogFragment);
        }
        transaction.addToBackStack(null);

        // show dialog
        DialogPermitAndroidQFragment dialog = new DialogPermitAndroidQFragment();
        dialog.setListener(new DialogPermitAndroidQFragment.PermitListener() {
            @Override
            public void onDismissed() {
                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onOptionSelected(boolean selected) {
                // A choice that arrives after the activity is finishing or destroyed is ignored,
                // and the dialog is not dismissed.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    dialog.dismiss();
                }
                // Only a positive choice opens the folder picker. A negative one just closes the
                // dialog.
                if (selected) {
                    // open folder picker
                    openFolderPicker();
                }
            }

            @Override
            public void onExtraAction() {
                // The extra action leads to the tutorial dialog, the same one the tutorial button
                // opens.
                showPermissionDialog();
            }
        });
        dialog.show(transaction, className);
    }

    private void showPermissionDialog() {
        if (getActivity() == null) return;
        MainActivity activity = (MainActivity) getActivity();
        // The error callback does nothing. Only the negative button result goes on to fetch the
        // remote config, and that can open the tutorial link.
        activity.showVideoTutorialDialog(new OutcomeCallback<DialogResult>() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onResult(DialogResult result) {
                if (result == null) return;
                boolean isNegative = result == DialogResult.KEY_NEGATIVE_BUTTON;
                if (isNegative && getActivity() != null) {
                    fetchRemoteConfig();
                }
            }
        });
    }

    private void setFavoriteIcon(ImageView favorite, boolean added) {
        if (favorite != null) {
            // A filled heart means the item is a favorite, and an outlined one means it is not.
            favorite.setImageResource(added ? com.ralrenia.miband5.R.drawable.ic_favorite_24dp : com.ralrenia.miband5.R.drawable.ic_favorite_border_24dp);
        }
    }

    private void revertToOriginal(Album item) {
        // Albums without a title are ignored, so the working addresses stay as they are.
        if (item == null || !StringHelper.getInstance().isNotEmpty(item.getTitle())) {
            return;
        }
        this.previewUrl = originalPreviewUrl;
        this.binUrl = originalBinUrl;
        loadPreview(previewUrl);
    }

    /**
     * Runs only with a loaded list and adapter. Both recorded rows are refreshed, and that may be
     * the same row twice.
     */
    private void updateItemSelection(Album item, boolean isChecked) {
        if (item != null && StringHelper.getInstance().isNotEmpty(item.getAlbumId())
                && items != null && adapter != null) {
            updateSelection(item, isChecked);
            if (lastDeselectedIndex >= 0) {
                adapter.notifyItemChanged(lastDeselectedIndex);
            }
            if (lastSelectedIndex >= 0) {
                adapter.notifyItemChanged(lastSelectedIndex);
            }
        }
    }

    /**
     * Both addresses must be non-empty. binUrl is checked only here, not in
     * onInstallClicked.
     */
    private void startDownload() {
        if (binding == null) return;
        // When either address is empty the overlay stays hidden and nothing is installed.
        if (StringHelper.getInstance().isNotEmpty(previewUrl) && StringHelper.getInstance().isNotEmpty(binUrl)) {
            setLoading(true);
            downloadFile(previewUrl, binUrl);
        }
    }

    /**
     * The preview goes in as the image. The loader is hidden on both outcomes, and a null success result skips
     * completion.
     */
    private void downloadFile(String imageLink, String binLink) {
        if (binding == null) return;
        // Shown again even though startDownload already showed it, so direct callers also get the
        // overlay.
        setLoading(true);
        // The overlay view's context is passed to the installer.
        HealthSkinInstaller.getInstance().installSkin(imageLink, binLink, binding.loadingOverlay.getContext(), new OutcomeCallback<Uri>() {
            @Override
            public void onError(String error) {
                // The overlay is hidden before the toast, even when the activity is gone.
                setLoading(false);
                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.showToastAsync("Error : " + error);
                }
            }

            @Override
            public void onResult(Uri result) {
                setLoading(false);
                if (result != null) {
                    onInstallComplete();
                }
            }
        });
    }

    /**
     * The exporter gets the working bin address, then the preview address, then both targets. The
     * overlay is hidden on either outcome.
     */
    private void copyBinaryPair(final SkinSource source58, final SkinSource source59) {
        if (source58 == null || source59 == null) {
            return;
        }
        if (getContext() == null) return;
        setLoading(true);
        SkinExporter.getInstance().exportSkin(getContext(), binUrl, previewUrl,
                source58, source59, new OutcomeCallback<Boolean>() {
            @Override
            public void onError(String error) {
                setLoading(false);
                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.showToastAsync("Error : " + error);
                }
            }

            @Override
            public void onResult(Boolean result) {
                setLoading(false);
                // Any non-null result counts as done, including false.
                if (result != null) {
                    onInstallComplete();
                }
            }
        });
    }

    /**
     * Single-folder copy. It makes sure the main folder exists and creates the
     * com.ralrenia.miband5 sub folder if it is missing. Each target then goes through
     * ensureDocumentPath, which finds that folder in place. The 58 in the variable names is kept
     * even when the folder is 59.
     */
    private void copyFromFolder(Uri uri, String mainSubFolderName, String sourceFolderName, String binName, String previewName, String fileName) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null)) {
            return;
        }
        Uri rootUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri) + mainSubFolderName);
        DocumentFile rootInfo = DocumentFile.fromSingleUri(getContext(), rootUri);
        // A missing main folder ends the copy silently, without a message.
        if (!(rootInfo != null && rootInfo.exists())) {
            return;
        }
        try {
            Uri uriSourceFolder = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri) + mainSubFolderName + "/" + sourceFolderName);
            DocumentFile folderInfo = DocumentFile.fromSingleUri(getContext(), uriSourceFolder);
            if (!(folderInfo != null && folderInfo.exists())) {
                DocumentsContract.createDocument(getContext().getContentResolver(), rootUri, DocumentsContract.Document.MIME_TYPE_DIR, sourceFolderName);
            }
            Uri uriBin58 = ensureDocumentPath(uri, mainSubFolderName, sourceFolderName, binName);
            Uri uriPreview58 = ensureDocumentPath(uri, mainSubFolderName, sourceFolderName, previewName);
            Uri uriInfo58 = ensureDocumentPath(uri, mainSubFolderName, sourceFolderName, fileName);

            confirmAndCopy(uriBin58, uriPreview58, uriInfo58);

        } catch (FileNotFoundException e) {
            AppLogger.getInstance().error(e.getMessage());
            showMessage(e.getMessage());
        }
    }

    /**
     * The copy waits for the interstitial. An ad error still copies, a true result copies, and a
     * false or null result only hides the overlay.
     */
    private void confirmAndCopy(final Uri uriBin58, final Uri uriPreview58, final Uri uriInfo58) {
        if (uriBin58 == null || getActivity() == null) {
            return;
        }
        setLoading(true);
        MainActivity activity = (MainActivity) getActivity();
        activity.showInterstitialAd(new OutcomeCallback<Boolean>() {
            @Override
            public void onError(String error) {
                setLoading(false);
                copyFiles(uriBin58, uriPreview58, uriInfo58);
            }

            @Override
            public void onResult(Boolean result) {
                setLoading(false);
                if (result == null) {
                    return;
                }
                if (!result) {
                    return;
                }
                copyFiles(uriBin58, uriPreview58, uriInfo58);
            }
        });
    }

    /**
     * Same ad gate as confirmAndCopy, but for the two-folder export. Both sources have to be
     * present.
     */
    private void confirmAndCopyBinaryPair(final SkinSource source58, final SkinSource source59) {
        if (source58 == null || source59 == null || getActivity() == null) {
            return;
        }
        setLoading(true);
        MainActivity activity = (MainActivity) getActivity();
        activity.showInterstitialAd(new OutcomeCallback<Boolean>() {
            @Override
            public void onError(String error) {
                setLoading(false);
                copyBinaryPair(source58, source59);
            }

            @Override
            public void onResult(Boolean result) {
                setLoading(false);
                if (result == null) {
                    return;
                }
                if (!result) {
                    return;
                }
                copyBinaryPair(source58, source59);
            }
        });
    }

    /**
     * downloadSkin takes the info Uri, then the preview and the bin, each address before its
     * target. Any non-null result counts as finished.
     */
    private void copyFiles(final Uri uriBin58, final Uri uriPreview58, final Uri uriInfo58) {
        // Nothing is copied when the bin Uri is null. The preview and info Uris are passed through
        // even when they are null.
        if (uriBin58 == null || getContext() == null) {
            return;
        }
        setLoading(true);
        WatchSkinDownloader.getInstance().downloadSkin(uriInfo58, previewUrl, uriPreview58, binUrl,
                uriBin58, getContext(), new OutcomeCallback<Boolean>() {
            @Override
            public void onError(String error) {
                setLoading(false);
                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.showToastAsync("Error : " + error);
                }
            }

            @Override
            public void onResult(Boolean result) {
                setLoading(false);
                if (result != null) {
                    onInstallComplete();
                }
            }
        });
    }

    private void setItems(List<Album> items) {
        // A null or empty list leaves the current tags and adapter contents in place.
        if (items == null || items.isEmpty()) {
            return;
        }
        // A new list is built and submitted, so the adapter always gets a different list object
        // from the one it held before.
        List<Album> list = new ArrayList<>();
        appendItems(list, items);
        this.items = list;
        DiffListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.submitList(list);
        }
    }

    /**
     * Mutates the albums it is given: the first is marked selected and every other one is cleared.
     * For example, [X, Y, Z] becomes X selected and Y, Z unselected.
     */
    private void appendItems(List<Album> list, List<Album> items) {
        if (list == null || items == null || items.isEmpty()) {
            return;
        }
        int index = 0;
        for (Album item : items) {
            item.setSelected(false);
            if (index == 0) {
                item.setSelected(true);
            }
            index++;
            list.add(item);
        }
    }

    private void setupViews() {
        if (getActivity() == null) return;
        if (binding == null) return;

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.getString("mi5_folder_default");
        firebaseRemoteConfig.getString("mi5_bin_default");

        applyStatusBarPadding();
        setLoading(false);
        // The format string takes seven string arguments, in this order, to build the installation
        // steps.
        String message = String.format(Locale.getDefault(),
                getString(com.ralrenia.miband5.R.string.str_description_format),
                getString(com.ralrenia.miband5.R.string.str_step_installation),
                getString(com.ralrenia.miband5.R.string.str_download_and_open_mifit_app),
                getString(com.ralrenia.miband5.R.string.str_profile),
                getString(com.ralrenia.miband5.R.string.str_mi_smart_band_5),
                getString(com.ralrenia.miband5.R.string.str_store_of_mi_band),
                getString(com.ralrenia.miband5.R.string.str_manager),
                getString(com.ralrenia.miband5.R.string.str_sync_watch_face));

        binding.descriptionText.setText(message);
        // Makes the description scroll inside its own view.
        binding.descriptionText.setMovementMethod(new ScrollingMovementMethod());
        // An adapter kept from an earlier view is reused. A new one is created only after
        // releaseResources or on first use.
        adapter = adapter == null ? new LanguageAdapter() : adapter;
        // A single horizontal row of tags.
        GridLayoutManagerWrapper layoutManager = new GridLayoutManagerWrapper(binding.itemsList.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        binding.itemsList.setLayoutManager(layoutManager);
        binding.itemsList.setAdapter(adapter);
        bindListeners();
    }

    private void bindListeners() {
        if (adapter != null) {
            // The tag listener is set even when there is no view binding, because the adapter
            // outlives the view.
            adapter.setClickListener(this::onItemToggled);
        }
        if (binding == null) {
            return;
        }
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

        binding.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (getActivity() != null) {
                    // Back goes through the activity's own back handling.
                    getActivity().onBackPressed();
                }
            }
        });

        binding.tutorialButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showPermissionDialog();
            }
        });
    }

    private void applyStatusBarPadding() {
        if (getActivity() == null) {
            return;
        }
        if (binding == null) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        int statusBarHeight = activity.getStatusBarHeight();
        // Top padding equal to the status bar height keeps the content below it.
        binding.statusBarSpacer.setPadding(0, statusBarHeight, 0, 0);
    }

    private void loadPreview(String skinId) {
        if (binding == null) return;
        // An empty address leaves the previous image in place.
        if (StringHelper.getInstance().isNotEmpty(skinId)) {
            ((RequestBuilder<?>) Glide
                    .with(binding.previewImage.getContext())
                    .load(skinId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(binding.previewImage);
        }
    }

    /**
     * Install needs selectedItem, itemId and previewUrl. On Android 10 and later it goes
     * through the document-tree folders. Below that, an ad comes first, then the permission
     * request, then HealthSkinInstaller.
     */
    private void onInstallClicked() {
        if (getActivity() == null) {
            return;
        }
        if (binding == null) {
            return;
        }
        if (selectedItem == null || !StringHelper.getInstance().isNotEmpty(itemId)
                || !StringHelper.getInstance().isNotEmpty(previewUrl) || getActivity() == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // On Android 10 and later the ad is shown only later, in the copy step, after the tree
        // permission is known.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            restorePersistedUri();
        } else {
            MainActivity activity = (MainActivity) getActivity();
            activity.showInterstitialAd(new OutcomeCallback<Boolean>() {
                @Override
                public void onError(String error) {
                    // An ad error still continues to permissions, just like a shown ad.
                    onPermissionGranted();
                }

                @Override
                public void onResult(Boolean result) {
                    // A false or null result stops the install with no message.
                    boolean show = result != null && result;
                    if (show) {
                        onPermissionGranted();
                    }
                }
            });
        }
    }

    private void onFetchResult(Task task) {
        // On success the shared config is refreshed first. The tutorial link is then read from the
        // activated values and opened, but only while attached to an activity.
        if (task.isSuccessful()) {
            WatchfaceApiConfig.getInstance().refreshConfig();
            if (getActivity() != null) {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String link = firebaseRemoteConfig.getString("link_tutorial_mi5_f1");
                AppLogger.getInstance().info(link);
                StoreHelper.getInstance().openUrl(getActivity(), link);
            }
        } else {
            showResult(task);
        }
    }

    private void fetchRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The complete listener runs on failure too, so a failed fetch reaches both showResult in
        // onFetchResult and showException.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this::onFetchResult)
                .addOnFailureListener(this::showException);
    }

    /**
     * Reached from the pre-Android-10 install path after the interstitial. Android 9 and below ask
     * for write and read, and later versions ask for read only.
     */
    private void requestStoragePermissions() {
        if (getContext() == null) return;
        String[] permissions;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            // Android 10+ only requests READ_EXTERNAL_STORAGE
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        // Check whether the permissions still have to be requested
        if (PermissionChecker.getInstance().needsRequest(getContext(), permissions)) {
            // Granted or denied, the answer comes back through the callback registered in the
            // constructor, which either starts the download or shows the rationale.
            permissionLauncher.launch(permissions);
        } else {
            // Already granted, proceed to download
            startDownload();
        }
    }

}

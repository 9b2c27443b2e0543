/*
 * Exercises the face download screen under Robolectric. It opens faces from the home tabs,
 * installs through the folder picker into a temporary storage root served by
 * ExternalStorageDocumentsProvider, toggles favourites, and runs the HealthSkinInstaller path.
 * Each install test first creates the numbered watch_skin_file folders it expects, taps install
 * and grants Android/data in the picker. It then waits for the written files and compares their
 * bytes with what the test server serves. Reported installs are counted from FirebaseAnalytics log
 * lines, and history and favourites are read through the activity's view models.
 */
package com.ralrenia.miband5.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;

import album.Bookmark;

import app.skin.HealthSkinInstaller;

import callback.OutcomeCallback;

import externalstorage.ExternalStorageDocumentsProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    /**
     * Path of the health app's skin folders under the storage root. Tests create the numbered
     * folders 58 and 59 under it, and installs land in a com.ralrenia.miband5 subfolder of each.
     */
    private static final String HEALTH = "Android/data/com.xiaomi.hm.health/files/watch_skin_file/";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the provider's static root at this test's temporary folder, then builds the
        // provider with its provider info so that tree URIs under its authority resolve to files
        // there.
        ExternalStorageDocumentsProvider.root = storage.getRoot();
        Robolectric.buildContentProvider(ExternalStorageDocumentsProvider.class)
                .create(ExternalStorageDocumentsProvider.providerInfo());
    }

    /** Opens the download screen of a face on the New tab (501, 305, ... 101 is the last). */
    private static View openNewFace(MainActivity activity, int position) {
        // Tab 0 is the New tab. The list is scrolled first because a row far down has no view
        // holder until it is laid out.
        View page = TestContent.homePage(activity, 0);
        RecyclerView faces = page.findViewById(R.id.recyclerView);
        faces.scrollToPosition(position);
        TestContent.await(() -> faces.findViewHolderForAdapterPosition(position) != null);
        TestContent.click(faces.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumbImgAdapterItem));
        View screen = TestContent.shownScreen(activity).getView();
        RecyclerView chips = screen.findViewById(R.id.itemsList);
        // The screen counts as ready once its chip list shows at least one row.
        TestContent.await(() -> chips.getChildCount() > 0);
        return screen;
    }

    /** Taps install, agrees in the folder dialog and picks Android/data in the folder picker. */
    private static void installPickingTheDataFolder(MainActivity activity, View screen) {
        // Install first shows a folder dialog; its positive button starts the tree picker for a
        // result, whose intent the shadow activity captures.
        TestContent.click(screen.findViewById(R.id.installButton));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestContent.click(dialog.findViewById(R.id.btnPositive));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Answers the picker with RESULT_OK and a tree Uri for primary:Android/data under the
        // provider's authority, carrying read and write grants.
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, "primary:Android/data");
        Intent answer = new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the bytes the test server serves at a path, for comparison with what the installer
     * wrote.
     */
    private static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(TestContent.server().baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** How many times analytics heard that a face was installed. */
    private static long installsReported() {
        // Only log lines that begin with install_watch_face are counted, so other analytics events
        // logged under the same tag do not change the total.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("install_watch_face")).count();
    }

    private File installed(String folder, String name) {
        return new File(storage.getRoot(), HEALTH + folder + "/com.ralrenia.miband5/" + name);
    }

    private void assertInstalled(String folder, byte[] bin, byte[] preview) throws Exception {
        // Both files share the fixed name stem; infos.xml must name the app and carry a time stamp
        // other than 0.
        assertArrayEquals(bin, Files.readAllBytes(installed(folder, "com.ralrenia.miband5.615710058.bin").toPath()));
        assertArrayEquals(preview, Files.readAllBytes(installed(folder, "com.ralrenia.miband5.615710058.png").toPath()));
        String infos = new String(Files.readAllBytes(installed(folder, "infos.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(infos, infos.contains("<name>Watch Faces for Mi Band 5</name>"));
        assertTrue(infos, !infos.contains("<time_stamp>0</time_stamp>"));
    }

    @Test
    public void installWritesTheFaceIntoBothHealthFoldersAndKeepsItInHistory() throws Exception {
        // Both numbered folders exist, so the install must write into each of them.
        new File(storage.getRoot(), HEALTH + "58").mkdirs();
        new File(storage.getRoot(), HEALTH + "59").mkdirs();
        MainActivity activity = TestContent.launch();
        // Position 14 on the New tab is face 101, the last row.
        View screen = openNewFace(activity, 14);
        installPickingTheDataFolder(activity, screen);
        // The wait covers the preview in both folders and the bin in 58; the bin in 59 is then
        // checked by assertInstalled.
        TestContent.await(() -> installed("59", "com.ralrenia.miband5.615710058.png").length() > 0
                && installed("58", "com.ralrenia.miband5.615710058.png").length() > 0
                && installed("58", "com.ralrenia.miband5.615710058.bin").length() > 0);
        assertInstalled("58", served("files/101.bin"), served("files/101.png"));
        assertInstalled("59", served("files/101.bin"), served("files/101.png"));
        TestContent.awaitValue(new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.HistoryViewModel.class).getHistory(),
                list -> list.stream().anyMatch(entry -> entry.getImageId().equals("101")));
        // One install into two folders must be reported as a single install.
        assertEquals(1, installsReported());
    }

    @Test
    public void aLanguageChipInstallsThatLanguagesFileIntoTheOneFolderThere() throws Exception {
        new File(storage.getRoot(), HEALTH + "58").mkdirs();
        MainActivity activity = TestContent.launch();
        View screen = openNewFace(activity, 14);
        RecyclerView chips = screen.findViewById(R.id.itemsList);
        // The chip at index 1 is the Russian variant. Picking it makes the install fetch that
        // language's bin file and write a gif preview instead of a png.
        assertEquals("Russian", ((RadioButton) chips.getChildAt(1).findViewById(R.id.radioBCheckAdapterItem)).getText().toString());
        TestContent.click(chips.getChildAt(1).findViewById(R.id.radioBCheckAdapterItem));
        installPickingTheDataFolder(activity, screen);
        TestContent.await(() -> installed("58", "com.ralrenia.miband5.615710058.bin").length() > 0
                && installed("58", "com.ralrenia.miband5.615710058.gif").length() > 0);
        assertArrayEquals(served("tag/watchfaces/_Russian/All/101.bin"),
                Files.readAllBytes(installed("58", "com.ralrenia.miband5.615710058.bin").toPath()));
        assertTrue(new String(Files.readAllBytes(installed("58", "infos.xml").toPath()), StandardCharsets.UTF_8).contains("<name>"));
        assertEquals(1, installsReported());
    }

    @Test
    public void withoutHealthFoldersInstallSaysSo() {
        MainActivity activity = TestContent.launch();
        View screen = openNewFace(activity, 14);
        installPickingTheDataFolder(activity, screen);
        assertEquals("Empty Folder Mi!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLanguageAlbumsFaceInstallsIntoTheOnlyFolderThere() throws Exception {
        // Only folder 59 exists here, so the install writes into that folder alone.
        new File(storage.getRoot(), HEALTH + "59").mkdirs();
        MainActivity activity = TestContent.launch();
        View languages = TestContent.homePage(activity, 3);
        TestContent.click(((RecyclerView) languages.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.clAdapterParent));
        RecyclerView albums = TestContent.shownScreen(activity).getView().findViewById(R.id.rvAlbums);
        TestContent.await(() -> albums.getChildCount() == 2);
        TestContent.click(albums.getChildAt(0).findViewById(R.id.ivThumbImgAdapterItem));
        RecyclerView faces = TestContent.shownScreen(activity).getView().findViewById(R.id.rcvPhoto);
        TestContent.await(() -> faces.getChildCount() == 4);
        // The second face of the first English album is 302.
        TestContent.click(faces.getChildAt(1).findViewById(R.id.ivThumbImgAdapterItem));
        View screen = TestContent.shownScreen(activity).getView();
        assertTrue(TestContent.shownScreen(activity) instanceof DownloadAndOpenAppOfLanguageFragment);
        installPickingTheDataFolder(activity, screen);
        TestContent.await(() -> installed("59", "com.ralrenia.miband5.615710058.bin").length() > 0
                && installed("59", "com.ralrenia.miband5.615710058.png").length() > 0);
        assertInstalled("59", served("files/302.bin"), served("files/302.png"));
    }

    @Test
    public void theHeartAddsAndRemovesTheFavourite() {
        MainActivity activity = TestContent.launch();
        // Position 13 on the New tab is face 102.
        View screen = openNewFace(activity, 13);
        ImageView heart = screen.findViewById(R.id.favoriteButton);
        LiveData<List<Bookmark>> favourites = new ViewModelProvider(activity).get(viewmodel.BookmarksViewModel.class).getItems();
        TestContent.click(heart);
        // The heart's drawable changes as soon as it is tapped, but the bookmark list updates
        // asynchronously, so each list check uses awaitValue.
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        TestContent.awaitValue(favourites, list -> list.stream().anyMatch(b -> b.getImageId().equals("102")));
        TestContent.click(heart);
        assertEquals(R.drawable.ic_favorite_border_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        TestContent.awaitValue(favourites, list -> list.stream().noneMatch(b -> b.getImageId().equals("102")));
    }

    @Test
    public void theLegacyInstallerWritesBothFilesAndInfosIntoBothFolders() throws Exception {
        TestContent.launch();
        Context context = RuntimeEnvironment.getApplication();
        List<Uri> written = new ArrayList<>();
        // Takes the preview URL first and the bin URL second, and reports one written Uri through
        // the callback; an error fails the test.
        HealthSkinInstaller.getInstance().installSkin(TestContent.server().baseUrl() + "files/201.png",
                TestContent.server().baseUrl() + "files/201.bin", context, new OutcomeCallback<Uri>() {
                    @Override
                    public void onResult(Uri result) {
                        written.add(result);
                    }

                    @Override
                    public void onError(String message) {
                        throw new AssertionError(message);
                    }
                });
        TestContent.await(() -> written.size() == 1);
        for (String folder : new String[]{"58", "59"}) {
            // The expected folder is derived from this app's own external files path for the same
            // watch_skin_file subpath, by swapping this app's package name for the health app's.
            File dir = new File(context.getExternalFilesDir("watch_skin_file/" + folder + "/615710058").getAbsolutePath()
                    .replace("com.ralrenia.miband5", "com.xiaomi.hm.health"));
            assertArrayEquals(served("files/201.bin"), Files.readAllBytes(new File(dir, "615710058.bin").toPath()));
            assertArrayEquals(served("files/201.png"), Files.readAllBytes(new File(dir, "615710058.png").toPath()));
            assertTrue(new String(Files.readAllBytes(new File(dir, "infos.xml").toPath()), StandardCharsets.UTF_8)
                    .contains("<name>Watch Faces for Mi Band 5</name>"));
        }
    }
}

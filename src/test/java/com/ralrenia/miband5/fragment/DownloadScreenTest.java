package com.ralrenia.miband5.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrenia.miband5.R;
import com.ralrenia.miband5.activities.MainActivity;

import externalstorage.ExternalStorageDocumentsProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testsupport.TestContent;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    private static final String HEALTH = "Android/data/com.xiaomi.hm.health/files/watch_skin_file/";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        ExternalStorageDocumentsProvider.root = storage.getRoot();
        Robolectric.buildContentProvider(ExternalStorageDocumentsProvider.class)
                .create(ExternalStorageDocumentsProvider.providerInfo());
    }

    /** Opens the download screen of a face on the New tab (501, 305, ... 101 is the last). */
    private static View openNewFace(MainActivity activity, int position) {
        View page = TestContent.homePage(activity, 0);
        RecyclerView faces = page.findViewById(R.id.recyclerView);
        faces.scrollToPosition(position);
        TestContent.await(() -> faces.findViewHolderForAdapterPosition(position) != null);
        TestContent.click(faces.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumbImgAdapterItem));
        View screen = TestContent.shownScreen(activity).getView();
        RecyclerView chips = screen.findViewById(R.id.itemsList);
        TestContent.await(() -> chips.getChildCount() > 0);
        return screen;
    }

    /** Taps install, agrees in the folder dialog and picks Android/data in the folder picker. */
    private static void installPickingTheDataFolder(MainActivity activity, View screen) {
        TestContent.click(screen.findViewById(R.id.installButton));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestContent.click(dialog.findViewById(R.id.btnPositive));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, "primary:Android/data");
        Intent answer = new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(TestContent.server().baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private File installed(String folder, String name) {
        return new File(storage.getRoot(), HEALTH + folder + "/com.ralrenia.miband5/" + name);
    }

    private void assertInstalled(String folder, byte[] bin, byte[] preview) throws Exception {
        assertArrayEquals(bin, Files.readAllBytes(installed(folder, "com.ralrenia.miband5.615710058.bin").toPath()));
        assertArrayEquals(preview, Files.readAllBytes(installed(folder, "com.ralrenia.miband5.615710058.png").toPath()));
        String infos = new String(Files.readAllBytes(installed(folder, "infos.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(infos, infos.contains("<name>Watch Faces for Mi Band 5</name>"));
        assertTrue(infos, !infos.contains("<time_stamp>0</time_stamp>"));
    }

    @Test
    public void installWritesTheFaceIntoBothHealthFoldersAndKeepsItInHistory() throws Exception {
        new File(storage.getRoot(), HEALTH + "58").mkdirs();
        new File(storage.getRoot(), HEALTH + "59").mkdirs();
        MainActivity activity = TestContent.launch();
        View screen = openNewFace(activity, 14);
        installPickingTheDataFolder(activity, screen);
        TestContent.await(() -> installed("59", "com.ralrenia.miband5.615710058.png").length() > 0
                && installed("58", "com.ralrenia.miband5.615710058.png").length() > 0
                && installed("58", "com.ralrenia.miband5.615710058.bin").length() > 0);
        assertInstalled("58", served("files/101.bin"), served("files/101.png"));
        assertInstalled("59", served("files/101.bin"), served("files/101.png"));
        TestContent.awaitValue(new androidx.lifecycle.ViewModelProvider(activity).get(viewmodel.HistoryViewModel.class).getHistory(),
                list -> list.stream().anyMatch(document -> document.getTag().equals("101")));
    }

    @Test
    public void aLanguageChipInstallsThatLanguagesFileIntoTheOneFolderThere() throws Exception {
        new File(storage.getRoot(), HEALTH + "58").mkdirs();
        MainActivity activity = TestContent.launch();
        View screen = openNewFace(activity, 14);
        RecyclerView chips = screen.findViewById(R.id.itemsList);
        assertEquals("Russian", ((RadioButton) chips.getChildAt(1).findViewById(R.id.radioBCheckAdapterItem)).getText().toString());
        TestContent.click(chips.getChildAt(1).findViewById(R.id.radioBCheckAdapterItem));
        installPickingTheDataFolder(activity, screen);
        TestContent.await(() -> installed("58", "com.ralrenia.miband5.615710058.bin").length() > 0
                && installed("58", "com.ralrenia.miband5.615710058.gif").length() > 0);
        assertArrayEquals(served("tag/watchfaces/_Russian/All/101.bin"),
                Files.readAllBytes(installed("58", "com.ralrenia.miband5.615710058.bin").toPath()));
        assertTrue(new String(Files.readAllBytes(installed("58", "infos.xml").toPath()), StandardCharsets.UTF_8).contains("<name>"));
    }

    @Test
    public void withoutHealthFoldersInstallSaysSo() {
        MainActivity activity = TestContent.launch();
        View screen = openNewFace(activity, 14);
        installPickingTheDataFolder(activity, screen);
        assertEquals("Empty Folder Mi!", ShadowToast.getTextOfLatestToast());
    }
}

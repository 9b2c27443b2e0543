/*
 * Shared setup for the Robolectric tests. server() starts one ContentServer, writes remote config
 * properties for it and points FirebaseRemoteConfig at that file through a system property. launch
 * calls server(), empties the databases, registers the download provider and free storage, then
 * builds MainActivity. Navigation helpers (shownScreen, homePage, click) and waits (await,
 * awaitValue) all drive the main looper in a polling loop bounded to ten seconds.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.ralrenia.miband5.activities.MainActivity;
import com.ralrenia.miband5.data.room_sqlite.MyOtherRoomDatabase;
import com.ralrenia.miband5.data.room_sqlite.MyRoomDatabase;

import contentserver.ContentServer;

import executor.AppExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The content server stand-in, started once, and the remote config settings that point at it.
 */
public final class TestContent {
    /**
     * Both fields are set together on the first server() call and reused after it.
     */
    private static ContentServer server;
    private static Path settings;

    private TestContent() {
    }

    public static synchronized ContentServer server() {
        if (server == null) {
            try {
                server = new ContentServer(0, ContentServer.DEFAULT_DATA);
                String port = server.baseUrl().replaceAll("\\D+", "");
                settings = server.writeRemoteConfig(Paths.get("target", "remote-config-" + port + ".properties"))
                        .toAbsolutePath();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // The property is set on every call, not just the first, so a test that pointed it
        // elsewhere is undone by the next server() or launch.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_PROPERTY, settings.toString());
        return server;
    }

    /**
     * Starts the app as its launcher does, with the server's remote config plus these changes,
     * and runs the main looper until the home tab shows its faces.
     */
    public static MainActivity launch(Map<String, String> changes) {
        server();
        // The changes go to a sibling file named "changed-" plus the settings name, which is
        // overwritten each time. The server's own file is left as it is, and a change replaces the
        // server's value for the same key.
        if (!changes.isEmpty()) {
            Properties config = new Properties();
            config.putAll(server.remoteConfig());
            config.putAll(changes);
            Path changed = settings.resolveSibling("changed-" + settings.getFileName());
            try (Writer writer = Files.newBufferedWriter(changed, StandardCharsets.UTF_8)) {
                config.store(writer, null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(FirebaseRemoteConfig.SETTINGS_PROPERTY, changed.toString());
        }
        // The tables are emptied before the activity is built, so rows from an earlier test can't
        // show.
        emptyTables();
        // The host's part: Android creates the providers the manifest lists when the app starts,
        // and the device has free storage.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.ralrenia.miband5.com.liulishuo.okdownload");
        // Registers 1,048,576 blocks for "/", all free and available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Returns once the first visible list named recyclerView has a child. If the content never
        // loads, this throws "timed out" after ten seconds.
        await(() -> {
            RecyclerView list = Screen.find(root, "recyclerView");
            return list != null && list.getChildCount() > 0;
        });
        return activity;
    }

    public static MainActivity launch() {
        return launch(Collections.emptyMap());
    }

    /**
     * Empties the app's tables, which stay open across tests, after the writes already queued on
     * the app's background thread.
     */
    public static void emptyTables() {
        Application app = RuntimeEnvironment.getApplication();
        // Room's clearAllTables refuses the main thread, which Robolectric tests run on, so it
        // runs on the background executor.
        FutureTask<Void> clear = new FutureTask<>(() -> {
            MyRoomDatabase.getInstance(app).clearAllTables();
            MyOtherRoomDatabase.getInstance(app).clearAllTables();
            return null;
        });
        new AppExecutors().background().execute(clear);
        try {
            // Blocks until the clear is done; any failure in it becomes an AssertionError that
            // fails the test.
            clear.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the navigation host shows now. */
    public static Fragment shownScreen(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(com.ralrenia.miband5.R.id.nav_main_fragment);
        // The nav host sets its current destination as the primary navigation fragment of its
        // child manager. A missing host gives a NullPointerException.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Moves the home pager to a tab and waits until that page's list shows items. */
    public static View homePage(FragmentActivity activity, int position) {
        // Home must be the screen shown now.
        Fragment home = shownScreen(activity);
        ((androidx.viewpager2.widget.ViewPager2) home.getView().findViewById(com.ralrenia.miband5.R.id.viewPager))
                .setCurrentItem(position, false);
        // A one-slot array lets the lambda hand the page out.
        View[] page = new View[1];
        await(() -> {
            // With FragmentStateAdapter's default item ids, the page at position 2 is tagged "f2".
            Fragment fragment = home.getChildFragmentManager().findFragmentByTag("f" + position);
            page[0] = fragment == null ? null : fragment.getView();
            RecyclerView list = page[0] == null ? null : page[0].findViewById(com.ralrenia.miband5.R.id.recyclerView);
            return list != null && list.getChildCount() > 0;
        });
        return page[0];
    }

    /** Clicks a view and lets the main looper run what follows. */
    public static void click(View view) {
        view.performClick();
        // performClick runs the listener at once; idling runs what it posted, such as a navigation
        // transaction.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        // A wall-clock deadline. A condition that is already true returns after one final idle.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The final idle runs work posted by the step that made done true before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Observes live data until a value passes the check, and returns that value. */
    public static <T> T awaitValue(LiveData<T> data, Predicate<T> check) {
        Object[] seen = new Object[1];
        // Null values and values that fail the check are skipped. A later passing value replaces
        // an earlier one.
        Observer<T> observer = value -> {
            if (value != null && check.test(value)) {
                seen[0] = value;
            }
        };
        // LiveData hands a value it already holds to a new observer at once, so a current passing
        // value ends the wait.
        data.observeForever(observer);
        try {
            await(() -> seen[0] != null);
        } finally {
            // The observer is removed even when the wait times out.
            data.removeObserver(observer);
        }
        @SuppressWarnings("unchecked")
        T value = (T) seen[0];
        return value;
    }
}

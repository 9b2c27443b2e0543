package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import contentserver.ContentServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The content server stand-in, started once, and the remote config settings that point at it.
 */
public final class TestContent {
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
        System.setProperty(FirebaseRemoteConfig.SETTINGS_PROPERTY, settings.toString());
        return server;
    }

    /** Activates the settings that point at the server, as the app's fetch does. */
    public static void activateRemoteConfig() {
        server();
        FirebaseRemoteConfig.getInstance().i();
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Observes live data until a value passes the check, and returns that value. */
    public static <T> T awaitValue(LiveData<T> data, Predicate<T> check) {
        Object[] seen = new Object[1];
        Observer<T> observer = value -> {
            if (value != null && check.test(value)) {
                seen[0] = value;
            }
        };
        data.observeForever(observer);
        try {
            await(() -> seen[0] != null);
        } finally {
            data.removeObserver(observer);
        }
        @SuppressWarnings("unchecked")
        T value = (T) seen[0];
        return value;
    }
}

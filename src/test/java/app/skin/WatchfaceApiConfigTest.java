/*
 * Exercises WatchfaceApiConfig under Robolectric: pulling an author from a source string, building
 * a file name from a URL, and resolving a language against a remote config list loaded from a
 * properties file.
 */
package app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WatchfaceApiConfigTest {
    /**
     * The shared singleton, so whatever a test activates in the remote config is what it sees.
     */
    private final WatchfaceApiConfig config = WatchfaceApiConfig.getInstance();

    @Test
    public void authorIsTheTextAfterTheMarkerInTheFirstPartHoldingIt() {
        // The author is the text after Author_. With comma-separated parts the first part holding
        // the marker wins, and a string without it, or null, gives Unknown.
        assertEquals("Ann", config.getAuthor("by Author_Ann"));
        assertEquals("Ann", config.getAuthor("x,Author_Ann,Author_Bo"));
        assertEquals("Unknown", config.getAuthor("by Ann"));
        assertEquals("Unknown", config.getAuthor(null));
    }

    @Test
    public void fileNameIsTheFixedIdWithTheUrlsExtension() {
        // Only the URL's file extension is kept, joined to a fixed id. The dot in the a.b folder
        // does not count, and a URL without an extension gives an empty name.
        assertEquals("615710058.bin", config.buildFileName("http://host/faces/a.b/face.bin"));
        assertEquals("", config.buildFileName("http://host/face"));
    }

    @Test
    public void languageIsTheCodesEndWhenItHoldsAListedSuffix() throws Exception {
        // Writes the language list that the remote config will serve into a properties file under
        // target, then points the config's settings property at that file.
        Path settings = Paths.get("target", "languages.properties");
        Files.write(settings, "key_type_language_com_ralrenia_miband5=_English,_Russian\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SETTINGS_PROPERTY, settings.toString());
        // The config must be fetched and activated before resolveLanguage can see the listed
        // codes.
        assertTrue(FirebaseRemoteConfig.getInstance().fetchAndActivate().isSuccessful());
        // face_English ends with the listed _English, so English is returned. _German is not
        // listed and the empty code holds nothing, so both fall back to the default given.
        assertEquals("English", config.resolveLanguage("Default", "face_English"));
        assertEquals("Default", config.resolveLanguage("Default", "_German"));
        assertEquals("Default", config.resolveLanguage("Default", ""));
    }
}

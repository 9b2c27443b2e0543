/*
 * A manual run rather than a check. start() prints the server address and the home screen's texts,
 * and writes the drawn window to a file. It fails only if launch times out or the file can't be
 * written.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralrenia.miband5.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import testsupport.Screen;
import testsupport.TestContent;

/**
 * The start: Robolectric hosts MyApplication and MainActivity against the content server
 * stand-in, runs the main looper until the home tab has loaded, prints the texts the screen shows
 * and saves a picture of the window to target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("Content server at " + TestContent.server().baseUrl());
        MainActivity activity = TestContent.launch();
        View root = activity.getWindow().getDecorView();
        // Fifty idle rounds with 20 ms sleeps, about one second, give work finishing on other
        // threads time to post its results. launch alone only waits for the first list items.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen:");
        for (String text : Screen.texts(root)) {
            System.out.println("  " + text);
        }
        // The picture takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the stream throws
        // FileNotFoundException.
        try (OutputStream out = new FileOutputStream("target/screen-home.png")) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen-home.png");
    }
}

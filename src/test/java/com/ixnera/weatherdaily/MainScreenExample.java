package com.ixnera.weatherdaily;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, against the server at the "weatherdaily.server"
 * setting (http://localhost:8080 unless set), lets its network calls finish and saves what the main
 * screen shows to target/main-screen.png. Cities named in -Dexample.cities (comma-separated) are
 * first added on the add-city screen, as a user adds them. Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenExample {

    @Test
    public void run() throws Exception {
        for (String city : System.getProperty("example.cities", "").split(",")) {
            if (!city.trim().isEmpty()) {
                AppTestBase.addCity(city.trim());
            }
        }
        MainActivity activity = AppTestBase.startMain();
        final long end = System.currentTimeMillis() + 3000;
        AppTestBase.waitFor(() -> System.currentTimeMillis() > end);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frame starts the background's fade-in, two seconds of the looper's clock
        screen.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

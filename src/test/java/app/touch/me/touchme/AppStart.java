package app.touch.me.touchme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, pointed at a ranking server on this machine, lets the game
 * loop run the welcome screen for two seconds and saves that screen to target/welcome.png.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        App.values().edit().putString("server", "127.0.0.1").commit();
        App app = new App();
        Thread.sleep(2000);
        Bitmap screen = Bitmap.createBitmap(app.panel.WIDTH, app.panel.HEIGHT, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        app.draw(new Canvas(screen));
        try (OutputStream out = new FileOutputStream("target/welcome.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Welcome screen of " + app.activity.getClass().getSimpleName() + " saved to target/welcome.png");
        app.stop();
    }
}

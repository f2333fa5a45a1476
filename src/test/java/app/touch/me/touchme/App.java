package app.touch.me.touchme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The app as its host starts it: the launcher Activity is set up, then the surface is created,
 * so GamePanel's MainThread runs the game.
 */
class App {
    final MainActivity activity;
    final GamePanel panel;
    final ShadowSurfaceView.FakeSurfaceHolder holder;

    App() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        panel = (GamePanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        holder = shadowOf(panel).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        waitFor(() -> field(field(panel, "welcome"), "bubbles") != null);
    }

    void stop() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    static SharedPreferences values() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("values", 0);
    }

    /** A touch between two ticks of the game loop. */
    void tap(int x, int y) {
        synchronized (holder) {
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
    }

    /** One frame on a recording canvas, as the host's canvas would get it. */
    Canvas draw() {
        return draw(new Canvas());
    }

    Canvas draw(Canvas canvas) {
        synchronized (holder) {
            panel.draw(canvas);
        }
        return canvas;
    }

    /** The texts a frame drew, one per line. */
    static String texts(Canvas canvas) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        }
        return texts.toString();
    }

    int frame() {
        return field(panel, "frame");
    }

    List<Bubble> bubbles() {
        return field(panel, "bubbles");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the UI thread's queue until the condition holds, for at most a minute. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts play with a tap on the welcome screen's centre bubble. */
    void play() {
        tap(panel.WIDTH / 2, panel.HEIGHT / 2);
        waitFor(() -> frame() == 2);
    }
}

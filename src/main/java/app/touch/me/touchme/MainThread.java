package app.touch.me.touchme;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop started by GamePanel.surfaceCreated: each tick runs the panel's update() and, when the
 * holder gives a canvas, its draw(), then sleeps out the rest of the frame.
 */
public class MainThread extends Thread {
    private static final int FPS = 30;
    private SurfaceHolder surfaceHolder;
    private GamePanel gamePanel;
    private volatile boolean running;

    public MainThread(SurfaceHolder surfaceHolder, GamePanel gamePanel) {
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    @Override
    public void run() {
        long targetTime = 1000 / FPS;
        while (running) {
            long startTime = System.currentTimeMillis();
            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    gamePanel.update();
                    if (canvas != null) gamePanel.draw(canvas);
                }
            } catch (Exception e) {
                // touches change screens on the UI thread, so one frame may fail; the next goes on
                e.printStackTrace();
            } finally {
                if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
            }
            long waitTime = targetTime - (System.currentTimeMillis() - startTime);
            try {
                if (waitTime > 0) sleep(waitTime);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void setRunning(boolean b) {
        running = b;
    }
}

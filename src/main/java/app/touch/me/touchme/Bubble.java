/*
 * Models one circle that starts at a given radius with one of nine resource colours picked at
 * random, grows a little on each update, and draws itself at a fixed centre.
 */
package app.touch.me.touchme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Bubble {
    private Context context;
    private int x;
    private int y;
    private float size;
    private Paint paint;
    private Random random;
    public Bubble(int x, int y, float size,Context context) {
        this.size = size;
        this.context = context;
        this.x = x;
        this.y = y;
        paint = new Paint();
        random =new Random();
        paint.setAntiAlias(true);
        // nextInt(9) yields 0 to 8, so every outcome hits a case and the paint always gets one of
        // the nine colours.
        int sw = random.nextInt(9);
        switch (sw) {
            case 0:
                paint.setColor(context.getResources().getColor(R.color.color1));
                break;
            case 1:
                paint.setColor(context.getResources().getColor(R.color.color2));
                break;
            case 2:
                paint.setColor(context.getResources().getColor(R.color.color3));
                break;
            case 3:
                paint.setColor(context.getResources().getColor(R.color.color4));
                break;
            case 4:
                paint.setColor(context.getResources().getColor(R.color.color5));
                break;
            case 5:
                paint.setColor(context.getResources().getColor(R.color.color6));
                break;
            case 6:
                paint.setColor(context.getResources().getColor(R.color.color7));
                break;
            case 7:
                paint.setColor(context.getResources().getColor(R.color.color8));
                break;
            case 8:
                paint.setColor(context.getResources().getColor(R.color.color9));
                break;
        }
    }
    public void setColor(int color) {
        this.paint.setColor(color);
    }
    public void draw(Canvas canvas) {
        canvas.drawCircle(x,y, size,paint);
    }
    public void update() {
        // Growth per call is metric/480 in float arithmetic, so with a metric of 960 the radius
        // grows 2 pixels per update.
        size+=GamePanel.metric /480.0F;
    }
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
    public float getSize(){
        return size;
    }
    /**
     * Paint.setColor also replaces alpha, so setAlpha only lasts if it comes after any setColor
     * call.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
}

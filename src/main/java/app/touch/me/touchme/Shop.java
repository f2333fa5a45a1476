/*
 * Draws the in-game shop screen and handles its touches, spending coins stored in the shared
 * "values" preferences on bombs and freezers. updateShop must run before draw: its first call
 * after construction or clear builds the paints, the bomb and freezer items and the scaled
 * bitmaps, and every call counts up. onTouchShop ignores touches until updateShop has run more
 * than three times, then tests each tap against circular back and buy buttons whose centres match
 * the positions draw uses. The back button switches the panel to frame 1, and clear drops the
 * built resources so that the next visit rebuilds them.
 */
package app.touch.me.touchme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Shop {

    private Paint paint;
    private Paint blackPaint;
    private Paint paint2;
    private Paint paint3;
    private Paint circlePaint;
    private Bitmap coin;
    private Bitmap back;
    private Bitmap buy;
    private Bomba bomba;
    private Freezer freezer;
    private Context context;
    /**
     * Counts updateShop calls since the last clear; 0 means the resources still have to be built.
     */
    private int counter;
    private GamePanel panel;
    private String costBomb = "cost : 100";
    private String costFreezer = "cost : 50";
    private String shop = "SHOP";
    private SharedPreferences data;
    /**
     * A fresh editor is created in each setCoins call.
     */
    private SharedPreferences.Editor editor;
    private static final String name = "values";

    public Shop(Context c, GamePanel p) {
        panel = p;
        counter = 0;
        context = c;
        data = c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void draw(Canvas canvas) {
        // main paints
        canvas.drawText(shop, panel.WIDTH / 2 - paint.measureText(shop) / 2, panel.HEIGHT / 10, paint);
        // The coin icon is right-aligned and raised by 9/10 of its height, so it sits on the title
        // baseline.
        canvas.drawBitmap(coin, panel.WIDTH - coin.getWidth(), panel.HEIGHT / 10 - coin.getHeight() * 9 / 10, null);
        // The balance text ends exactly where the coin icon starts.
        canvas.drawText(String.valueOf(getCoins()), panel.WIDTH - paint2.measureText(String.valueOf(getCoins())) - coin.getWidth(), panel.HEIGHT / 10, paint2);
        // This is the back button's backdrop, drawn at the same centre that backButton tests, with
        // radius HEIGHT/17.
        canvas.drawCircle(panel.WIDTH / 2, panel.HEIGHT * 12 / 13, panel.HEIGHT / 17, circlePaint);
        canvas.drawBitmap(back, panel.WIDTH / 2 - back.getWidth() / 2, panel.HEIGHT * 12 / 13 - back.getHeight() / 2, null);
        // Bomb and freezer part
        canvas.drawText(costBomb, panel.WIDTH * 14 / 40, panel.HEIGHT / 4, paint2);
        // The freezer row sits one bomb width times 4/3 below the bomb row, and buyFreezers uses
        // the same offset.
        canvas.drawText(costFreezer, panel.WIDTH * 14 / 40, panel.HEIGHT / 4 + bomba.getBombWidth() * 4 / 3, paint2);
        canvas.drawCircle(panel.WIDTH * 6 / 7, panel.HEIGHT / 4, panel.WIDTH / 11, circlePaint);
        canvas.drawCircle(panel.WIDTH * 6 / 7, panel.HEIGHT / 4 + bomba.getBombWidth() * 4 / 3, panel.WIDTH / 11, circlePaint);
        canvas.drawBitmap(coin, panel.WIDTH * 14 / 40 + paint2.measureText(costBomb), panel.HEIGHT / 4 - coin.getHeight() * 9 / 10, null);
        canvas.drawBitmap(coin, panel.WIDTH * 14 / 40 + paint2.measureText(costFreezer), panel.HEIGHT / 4 + bomba.getBombWidth() * 4 / 3 - coin.getHeight() * 9 / 10, null);
        canvas.drawBitmap(buy, panel.WIDTH * 6 / 7 - buy.getWidth() / 2, panel.HEIGHT / 4 - buy.getHeight() / 2, null);
        canvas.drawBitmap(buy, panel.WIDTH * 6 / 7 - buy.getWidth() / 2, panel.HEIGHT / 4 + bomba.getBombWidth() * 4 / 3 - buy.getHeight() / 2, null);
        bomba.draw(canvas);
        freezer.draw(canvas);
    }

    public int getCoins() {
        // Returns 0 when no coins were ever stored.
        return data.getInt("coins", 0);
    }

    public void setCoins(int c) {
        editor = data.edit();
        editor.putInt("coins", c);
        // commit writes synchronously, so a purchase's deduction is saved before the method
        // returns.
        editor.commit();
    }

    /**
     * Note the argument order: height comes before width. Each axis is scaled on its own, so the
     * aspect ratio is not kept; a 200x100 source asked for 50 by 50 is scaled by 0.25 and 0.5.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    public void onTouchShop(float x, float y) {
        // Touches during the first four updates after opening are dropped. All three button tests
        // run on every accepted tap.
        if (counter > 3) {
            backButton(x, y);
            buyBomb(x, y);
            buyFreezers(x, y);
            background();
        }
    }

    public void background() {

    }

    public void drawBackgrounds(Canvas canvas) {

    }

    public void updateShop() {
        // Resources are built only on the first update. Text sizes follow screen height, so a
        // HEIGHT of 1920 gives a title size of 192 and a label size of 80.
        if (counter == 0) {
            blackPaint = new Paint();
            blackPaint.setColor(Color.BLACK);
            blackPaint.setAntiAlias(true);
            paint3 = new Paint();
            paint3.setColor(Color.WHITE);
            paint3.setAntiAlias(true);
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            circlePaint = new Paint();
            circlePaint.setColor(context.getResources().getColor(R.color.color11));
            circlePaint.setAntiAlias(true);
            paint.setTextSize(panel.HEIGHT / 10);
            paint2 = new Paint();
            paint2.setColor(Color.WHITE);
            paint2.setTextSize(panel.HEIGHT / 24);
            paint2.setAntiAlias(true);
            // Both items start at x WIDTH/5 with size WIDTH/8. The freezer's y uses the bomb's
            // width, so bomba must be built first.
            bomba = new Bomba(panel.WIDTH / 5, panel.HEIGHT / 4, panel.WIDTH / 8, context);
            freezer = new Freezer(panel.WIDTH / 5, panel.HEIGHT / 4 + bomba.getBombWidth() * 4 / 3, panel.WIDTH / 8, context);
            coin = getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.coin), panel.HEIGHT / 24, panel.HEIGHT / 24);
            back = getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.back), panel.HEIGHT / 18, panel.HEIGHT / 18);
            buy = getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.buy), panel.WIDTH / 9, panel.WIDTH / 9);
        }
        ++counter;
    }

    public void backButton(float x, float y) {
        // A tap counts as inside when its squared distance from the button centre is at most the
        // squared radius HEIGHT/18, which is slightly smaller than the drawn circle of HEIGHT/17.
        float xBack = panel.WIDTH / 2 - x;
        float yBack = panel.HEIGHT * 12 / 13 - y;
        float xyBack = (xBack * xBack) + (yBack * yBack);
        int sizeBack = panel.HEIGHT / 18;
        if (xyBack <= (sizeBack * sizeBack)) {
            if (panel.getVibrate()) {
                panel.vibrate(50);
            }
            // clear runs after the frame switch, so the next visit rebuilds everything from
            // scratch.
            panel.setFrame(1);
            clear();
        }
    }

    public void buyBomb(float x, float y) {
        // With a WIDTH of 1080, integer division puts the centre at x 925 and the hit radius at
        // 98, so a tap at (925, HEIGHT/4 + 98) still counts.
        float xBuyB = panel.WIDTH * 6 / 7 - x;
        float yBuyB = panel.HEIGHT / 4 - y;
        float xyBuyB = (xBuyB * xBuyB) + (yBuyB * yBuyB);
        int sizeBuyB = panel.WIDTH / 11;
        // A tap made with fewer than 100 coins does nothing.
        if (xyBuyB <= (sizeBuyB * sizeBuyB) && getCoins() >= 100) {
            if (panel.getVibrate()) {
                panel.vibrate(50);
            }
            setCoins(getCoins() - 100);
            bomba.upBombs();
        }
    }

    public void buyFreezers(float x, float y) {
        float xBuyF = panel.WIDTH * 6 / 7 - x;
        float yBuyF = panel.HEIGHT / 4 + bomba.getBombWidth() * 4 / 3 - y;
        float xyBuyF = (xBuyF * xBuyF) + (yBuyF * yBuyF);
        int sizeBuyF = panel.WIDTH / 11;
        // A freezer costs 50 coins, and the circle test is the same as in buyBomb, moved down to
        // the freezer row.
        if (xyBuyF <= (sizeBuyF * sizeBuyF) && getCoins() >= 50) {
            if (panel.getVibrate()) {
                panel.vibrate(50);
            }
            setCoins(getCoins() - 50);
            freezer.upFreezer();
        }
    }

    public void clear() {
        buy = null;
        back = null;
        coin = null;
        paint = null;
        paint2 = null;
        paint3 = null;
        blackPaint = null;
        circlePaint = null;
        // Resetting the counter makes the next updateShop rebuild everything. draw must not run
        // before that, because the paints and bitmaps are now null.
        counter = 0;
        freezer.clear();
        bomba.clear();
    }

}

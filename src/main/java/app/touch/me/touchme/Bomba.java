/*
 * Draws the bomb boost button: a filled circle with a scaled bomb image and a red badge showing
 * the stored bomb count. The count lives in the "values" preferences under "bombs" and is read on
 * every draw, so changes that BoostPanel writes under the same key appear on the next frame.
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

public class Bomba {
    private Context context;
    private int x;
    private int y;
    private int size;
    private Paint paint;
    private Paint paint2;
    private Paint paint3;
    private Bitmap bomba;
    /**
     * Staging value for saveBombs; upBombs fills it from the stored count, so it does not track
     * the live value.
     */
    private int bombs;
    private static final String name = "values";
    private SharedPreferences data;
    private SharedPreferences.Editor editor;


    public Bomba(int x, int y, int size,Context context) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.context = context;
        data = context.getSharedPreferences(name, context.MODE_PRIVATE);
        editor = data.edit();
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color11));
        paint.setAntiAlias(true);
        paint2 = new Paint();
        paint2.setColor(Color.RED);
        paint2.setAntiAlias(true);
        paint3 = new Paint();
        paint3.setColor(Color.WHITE);
        paint3.setTextSize((size*2)/5);
        paint3.setAntiAlias(true);
        // The image side is size*20/11, a little under the diameter; size 110 gives 200 pixels,
        // drawn centred on (x, y).
        bomba =  getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bomba1),(size*20)/11,(size*20)/11);
    }
    public void draw(Canvas canvas) {
        canvas.drawCircle(x, y, size, paint);
        canvas.drawBitmap(bomba, x-bomba.getWidth()/2,  y-bomba.getHeight()/2, null);
        // The badge sits a quarter of the image up and to the right of centre, with radius two
        // fifths of size. The count is centred on it by subtracting half its measured width, with
        // the baseline size/7 below the badge centre.
        canvas.drawCircle(x+(bomba.getWidth()/4), y-bomba.getHeight()/4, (size*2)/5, paint2);
        canvas.drawText(String.valueOf(getBombs()), x+bomba.getWidth()/4-paint3.measureText(String.valueOf(getBombs()))/2, (y-bomba.getHeight()/4+size/7), paint3);
    }
    /**
     * Scales by separate width and height factors; parameters come height first, which the
     * constructor's square request makes immaterial.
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
    public int getBombWidth() {
        return bomba.getWidth();
    }
    public int getSize() {
       return this.size;
    }
    public int getX() {
        return this.x;
    }
    public int getY() {
        return this.y;
    }

    public void saveBombs(){
        editor.putInt("bombs", bombs);
        editor.commit();
    }
    public int getBombs(){
        return data.getInt("bombs", 0);
    }
    public void upBombs(){
        bombs  = getBombs()+1;
        saveBombs();
    }
    public void clear() {
        paint = null;
        paint2 = null;
        paint3 = null;
    }
}

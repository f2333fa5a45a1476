/*
 * Draws a freezer boost button: a filled circle of radius size, a scaled icon, and a red badge
 * with the stored freezer count, kept in the private "values" preferences under "freezers". The
 * count is not cached for display: draw calls getFreezers, which reads preferences on every frame,
 * so an upFreezer increment shows on the next draw. The constructor scales the icon once. clear
 * drops the paints that draw relies on.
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

public class Freezer {
    private int size;
    private Paint paint,paint2,paint3;
    private int x,y,freezers;
    private SharedPreferences data;
    private static final String name="values";
    private SharedPreferences.Editor editor;
    private Bitmap freezer;

    public Freezer(int x,int y, int size,Context context){
        this.x=x;
        this.y=y;
        this.size=size;
        data=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        editor=data.edit();
        paint=new Paint();
        paint.setColor(context.getResources().getColor(R.color.color11));
        paint.setAntiAlias(true);
        paint2=new Paint();
        paint2.setColor(Color.RED);
        paint2.setAntiAlias(true);
        paint3=new Paint();
        paint3.setColor(Color.WHITE);
        paint3.setTextSize((size*2)/5);
        paint3.setAntiAlias(true);
        freezer=BitmapFactory.decodeResource(context.getResources(),R.drawable.freeze);
        // The icon side is 20/11 of the radius, just under the circle's diameter; with size 55 it
        // becomes 100 by 100 pixels.
        freezer=getResizedBitmap(freezer, (size*20)/11,(size*20)/11);
    }

    public void draw(Canvas canvas){
        canvas.drawCircle(x,y,size,paint);
        canvas.drawBitmap(freezer,x-freezer.getWidth()/2,y-freezer.getHeight()/2,null);
        //counter
        canvas.drawCircle(x+freezer.getWidth()/4,y-freezer.getHeight()/4,(size*2)/5,paint2);
        // The badge centre sits a quarter of the icon's width right of and a quarter of its height
        // above the button centre. The count is centred on it by subtracting half its measured
        // width, and its baseline is lowered by size/7.
        canvas.drawText(String.valueOf(getFreezers()),(x+freezer.getWidth()/4)-paint3.measureText(String.valueOf(getFreezers()))/2,(y-freezer.getHeight()/4)+size/7,paint3);
    }

    /**
     * Parameters are height then width; the matrix scales by newWidth/width and newHeight/height,
     * e.g. a 200 by 100 source to 100 by 100 scales 0.5 and 1.0.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    public int getFreezerWidth(){return freezer.getWidth();}
    public int getSize(){return size;}
    public int getX(){return x;}
    public int getY(){return y;}
    public void saveFreezers(){
        // This writes the field, and only upFreezer sets that field, so call this after
        // upFreezer.
        editor.putInt("freezers", freezers);
        editor.commit();
    }

    public int getFreezers(){
        return data.getInt("freezers", 0);
    }

    public void upFreezer(){
        // Builds on the persisted value rather than the field, e.g. a stored 3 becomes 4 and is
        // committed at once.
        freezers=getFreezers()+1;
        saveFreezers();
    }

    public void clear(){
        paint=null;
        paint2=null;
        paint3=null;
    }
}

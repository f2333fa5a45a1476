/*
 * Keeps the bomb and freezer buttons and the stored counts behind them. Spending a boost raises
 * its lifetime counter (bombssuma or freezerssuma, which Achievement reads) and lowers the stored
 * count by one, both in the shared "values" preferences.
 */
package app.touch.me.touchme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Owns the bomb and freezer buttons. bomb and freezer stay null until setupBoosts runs, so draw and
 * the getters must not be used before it.
 */
public class BoostPanel {
    private GamePanel panel;
    private Context   context;
    private Bomba bomb;
    private Freezer freezer;
    private final String name = "values";
    private SharedPreferences data;
    private SharedPreferences.Editor editor;
    private Paint paint;
    /**
     * Snapshot taken at construction and overwritten by the down methods just before saving; the
     * getters read preferences directly instead.
     */
    private int freezers;
    private int bombs;
    public BoostPanel(GamePanel panel ,Context context) {
        data =  context.getSharedPreferences(name,context.MODE_PRIVATE);
        editor = data.edit();
        this.panel =  panel;
        this.context = context;
        bombs = getBombs();
        freezers = getFreezers();
    }
    public void draw(Canvas canvas) {
       bomb.draw(canvas);
       freezer.draw(canvas);
    }
    private void saveBombs(){
        editor.putInt("bombs", bombs);
        editor.commit();
    }
    public int getBombs(){
        return data.getInt("bombs", 0);
    }
    public void downBombs(){
        editor.putInt("bombssuma",data.getInt("bombssuma",0)+1);
        editor.commit();
        // Starts from the stored count rather than the field, so increments written by
        // Bomba.upBombs under the same key are kept.
        bombs  = getBombs()-1;
        saveBombs();
    }
    public Bomba getBomb() {
        return bomb;
    }

    public void saveFreezers(){
        editor.putInt("freezers", freezers);
        editor.commit();
    }
    public void downFreezers(){
        editor.putInt("freezerssuma",data.getInt("freezerssuma",0)+1);
        editor.commit();
        freezers  = getFreezers()-1;
        saveFreezers();
    }
    public int getFreezers(){
       return  data.getInt("freezers", 0);
    }
    public Freezer getFreezer() {
        return freezer;
    }
    public void setupBoosts() {
        // The buttons sit at one fifth and four fifths of the width, nine tenths down, with radius
        // WIDTH/9; on 1080 by 1920 the bomb is at (864, 1728) with radius 120.
        bomb  = new Bomba(panel.WIDTH *4/5,  panel.HEIGHT*9/10, panel.WIDTH/9,context);
        freezer = new Freezer(panel.WIDTH *1/5, panel.HEIGHT * 9/10, panel.WIDTH/9,context);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // Text size is two thirds of the bomb image width; radius 120 gives an image of 218 and a
        // size of 144.
        paint.setTextSize((bomb.getBombWidth()/3)*2);
        paint.setAntiAlias(true);
    }
    public void clearBoosts(){
        paint = null;
        bomb.clear();
        freezer.clear();
    }
}

/*
 * Runs the start screen and the game-over screen of the game, drawn to a canvas sized by
 * GamePanel's WIDTH and HEIGHT. updateFirstView must run before drawFirstView: its first call
 * after construction or clearFirst builds the bubble list, icons and paints that drawing reads,
 * and later calls spawn, move and merge small bubbles. updateLast likewise builds the game-over
 * bitmaps and paints once for drawLastView, which also borrows paint2 from the start screen.
 * clearFirst and clearLast drop these resources and reset counter so the next update rebuilds
 * them. The vibration flag and coin count live in the private SharedPreferences file "values".
 */
package app.touch.me.touchme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class Welcome {
    private String startView1 ="Touch";
    private String startView2 ="to play";
    private static String gameOver="GAME OVER";
    private static String lastView1 ="SCORE";
    private static String lastView2 ="THE BEST";
    private GamePanel gamePanel;
    private Context context;
    private Random random;
    private ArrayList<Bubble> bubbles;
    private Bitmap vibrate;
    private Bitmap bestScoreB,scoreB,buy,coin,server;
    private Paint paintFirst,paint2, paintLast1,paintLast2;
    private SharedPreferences data;
    private SharedPreferences.Editor editor;
    private final static String name = "values";
    /**
     * Base length for radii, icons and text, a third of the shorter screen side; a 1080x1920 panel
     * gives 360.
     */
    private int size;
    /**
     * Number of updates since the last clear; 0 makes the next updateFirstView rebuild everything.
     */
    private int counter;
    public Welcome(GamePanel gamePanel, Context context){
        this.context=context;
        this.gamePanel=gamePanel;
        random=new Random();
        data= context.getSharedPreferences(name, Activity.MODE_PRIVATE);
        editor=data.edit();
        if(gamePanel.WIDTH<gamePanel.HEIGHT)
            size=(gamePanel.WIDTH)/3;
        else size=(gamePanel.HEIGHT)/3;
        counter=0;
    }
    /**
     * Reads bubbles, icons and paints created by updateFirstView, so calling it first throws on
     * the null list.
     */
    public void drawFirstView(Canvas canvas){
        for (int i = 0; i <bubbles.size(); i++) {
            bubbles.get(i).draw(canvas);
            // The two text lines are drawn straight after bubble 0 so they sit over the central
            // bubble, offset a quarter size above and below its centre.
            if(i==0) {
                canvas.drawText(startView1,gamePanel.WIDTH / 2 - paintFirst.measureText(startView1) / 2, gamePanel.HEIGHT / 2 - size / 4, paintFirst);
                canvas.drawText(startView2, gamePanel.WIDTH / 2 - paintFirst.measureText(startView2) / 2, gamePanel.HEIGHT / 2 + size / 4, paintFirst);
            }
            // Each icon is centred on one of the fixed bubbles 1 to 3 placed by updateFirstView.
            canvas.drawBitmap(vibrate,gamePanel.WIDTH/5-vibrate.getWidth()/2,gamePanel.HEIGHT*9/10-vibrate.getHeight()/2,null);
            canvas.drawBitmap(buy,gamePanel.WIDTH*4/5-buy.getWidth()*2/5,gamePanel.HEIGHT*9/10-buy.getHeight()/2,null);
            // The coin total is read from preferences on every draw and right-aligned so it ends
            // where the coin icon begins.
            canvas.drawText(String.valueOf(data.getInt("coins", 0)), gamePanel.WIDTH-paint2.measureText(String.valueOf(data.getInt("coins", 0)))-coin.getWidth(), gamePanel.HEIGHT/24, paint2);
            canvas.drawBitmap(coin,gamePanel.WIDTH-coin.getWidth(),gamePanel.HEIGHT/24-coin.getHeight()*9/10,null);
            canvas.drawBitmap(server,gamePanel.WIDTH/5-server.getWidth()/2,gamePanel.HEIGHT/10-server.getHeight()/2,null);
        }
    }
    /**
     * Sets up on the first call, spawns a bubble every 15th call and moves and merges bubbles
     * every 2nd call.
     */
    public void updateFirstView(){
        if(counter==0){
            bubbles=new ArrayList<>();
            // Indices 0 to 3 are fixed bubbles: the central one with radius size, then three of
            // radius size/3 under the vibrate, shop and people icons; later loops depend on these
            // indices.
            bubbles.add(new Bubble(gamePanel.WIDTH / 2, gamePanel.HEIGHT / 2, size, context));
            bubbles.get(0).setColor(Color.BLUE);
            bubbles.add(new Bubble(gamePanel.WIDTH/5, gamePanel.HEIGHT*9/10, size/3, context));
            bubbles.get(1).setColor(context.getResources().getColor(R.color.color11));
            bubbles.add(new Bubble(gamePanel.WIDTH*4/5, gamePanel.HEIGHT*9/10, size/3, context));
            bubbles.get(2).setColor(context.getResources().getColor(R.color.color11));
            bubbles.add(new Bubble(gamePanel.WIDTH/5, gamePanel.HEIGHT/10, size/3, context));
            bubbles.get(3).setColor(context.getResources().getColor(R.color.color11));
            // The icon shows the stored vibration setting, which defaults to on.
            if(getVibrate())vibrate= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.on),5*size/8,5*size/8);
            else vibrate= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.off),5*size/8,5*size/8);
            buy= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.shop),size/2,size/2);
            coin= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.coin),gamePanel.HEIGHT/24,gamePanel.HEIGHT/24);
            server= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.people),size/2,size/2);
            paintFirst=new Paint();
            paintFirst.setColor(Color.WHITE);
            paintFirst.setTextSize(size/3);
            paintFirst.setAntiAlias(true);
            paint2=new Paint();
            paint2.setColor(Color.WHITE);
            paint2.setTextSize(gamePanel.HEIGHT/24);
            paint2.setAntiAlias(true);
        }
        // spawn a small bubble at a random spot that doesn't overlap an existing one
        if (counter % 15 == 0){
            while (true){
                boolean cont=false;
                // nextFloat times WIDTH-30 plus 25 gives x from 25 up to WIDTH-5, and y runs from
                // 15 up to HEIGHT-15; for WIDTH 1080, x lies in 25 to 1075.
                int x = (int) (random.nextFloat() * (gamePanel.WIDTH - 2 * 15)) + 15 + 10;
                int y = (int) (random.nextFloat() * (gamePanel.HEIGHT - 2 * 15)) + 15;
                for (int j = 0; j < bubbles.size(); j++) {
                    int xvect = x - bubbles.get(j).getX();
                    int yvect = y - bubbles.get(j).getY();
                    // A candidate is rejected when it lies within 10 plus that bubble's size of
                    // its centre, and the loop retries until a point is free.
                    float d = 10 + bubbles.get(j).getSize();
                    if (xvect * xvect + yvect * yvect - d * d <= 0) {
                        cont=true;
                        break;
                    }
                }
                if(!cont){
                    // New bubbles start with size 2.
                    bubbles.add(new Bubble(x, y,2,context));
                    break;
                }
            }
        }
        if(counter%2==0) {
            // Starting at 4 keeps the four fixed bubbles still.
            for (int i = 4; i <bubbles.size(); i++) {
                bubbles.get(i).update();
            }
            for (int i = 0; i <bubbles.size(); i++) {
                // The extra i bound is needed because removals inside the loop can shrink the list
                // below i.
                for (int j = 0; j < bubbles.size() && i < bubbles.size(); j++) {
                    if (i != j) {
                        int xvect=bubbles.get(i).getX()-bubbles.get(j).getX();
                        int yvect=bubbles.get(i).getY()-bubbles.get(j).getY();
                        float l=bubbles.get(i).getSize()+bubbles.get(j).getSize();
                        // Squared distance is compared with the squared sum of sizes; centres 3
                        // and 4 apart (distance 5) with sizes 2 and 3 give 25 minus 25, which
                        // counts as touching.
                        if(xvect*xvect+yvect*yvect-l*l<=0) {
                            // A collision removes only the non-fixed bubbles among the pair; i is
                            // removed by object, as removing j may have shifted it.
                            Bubble bubble=bubbles.get(i);
                            if (j!=0&&j!=1&&j!=2&&j!=3)bubbles.remove(j);
                            if (i!=0&&i!=1&&i!=2&&i!=3)bubbles.remove(bubble);
                        }
                    }
                }
            }
        }
        counter++;
    }
    public int getSize(){
        return size;
    }
    /**
     * Takes height before width and scales with a Matrix, unfiltered; a 100x50 source resized to
     * 60,60 gets scale 0.6 across and 1.2 down.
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
    public boolean getVibrate(){
        return data.getBoolean("vibrate",true);
    }
    /**
     * commit writes the flag synchronously, and the icon is then swapped so the start screen shows
     * the new state.
     */
    public void setVibrate(boolean vib){
        editor.putBoolean("vibrate",vib);
        editor.commit();
        if(vib)vibrate= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.on),5*size/8,5*size/8);
        else vibrate= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.off),5*size/8,5*size/8);
    }

    /**
     * Reads paint2, which only updateFirstView creates, plus the bitmaps from updateLast.
     */
    public void drawLastView(Canvas canvas, int bestScore, int score) {
        canvas.drawText(gameOver, gamePanel.WIDTH / 2 - paintLast1.measureText(gameOver)/2,  gamePanel.HEIGHT / 8, paintLast1);
        canvas.drawText(lastView1, gamePanel.WIDTH / 2 - paintLast2.measureText(lastView1)/2,  gamePanel.HEIGHT / 4, paintLast2);
        canvas.drawBitmap(scoreB,  gamePanel.WIDTH / 2-scoreB.getWidth()/2, gamePanel.HEIGHT * 5 / 14-scoreB.getHeight()/2, null);
        canvas.drawText(String.valueOf(score), gamePanel.WIDTH / 2 - paintLast2.measureText(String.valueOf(score))/2,  gamePanel.HEIGHT * 5 / 14+ gamePanel.HEIGHT / 30, paintLast2);
        canvas.drawBitmap(bestScoreB,  gamePanel.WIDTH / 2-bestScoreB.getWidth()/2, gamePanel.HEIGHT * 6 / 7-bestScoreB.getHeight()/2, null);
        // The reward is score/5 by integer division, so a score of 23 shows 4, with the coin icon
        // drawn just right of this text.
        canvas.drawText("You get : "+ score/5, gamePanel.WIDTH / 2 - paint2.measureText("You get : "+ score/5)/2, gamePanel.HEIGHT / 2, paint2);
        canvas.drawBitmap(coin, gamePanel.WIDTH / 2 + paint2.measureText("You get : "+ score/5)/2, gamePanel.HEIGHT / 2 - coin.getHeight()*9/10, null);
        canvas.drawText(String.valueOf(bestScore), gamePanel.WIDTH / 2 - paintLast2.measureText(String.valueOf(bestScore))/2,   gamePanel.HEIGHT / 7*6+ gamePanel.HEIGHT / 30, paintLast2);
        canvas.drawText(lastView2, gamePanel.WIDTH / 2 - paintLast2.measureText(lastView2)/2,  gamePanel.HEIGHT * 10/16, paintLast2);
    }

    /**
     * Keyed on bestScoreB alone, so the set is built once until clearLast nulls it.
     */
    public void updateLast() {
        if(bestScoreB==null){
            bestScoreB= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.best),2*size,2*size);
            scoreB= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.score),size,size);
            coin= getResizedBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.coin),gamePanel.HEIGHT/24,gamePanel.HEIGHT/24);
            paintLast1=new Paint();
            paintLast1.setColor(Color.WHITE);
            paintLast1.setTextSize(gamePanel.HEIGHT/10);
            paintLast1.setAntiAlias(true);
            paintLast2=new Paint();
            paintLast2.setColor(Color.WHITE);
            paintLast2.setTextSize(gamePanel.HEIGHT/12);
        }
    }

    /**
     * paint2 is kept, so drawLastView can still use it after the start screen is cleared.
     */
    public void clearFirst() {
        bubbles.clear();
        vibrate=null;
        buy=null;
        coin=null;
        counter=0;
        paintFirst=null;
        server=null;
    }

    /**
     * counter is reset here too, so a later updateFirstView rebuilds the start screen.
     */
    public void clearLast() {
        scoreB=null;
        bestScoreB=null;
        coin=null;
        counter=0;
        paintLast1=null;
        paintLast2=null;
    }
}

/*
 * Keeps the current round's points in memory and draws them centred near the top. saveScore adds
 * the round to the running total "scoresuma" and raises "bestScore" in the "values" preferences
 * when it is beaten. GamePanel adds one point per bubble popped or bombed and calls saveScore at
 * game over.
 */
package app.touch.me.touchme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class Score {
	
	private int score;
	private Paint paint;
	private GamePanel gamePanel;
	private SharedPreferences data;
	private static final String name="values";
	private SharedPreferences.Editor editor;
	
	public Score(GamePanel gamePanel,Context context){
		data=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        editor=data.edit();
		score=0;
		this.gamePanel=gamePanel;
		paint=new Paint();
		paint.setColor(Color.WHITE);
		// Reads gamePanel.HEIGHT at construction, so it must already be set. The text size is
		// HEIGHT/14, and draw puts the baseline at HEIGHT/12.
		paint.setTextSize((gamePanel.HEIGHT /14));
		paint.setStyle(Style.FILL);
	}
	
	public void draw(Canvas canvas){
		canvas.drawText(String.valueOf(score), (gamePanel.WIDTH /2)-paint.measureText(String.valueOf(score))/2, gamePanel.HEIGHT /12, paint);
	}
	
	public void update(){
		score++;
	}

	public void saveScore(){
        //and save this result to total stats
        editor.putInt("scoresuma",data.getInt("scoresuma",0)+score);
        editor.commit();
        // Strictly greater, so tying the best leaves it untouched; e.g. a best of 40 and a score
        // of 40 writes nothing.
        if(getBestScore()<score){
            editor.putInt("bestScore",score);
            editor.commit();
        }
    }
	
	public int getBestScore(){
        return data.getInt("bestScore",0);
    }

	public int getScore(){
		return score;
	}
	
	public void resetScore(){
		score=0;//reset points
	}
}

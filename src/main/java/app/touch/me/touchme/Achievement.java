/*
 * Grants one-time coin rewards when stored progress counters cross fixed thresholds, and announces
 * each grant in a dialog. check runs the four checkers in order on a new background thread. Each
 * checker reads a counter and its last-awarded tier from the "values" preferences, then walks
 * eight rising tiers, saving the new tier and the raised coin total before its show method posts a
 * dialog. The show methods hand the view work to a Handler made in the constructor. The bombssuma
 * and freezerssuma counters are raised by BoostPanel in the same preferences file.
 */
package app.touch.me.touchme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Achievement {
    /**
     * Name of the preferences file; Bomba and BoostPanel open the same name, so the counters read
     * here are the ones they update.
     */
    private static final String name = "values";
    private Context context;
    private SharedPreferences data;
    /**
     * One editor reused for every grant; each grant commits at once, so the next
     * data.getInt("coins") in the same pass already sees the raised total.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created with the no-argument constructor, so it posts to the looper of whichever thread
     * constructed this object, and the show methods build their dialogs there.
     */
    private Handler handler;
    private Thread thread;
    private GamePanel panel;
    public Achievement(Context context, GamePanel panel) {
        this.context = context;
        this.panel = panel;
        // getSharedPreferences returns one shared instance per name within the process, so values
        // committed by the other classes are visible to the next getInt here.
        data = context.getSharedPreferences(name, context.MODE_PRIVATE);
        editor = data.edit();
        handler = new Handler();
    }

    /**
     * Returns at once; the checks run one after another on the new thread, so dialogs are queued
     * in bombs, score, suma, freezers order, lower tiers first within each.
     */
    public void check() {
        System.out.println("check,,,starts...");
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkBombs();
                checkScore();
                checkSuma();
                checkFreezers();
            }
        });
        thread.start();
    }
    /**
     * The tier level is read once into bsa before the ladder, so one call can pass several tiers.
     * With bombssuma 60 and level 0, tiers 5, 10 and 50 all fire, coins rise by 100+200+1000 =
     * 1300, the stored level ends at 3, and three dialogs are queued. Once level 8 is stored,
     * nothing more is granted.
     */
    public void checkBombs() {
        // Missing keys read as 0, so with nothing stored no uses are counted and no tier is
        // awarded.
        int bs =  data.getInt("bombssuma", 0);
        int bsa = data.getInt("bombsArchievent", 0);
        if(bs>=5      &&  bsa<1) {
            editor.putInt("bombsArchievent", 1);
            // Each tier credits 20 coins per bomb at its threshold, the same figure showBombs
            // prints as i*20.
            editor.putInt("coins",  (data.getInt("coins", 0) + 100));
            // The tier and coins are written synchronously on the worker thread before the dialog
            // is requested.
            editor.commit();
            showBombs(5);
        }
        if(bs>=10   && bsa<2) {
            editor.putInt("bombsArchievent", 2);
            editor.putInt("coins",  (data.getInt("coins", 0) + 200));
            editor.commit();
            showBombs(10);
        }
        if(bs>=50   && bsa<3) {
            editor.putInt("bombsArchievent", 3);
            editor.putInt("coins",  (data.getInt("coins", 0) + 1000));
            editor.commit();
            showBombs(50);
        }
        if(bs>=100  &&  bsa<4) {
            editor.putInt("bombsArchievent", 4);
            editor.putInt("coins",  (data.getInt("coins", 0) + 2000));
            editor.commit();
            showBombs(100);
        }
        if(bs>=250  &&  bsa<5) {
            editor.putInt("bombsArchievent", 5);
            editor.putInt("coins",  (data.getInt("coins", 0) + 5000));
            editor.commit();
            showBombs(250);
        }
        if(bs>=500  &&  bsa<6) {
            editor.putInt("bombsArchievent", 6);
            editor.putInt("coins",  (data.getInt("coins", 0) + 10000));
            editor.commit();
            showBombs(500);
        }
        if(bs>=750  && bsa<7) {
            editor.putInt("bombsArchievent", 7);
            editor.putInt("coins",  (data.getInt("coins", 0) + 15000));
            editor.commit();
            showBombs(750);
        }
        if(bs>=1000  && bsa<8) {
            editor.putInt("bombsArchievent", 8);
            editor.putInt("coins",  (data.getInt("coins", 0) + 20000));
            editor.commit();
            showBombs(1000);
        }
    }
    /**
     * Receives the tier threshold from the worker thread; all view work is posted to the handler
     * so it runs on the handler's thread rather than the worker.
     */
    public void showBombs(final int i) {
        System.out.println("update bombs,,,starts...");
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view =  LayoutInflater.from(context).inflate(R.layout.dialog,null);
                TextView  digitalView =  view.findViewById(R.id.digitalView);
                TextView reward      =  view.findViewById(R.id.rewardView);
                reward.setTextColor(Color.BLACK);
                // Text sizes scale with GamePanel.metric: the reward label uses metric/14 and the
                // two detail lines use metric/23.
                reward.setTextSize(GamePanel.metric /14);
                digitalView.setTextSize(GamePanel.metric /23);
                digitalView.setTextColor(Color.BLACK);
                digitalView.setText("You used"+" "+ i +" "+"bombs");
                TextView moneyView    =  view.findViewById(R.id.moneyView);
                moneyView.setTextSize(GamePanel.metric /23);
                moneyView.setTextColor(Color.BLACK);
                // Recomputes the shown coins from the threshold; i = 50 gives 1000, matching what
                // checkBombs credited for that tier.
                moneyView.setText("You got"+" "+ i*20 +" "+"coins");
                ImageView image =view.findViewById(R.id.dialogImage);
                image.setImageResource(R.drawable.rewardbombs);
                // Not cancelable, with a neutral GET button and no listener, so the dialog closes
                // only through that button; the coins were already credited before it appears.
                new AlertDialog.Builder(context).
                        setView(view).
                        setNeutralButton("GET",null).
                        setCancelable(false).
                        show();
            }
        });

    }
    /**
     * Same ladder as checkBombs over bestScore, with each reward equal to its threshold. A best
     * score of 1200 at level 2 grants tiers 500 and 1000, adds 1500 coins and stores level 4.
     */
    public void checkScore() {
        int bs =  data.getInt("bestScore", 0);
        int bsa = data.getInt("bestScoreArchievent", 0);
        if(bs>=100  && bsa<1) {
            editor.putInt("bestScoreArchievent", 1);
            editor.putInt("coins",  (data.getInt("coins", 0) + 100));
            editor.commit();
            showScore(100);
        }
        if(bs>=250  && bsa<2) {
            editor.putInt("bestScoreArchievent", 2);
            editor.putInt("coins",  (data.getInt("coins", 0) + 250));
            editor.commit();
            showScore(250);
        }
        if(bs>=500  && bsa<3) {
            editor.putInt("bestScoreArchievent", 3);
            editor.putInt("coins",  (data.getInt("coins", 0) + 500));
            editor.commit();
            showScore(500);
        }
        if(bs>=1000  && bsa<4) {
            editor.putInt("bestScoreArchievent", 4);
            editor.putInt("coins",  (data.getInt("coins", 0) + 1000));
            editor.commit();
            showScore(1000);
        }
        if(bs>=2500  &&  bsa<5) {
            editor.putInt("bestScoreArchievent", 5);
            editor.putInt("coins",  (data.getInt("coins", 0) + 2500));
            editor.commit();
            showScore(2500);
        }
        if(bs>=5000  &&  bsa<6) {
            editor.putInt("bestScoreArchievent", 6);
            editor.putInt("coins",  (data.getInt("coins", 0) + 5000));
            editor.commit();
            showScore(5000);
        }
        if(bs>=7500  &&  bsa<7) {
            editor.putInt("bestScoreArchievent", 7);
            editor.putInt("coins",  (data.getInt("coins", 0) + 7500));
            editor.commit();
            showScore(7500);
        }
        if(bs>=10000  &&  bsa<8) {
            editor.putInt("bestScoreArchievent", 8);
            editor.putInt("coins",  (data.getInt("coins", 0) + 10000));
            editor.commit();
            showScore(10000);
        }
    }
    /**
     * Same layout as showBombs; the coins line prints i itself because the score reward equals the
     * threshold.
     */
    public void showScore(final int i) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view =  LayoutInflater.from(context).inflate(R.layout.dialog,null);
                TextView  digitalView =  view.findViewById(R.id.digitalView);
                TextView reward      =  view.findViewById(R.id.rewardView);
                reward.setTextColor(Color.BLACK);
                reward.setTextSize(GamePanel.metric /14);
                digitalView.setTextSize(GamePanel.metric /23);
                digitalView.setTextColor(Color.BLACK);
                digitalView.setText("You got"+" "+ i +" "+"best score");
                TextView moneyView    =  view.findViewById(R.id.moneyView);
                moneyView.setTextSize(GamePanel.metric /23);
                moneyView.setTextColor(Color.BLACK);
                moneyView.setText("You got"+" "+ i +" "+"coins");
                ImageView image =view.findViewById(R.id.dialogImage);
                image.setImageResource(R.drawable.rewardbubbles);
                new AlertDialog.Builder(context).
                        setView(view).
                        setCancelable(false).
                        setNeutralButton("GET",null).
                        show();
            }
        });
    }
    /**
     * Ladder over scoresuma with rewards of threshold/50; crossing 50000 from level 3 adds 1000
     * coins and stores level 4.
     */
    public void checkSuma() {
        int bs =  data.getInt("scoresuma", 0);
        int bsa = data.getInt("sumaArchievent", 0);
        if(bs>=2500  && bsa<1) {
            editor.putInt("sumaArchievent", 1);
            editor.putInt("coins",  (data.getInt("coins", 0) + 50));
            editor.commit();
            showSuma(2500);
        }
        if(bs>=5000  &&  bsa<2) {
            editor.putInt("sumaArchievent", 2);
            editor.putInt("coins",  (data.getInt("coins", 0) + 100));
            editor.commit();
            showSuma(5000);
        }
        if(bs>=10000  &&  bsa<3) {
            editor.putInt("sumaArchievent", 3);
            editor.putInt("coins",  (data.getInt("coins", 0) + 200));
            editor.commit();
            showSuma(10000);
        }
        if(bs>=50000  &&  bsa<4) {
            editor.putInt("sumaArchievent", 4);
            editor.putInt("coins",  (data.getInt("coins", 0) + 1000));
            editor.commit();
            showSuma(50000);
        }
        if(bs>=100000  &&  bsa<5) {
            editor.putInt("sumaArchievent", 5);
            editor.putInt("coins",  (data.getInt("coins", 0) + 2000));
            editor.commit();
            showSuma(100000);
        }
        if(bs>=250000  &&  bsa<6) {
            editor.putInt("sumaArchievent", 6);
            editor.putInt("coins",  (data.getInt("coins", 0) + 5000));
            editor.commit();
            showSuma(250000);
        }
        if(bs>=500000  && bsa<7) {
            editor.putInt("sumaArchievent", 7);
            editor.putInt("coins",  (data.getInt("coins", 0) + 10000));
            editor.commit();
            showSuma(500000);
        }
        if(bs>=1000000  && bsa<8) {
            editor.putInt("sumaArchievent", 8);
            editor.putInt("coins",  (data.getInt("coins", 0) + 20000));
            editor.commit();
            showSuma(1000000);
        }

    }
    public void showSuma(final int i) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view =  LayoutInflater.from(context).inflate(R.layout.dialog,null);
                TextView  digitalView =  view.findViewById(R.id.digitalView);
                TextView   reward      =  view.findViewById(R.id.rewardView);
                reward.setTextColor(Color.BLACK);
                reward.setTextSize(GamePanel.metric /14);
                digitalView.setTextSize(GamePanel.metric /23);
                digitalView.setTextColor(Color.BLACK);
                digitalView.setText("You clicked"+" "+ i +"x");
                TextView moneyView    =  view.findViewById(R.id.moneyView);
                moneyView.setTextSize(GamePanel.metric /23);
                moneyView.setTextColor(Color.BLACK);
                // i/50 divides exactly for every threshold checkSuma passes, e.g. 2500/50 = 50 and
                // 1000000/50 = 20000, so the printed amount equals the credit.
                moneyView.setText("You got"+" "+ i/50 +" "+"coins");
                ImageView image =view.findViewById(R.id.dialogImage);
                image.setImageResource(R.drawable.rewardsuma);
                new AlertDialog.Builder(context).
                        setView(view).
                        setCancelable(false).
                        setNeutralButton("GET",null).
                        show();
            }
        });
    }
    /**
     * Ladder over freezerssuma, which BoostPanel.downFreezers raises; each reward is ten coins per
     * freezer at the threshold, so reaching 250 from level 4 adds 2500 coins.
     */
    public void checkFreezers() {
        int bs =  data.getInt("freezerssuma", 0);
        int bsa = data.getInt("freezersArchievent", 0);
        if(bs>=5      &&  bsa<1) {
            editor.putInt("freezersArchievent", 1);
            editor.putInt("coins",  (data.getInt("coins", 0) + 50));
            editor.commit();
            showFreezers(5);

        }
        if(bs>=10   && bsa<2) {
            editor.putInt("freezersArchievent", 2);
            editor.putInt("coins",  (data.getInt("coins", 0) + 100));
            editor.commit();
            showFreezers(10);
        }
        if(bs>=50   && bsa<3) {
            editor.putInt("freezersArchievent", 3);
            editor.putInt("coins",  (data.getInt("coins", 0) + 500));
            editor.commit();
            showFreezers(50);
        }
        if(bs>=100   && bsa<4) {
            editor.putInt("freezersArchievent", 4);
            editor.putInt("coins",  (data.getInt("coins", 0) + 1000));
            editor.commit();
            showFreezers(100);
        }
        if(bs>=250   && bsa<5) {
            editor.putInt("freezersArchievent", 5);
            editor.putInt("coins",  (data.getInt("coins", 0) + 2500));
            editor.commit();
            showFreezers(250);
        }
        if(bs>=500   && bsa<6) {
            editor.putInt("freezersArchievent", 6);
            editor.putInt("coins",  (data.getInt("coins", 0) + 5000));
            editor.commit();
            showFreezers(500);
        }
        if(bs>=750   && bsa<7) {
            editor.putInt("freezersArchievent", 7);
            editor.putInt("coins",  (data.getInt("coins", 0) + 7500));
            editor.commit();
            showFreezers(750);
        }
        if(bs>=1000   && bsa<8) {
            editor.putInt("freezersArchievent", 8);
            editor.putInt("coins",  (data.getInt("coins", 0) + 10000));
            editor.commit();
            showFreezers(1000);
        }
    }
    public void showFreezers(final int i) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View view =  LayoutInflater.from(context).inflate(R.layout.dialog,null);
                TextView  digitalView =  view.findViewById(R.id.digitalView);
                TextView   reward      =  view.findViewById(R.id.rewardView);
                reward.setTextColor(Color.BLACK);
                reward.setTextSize(GamePanel.metric /14);
                digitalView.setTextSize(GamePanel.metric /23);
                digitalView.setTextColor(Color.BLACK);
                digitalView.setText("You used"+" "+ i +" "+"freezers");
                TextView moneyView    =  view.findViewById(R.id.moneyView);
                moneyView.setTextSize(GamePanel.metric /23);
                moneyView.setTextColor(Color.BLACK);
                // i*10 reproduces the credit from checkFreezers; 750 gives 7500.
                moneyView.setText("You got"+" "+i*10+" "+"coins");
                ImageView image =view.findViewById(R.id.dialogImage);
                image.setImageResource(R.drawable.rewardfreezers);
                new AlertDialog.Builder(context).
                        setView(view).
                        setNeutralButton("GET",null).
                        setCancelable(false).
                        show();
            }
        });
    }
    /**
     * Reports whether the latest worker started by check is still alive; thread is assigned only
     * in check, so check must have been called first.
     */
    public boolean isRunning(){
        return  thread.isAlive();
    }
}

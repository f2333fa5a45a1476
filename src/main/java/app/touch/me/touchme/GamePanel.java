/*
 * Runs the game on one surface, with the current screen held in frame (1 welcome, 2 playing, 3
 * game over, 4 shop). Once the surface exists it builds the screens, bubbles, score and boosts,
 * then starts MainThread with this panel. update and draw run the Runnables stored in updateThread
 * and drawThread through Thread.run, so those threads are never started and the work runs on
 * whichever thread calls them. Touches switch frames, pop bubbles and fire boosts, and they share
 * the bubbles list with update and draw under the list's own lock. Coins, best score, boost counts
 * and the vibrate flag live in the private "values" preferences, also used by Freezer and Score.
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
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {
	
	private MainThread thread;
	private Thread updateThread,drawThread;
	private Paint paint1,paint2;
	/**
	 * counter counts playing ticks for movement, spawning and speed-up. counter2 times both the
	 * game-over tap lock and the resume countdown. speed is the spawn interval in ticks, and limit
	 * is the lowest it may fall to.
	 */
	private int counter,frame,limit,speed,counter2;
	/**
	 * Smaller screen side, set in surfaceCreated. It is read here as GamePanel.metric for spawn
	 * spacing and tap slack.
	 */
	public static int metric;
    private ArrayList<Bubble> bubbles;
	public int WIDTH,HEIGHT;
	private Score score;
	private Context context;
	private SharedPreferences data,bombsData,freezersData,coinsData,scoresData;
	private SharedPreferences.Editor editor;
	/**
	 * stopped pauses update logic; resume starts the 3-2-1 countdown; freeze halts bubble movement
	 * and spawning; clickable gates all touches; vibrat caches the stored vibrate setting.
	 */
	private boolean stopped,resume,freeze,clickable,vibrat;
	private Welcome welcome;
    private Vibrator vibrator;
    private Random random;
    private Bitmap pause;
    private Shop shop;
    private Canvas canvas;
    private ServerCommunication communication;
    private BoostPanel boosts;
    /**
     * Negative while a freeze is active; each unpaused update adds one, and the freeze ends once
     * it passes zero.
     */
    private int freezeTime;
    private Achievement achievement;
    private static final String name="values";
	
	public GamePanel(Context context) {
		super(context);

        //init server communication
        communication=new ServerCommunication(context);

		getHolder().addCallback(this);
		setFocusable(true);
        this.context=context;
        random=new Random();
        vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        //init achievement checker
        achievement=new Achievement(context,this);
        //get data if it is upgrade
        data=context.getSharedPreferences(name,Context.MODE_PRIVATE);
        editor=data.edit();
        // A missing bestScore marks data still in the older separate preference files, which are
        // copied into "values". bestScore is always written here (0 if absent), so this block does
        // not run again.
        if(data.getInt("bestScore",-1)==-1) {
            bombsData = context.getSharedPreferences("bombs", Context.MODE_PRIVATE);
            freezersData = context.getSharedPreferences("freezers", Context.MODE_PRIVATE);
            coinsData = context.getSharedPreferences("coins", Context.MODE_PRIVATE);
            scoresData = context.getSharedPreferences("scores", Context.MODE_PRIVATE);
            editor.putInt("bombs", bombsData.getInt("bombs", 0));
            editor.putInt("freezers", freezersData.getInt("freezers", 0));
            editor.putInt("coins", coinsData.getInt("coins", 0));
            editor.putInt("bestScore", scoresData.getInt("bestScore", 0));
            editor.commit();
        }
        //load vibration setting
        vibrat=getVibrate();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        //init first game parameters
        stopped=false;
        // Start on the welcome screen, spawning every 32 ticks with a floor of 11, the same values
        // newGame restores.
        frame=1;
        counter=0;
        counter2=0;
        freezeTime=0;
        speed=32;
        clickable=true;
        limit = 11;
        //setup panel and set render
        WIDTH =getWidth();
        HEIGHT =getHeight();
        paint1=new Paint();
        paint1.setTextSize((HEIGHT /9));
        paint1.setColor(Color.WHITE);
        paint1.setAntiAlias(true);
        //game logic, run on each update() call
        updateThread=new Thread(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    // Ticks whenever not paused, in any frame. From -70, set by a freezer tap,
                    // freeze clears on the 71st update, when freezeTime reaches 1.
                    if (freeze) {
                        freezeTime++;
                        if (freezeTime > 0) {
                            freezeTime = 0;
                            freeze = false;
                        }
                    }
                    //run only if frame is onGame (2); taps change the same list, so it is locked
                    if(frame==2 && !freeze) synchronized (bubbles) {
                        counter++;
                        // Bubbles move and collide only on even ticks, so at half the tick rate.
                        if (counter % 2 == 0) {
                            //update all circles
                            for (int i = 0; i < bubbles.size(); i++) {
                                bubbles.get(i).update();
                            }//check collisions
                            onBubbleCollision:
                            for (int i = 0; i < bubbles.size(); i++) {
                                for (int j = 0; j < bubbles.size(); j++) {
                                    if (i == j) continue;
                                    /**
                                     * En = _{a-b}^2 -(Ra + Rb)^2 <=0 -> collision
                                     */
                                    int xvect = bubbles.get(i).getX() - bubbles.get(j).getX();
                                    int yvect = bubbles.get(i).getY() - bubbles.get(j).getY();
                                    float size = bubbles.get(i).getSize() + bubbles.get(j).getSize();
                                    if ((xvect * xvect + yvect * yvect) - (size * size) > 0) continue;

                                    //on game over area
                                    //-------------------------
                                    score.saveScore();
                                    welcome.updateLast();
                                    int now = data.getInt("coins", 0);
                                    //one coin per five points
                                    editor.putInt("coins", (score.getScore()/5 +now));
                                    editor.commit();
                                    // clear powerups!
                                    boosts.clearBoosts();
                                    //check for rewards
                                    achievement.check();
                                    frame = 3;
                                    break onBubbleCollision;
                                    //-------------------------
                                }
                            }
                        }
                        //spawn new bubble away from the others
                        if (counter % speed == 0) {
                                while (true) {
                                    int xvect;
                                    int yvect;
                                    // x falls in [25, WIDTH-25), and y keeps two bomb widths clear
                                    // at the top and bottom. A point is redrawn until it lies more
                                    // than each existing bubble's radius plus metric/8 from that
                                    // bubble's centre.
                                    int x = (int) (random.nextFloat() * (WIDTH - 50)) + 25;
                                    int y = (int) (random.nextFloat() * (HEIGHT - boosts.getBomb().getBombWidth() * 4)) + boosts.getBomb().getBombWidth() * 2;
                                    boolean retry = false;
                                    for (int i = 0; i < bubbles.size(); i++) {
                                        xvect = x - bubbles.get(i).getX();
                                        yvect = y - bubbles.get(i).getY();
                                        float size = bubbles.get(i).getSize() + GamePanel.metric / 8;
                                        size = size * size;
                                        if ((xvect * xvect + yvect * yvect) - (size) <= 0) {
                                            retry = true;
                                            break;
                                        }
                                    }
                                    if (!retry) {
                                        bubbles.add(new Bubble(x, y, 2.0F, context));
                                        break;
                                    }
                                }
                        }
                    }
                    // After three spawn intervals the interval shrinks by one tick, down to limit;
                    // e.g. counter 96 at speed 32 gives speed 31 and counter 0.
                    if(counter>=speed*3 && speed>limit){
                        speed--;
                        counter=0;
                    }
                    // The floor only drops as the score rises: 250 points gives 8, and 400 or more
                    // gives 6. newGame restores 11.
                    if (score.getScore()>=400){
                        limit=6;
                    }else if (score.getScore()>=300){
                        limit=7;
                    }else if (score.getScore()>=200){
                        limit=8;
                    }else if (score.getScore()>=100){
                        limit=9;
                    }
                }
                // Taps are ignored on the game-over screen for the first 45 updates since counter2
                // last reset.
                if(frame==3){
                    welcome.updateLast();
                    counter2++;
                    if(counter2<=45){
                        clickable=false;
                    }else{
                        clickable=true;
                    }
                }
                if(frame==1){
                    welcome.updateFirstView();
                }
                if(frame==4){
                    shop.updateShop();
                }
            }
        });
        //drawing, run on each draw() call
        drawThread=new Thread(new Runnable() {
            @Override
            public void run() {
                if(frame==2) {
                    // update() and the taps in onTouchEvent lock this same list.
                    synchronized (bubbles) {
                        for (int i = 0; i < bubbles.size(); i++) {
                            bubbles.get(i).draw(canvas);
                        }
                    }
                    boosts.getBomb().draw(canvas);
                    score.draw(canvas);
                    boosts.draw(canvas);
                    // The pause icon sits 10 px in from the top-right corner, matching the hit box
                    // in onTouchEvent.
                    canvas.drawBitmap(pause,WIDTH-pause.getWidth()-10,10,null);
                    //draw pause on panel
                    if(stopped){
                        if(!resume) {
                            canvas.drawText("Pause", WIDTH / 2 - paint1.measureText("Pause") / 2, (HEIGHT / 2) - (paint1.getTextSize() / 2), paint1);
                            canvas.drawText("Touch to resume", WIDTH / 2 - paint2.measureText("Touch to resume") / 2, (HEIGHT / 2) + (paint2.getTextSize() / 2), paint2);
                        }else {
                            // Each digit shows for 22 draws: counter2 0 to 21 shows 3, 22 to 43
                            // shows 2, and 44 to 65 shows 1. At 66 play resumes and counter2
                            // returns to 0, so the countdown advances per draw, not per update.
                            int c = counter2 / 22;
                            counter2++;
                            if (c < 3) {
                                canvas.drawText(String.valueOf(3 - c), WIDTH / 2 - paint1.measureText(String.valueOf(3 - (counter2 / 22))) / 2, (HEIGHT / 2) - (paint1.getTextSize() / 2), paint1);
                            } else {
                                stopped = false;
                                resume = false;
                                counter2 = 0;
                            }
                        }
                    }
                }else
                //after game lost
                if(frame==3){
                    welcome.drawLastView(canvas,score.getBestScore(),score.getScore());
                }else
                //draw Welcome screen
                if(frame==1){
                    welcome.drawFirstView(canvas);
                }else
                if(frame==4){
                    shop.draw(canvas);
                }
            }
        });
        //init paints
        paint2=new Paint();
        paint2.setTextSize((HEIGHT /15));
        paint2.setColor(Color.WHITE);
        paint2.setAntiAlias(true);

        //metric is the smaller screen side
        if(WIDTH <HEIGHT){
            metric= WIDTH;
        }else{
            metric= HEIGHT;
        }
        //make all classes
        welcome =new Welcome(this,context);
        shop=new Shop(context,this);
		// WIDTH and HEIGHT are already set, which Score reads for its text size and position.
		score=new Score(this,context);
        bubbles = new ArrayList<>();
        boosts=new BoostPanel(this,context);
        pause=BitmapFactory.decodeResource(context.getResources(),R.drawable.pause);
        pause=getResizedBitmap(pause,metric/6,metric/6);
		//start game loop
		thread=new MainThread(getHolder(),this);
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//Game is Ended
		try{
            for(int i=0;i< bubbles.size();i++) {
                bubbles.remove(i);
            }
			// Stops the game loop and waits for it to end before the surface goes. Any exception
			// here, including an interrupted join, is ignored.
			thread.setRunning(false);
			thread.join();
		}catch (Exception ex){}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only the initial press is handled, and nothing at all while clickable is false.
    	if(clickable)
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            int x=(int)event.getX();
            int y=(int)event.getY();
            System.out.println(""+x+" "+y);
            //if on Game
            if(frame==2) {
                //pause screen
                if(stopped){
                        if (vibrat) vibrate(50);
                        resume=true;
                }else {
                    // A tap inside the pause icon's box pauses the game. The same tap is still
                    // tested against the bomb, the freezer and the bubbles below.
                    if (x > WIDTH - pause.getWidth() - 10 && x < WIDTH - 10 && y < pause.getHeight() + 10 && y > 10) {
                        if (vibrat) vibrate(50);
                        stopped = true;
                    }

                    //on Bomb COLLISION
                    int xBomb=x-boosts.getBomb().getX();
                    int yBomb=y-boosts.getBomb().getY();
                    int distBomb=((xBomb*xBomb)+(yBomb*yBomb));
                    int sizeBomb=boosts.getBomb().getSize();
                    sizeBomb*=sizeBomb;
                    // Hits are tested on squared distances. A bomb clears every bubble and scores
                    // one point each, so 5 bubbles on screen give 5 points.
                    if(distBomb<=sizeBomb && boosts.getBombs()>0){
                        //if has bombs can use
                        boosts.downBombs();
                        if(vibrat)vibrator.vibrate(100);
                        synchronized (bubbles) {
                            for(int i=0;i<bubbles.size();i++){
                                score.update();
                            }
                            bubbles.clear();
                        }
                    }

                    //freezer collision
                    int xFreeze=x-boosts.getFreezer().getX();
                    int yFreeze=y-boosts.getFreezer().getY();
                    int distFreeze=((xFreeze*xFreeze)+(yFreeze*yFreeze));
                    int sizeFreeze=boosts.getFreezer().getSize();
                    sizeFreeze*=sizeFreeze;
                    if(distFreeze<=sizeFreeze && boosts.getFreezers()>0){
                        if(vibrat)vibrator.vibrate(100);
                        boosts.downFreezers();
                        // Subtracts rather than sets, so a second freezer used during a freeze
                        // adds another 70 updates.
                        freezeTime-=70;
                        freeze=true;
                    }

                    //Bubble collisions
                    synchronized (bubbles) {
                        for (int i = 0; i < bubbles.size(); i++) {
                            int xvect=x-bubbles.get(i).getX();
                            int yvect=y-bubbles.get(i).getY();
                            /**
                             * En = _{a-b}^2 -(Ra + Rb)^2 <=0 -> collision kill bubble
                             */
                            int dist=((xvect*xvect)+(yvect*yvect));
                            // The hit radius is the bubble's own plus metric/80 of slack; with
                            // metric 800 that adds 10 px.
                            float size=bubbles.get(i).getSize()+GamePanel.metric/80;
                            size=size*size;
                            if(dist<=size){
                                //if points on bubble area
                                bubbles.remove(i);
                                if(vibrat)vibrator.vibrate(50);
                                score.update();
                            }
                        }
                    }
                }
            }else
            //if in first view
            if(frame==1){
                // Welcome buttons are circles. Play is at the centre with radius
                // welcome.getSize(); vibrate, score and shop sit at (W/5, 9H/10), (W/5, H/10) and
                // (4W/5, 9H/10) with a third of that radius. Each check runs separately.
                int xpos=WIDTH /2-x;
                int ypos=HEIGHT /2-y;
                int dist=(xpos*xpos)+(ypos*ypos);
                int size=welcome.getSize();
                //check if the Play bttn was touched
                if(dist<=size*size){
                    if(vibrat)vibrator.vibrate(50);
                    stopped=false;
                    welcome.clearFirst();
                    boosts.setupBoosts();
                    frame=2;
                }
                //check if the vibrate bttn was touched
                int xVib=(WIDTH /5)-x;
                int yVib=((HEIGHT *9)/10)-y;
                int xyVib=(xVib*xVib)+(yVib*yVib);
                int sizeVib=welcome.getSize()/3;
                if(xyVib<=sizeVib*sizeVib){
                    // Buzzes only when turning vibration on, then flips both the Welcome display
                    // and the stored setting.
                    if(!vibrat) vibrator.vibrate(50);
                    welcome.setVibrate(!vibrat);
                    setVibrate(!vibrat);
                }
                //check if score bttn was touched
                int xScore=(WIDTH /5)-x;
                int yScore=(HEIGHT /10)-y;
                int xyScore=(xScore*xScore)+(yScore*yScore);
                int sizeScore=welcome.getSize()/3;
                if(xyScore<=sizeScore*sizeScore){
                    if(vibrat) vibrator.vibrate(50);
                    communication.synch();
                }
                //check if Shop bttn was touched
                int xShop=((WIDTH *4)/5)-x;
                int yShop=((HEIGHT *9)/10)-y;
                int xyShop=(xShop*xShop)+(yShop*yShop);
                int sizeShop=welcome.getSize()/3;
                if(xyShop<=sizeShop*sizeShop){
                    if(getVibrate())vibrator.vibrate(50);
                    frame=4;
                }

            }else
            //if in last view
            if(frame==3){
                    // Any tap on the game-over screen resets through newGame, which returns to the
                    // welcome frame.
                    if(getVibrate())vibrator.vibrate(50);
                    welcome.clearLast();
                    newGame();
            }
            // This is not part of the else chain above, so a tap that just opened the shop from
            // the welcome screen also reaches onTouchShop with the same coordinates.
            if(frame==4){
                shop.onTouchShop(x,y);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
	 * Logic Game
	 */
    protected void update() {
       // Thread.run on an unstarted thread only calls its Runnable, so game logic runs on the
       // caller's thread.
       updateThread.run();
    }

	@Override
    public void draw(Canvas canvas) {
		super.draw(canvas);
        // Stored for drawThread's Runnable, which takes no parameter and draws into whatever
        // canvas was passed here.
        this.canvas=canvas;
        drawThread.run();
	}
    /**
     * New Game and values Initialization
     */
    public void newGame(){
        // Only round state returns to its start values; boosts, bitmaps and stored data stay as
        // they are.
        frame=1;
        bubbles.clear();
        freezeTime=0;
        counter=0;
        counter2=0;
        score.resetScore();
        limit=11;
        speed=32;
    }

    public boolean getVibrate(){
        // Defaults to on when never set.
        return data.getBoolean("vibrate",true);
    }

    /**
     * Расшрение bitmap
     * @param newWidth     Ширина, на которую нужно расширить
     * @param newHeight    Длина, на которую нужно расширить
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Target over source gives each scale factor; a 300 px square icon sized to 100 px scales
        // by 1/3 each way.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation    
        Matrix matrix = new Matrix();
        // resize the bit map    
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap    
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                                                   matrix, false);
        return resizedBitmap;
    }

    public void vibrate(long milis){
        vibrator.vibrate(milis);
    }

    public void setFrame(int f){
        frame=f;
    }

    public boolean getStopped(){
        return stopped;
    }

    public void setStopped(boolean bol){
        stopped=bol;
    }

    public void setVibrate(boolean vib){
        // commit writes synchronously before the cached flag changes.
        editor.putBoolean("vibrate",vib);
        editor.commit();
        vibrat=vib;
    }
}

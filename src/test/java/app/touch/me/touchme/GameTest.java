/*
 * Robolectric tests that drive the whole game through App: each test launches it, taps the panel
 * at fractions of its size, then checks the panel's private fields, the texts and drawables a
 * frame draws, the "values" preferences and the dialogs shown. The game loop keeps ticking on its
 * own thread meanwhile. Checks on state the loop changes therefore go through waitFor, and steps
 * that must not interleave with a tick hold the surface holder's lock, as App.tap does. The tests
 * expect frame 1 for the welcome screen, 2 for play, 3 for game over and 4 for the shop.
 */
package app.touch.me.touchme;

import static app.touch.me.touchme.App.field;
import static app.touch.me.touchme.App.texts;
import static app.touch.me.touchme.App.values;
import static app.touch.me.touchme.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private App app;

    @After
    public void stop() {
        // A test whose App constructor threw leaves this null, so there is nothing to stop;
        // otherwise App.stop sends surfaceDestroyed to the panel's callbacks before the next test
        // builds its own app.
        if (app != null) app.stop();
    }

    /**
     * Writes into any named preferences file, so the old per-item files can be filled before the
     * first launch.
     */
    private void store(String file, String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit().putInt(key, value).commit();
    }

    /**
     * Reads an int from "values"; a missing key reads as 0, so these checks can't tell zero from
     * absent.
     */
    private int value(String key) {
        return values().getInt(key, 0);
    }

    /**
     * Reads the round's score from the panel's private Score object by reflection.
     */
    private int score() {
        return ((Score) field(app.panel, "score")).getScore();
    }

    /**
     * Waits until play has spawned a bubble, then taps the first bubble at its own x and y so the
     * tap lands on it.
     */
    private void tapBubble() {
        waitFor(() -> !app.bubbles().isEmpty());
        Bubble bubble = app.bubbles().get(0);
        app.tap(bubble.getX(), bubble.getY());
    }

    @Test
    public void launchShowsTheWelcomeScreenDrawnByTheGameLoop() {
        // The loop must have put more than five bubbles on the welcome screen and still be alive;
        // a frame drawn here must open with the welcome texts and a 0, and must use each of the
        // four icon drawables.
        app = new App();
        Welcome welcome = field(app.panel, "welcome");
        waitFor(() -> ((List<?>) field(welcome, "bubbles")).size() > 5);
        assertTrue(((Thread) field(app.panel, "thread")).isAlive());
        Canvas frame = app.draw();
        assertTrue(texts(frame).startsWith("Touch\nto play\n0\n"));
        String drawn = shadowOf(frame).getDescription();
        // The trailing space makes each match a whole drawable name, not the prefix of a longer
        // one.
        for (String icon : new String[] {"on", "shop", "people", "coin"}) {
            assertTrue(icon, drawn.contains("drawable/" + icon + " "));
        }
    }

    @Test
    public void welcomeBubblesThatTouchGoTogetherAfterEarlierRemovals() {
        app = new App();
        // Two updates run before the list is trimmed; afterwards one more update must remove only
        // the touching bubbles added below.
        Welcome welcome = new Welcome(app.panel, app.activity);
        welcome.updateFirstView();
        welcome.updateFirstView();
        List<Bubble> bubbles = field(welcome, "bubbles");
        // Keeps indexes 0 to 3; clearing the subList removes the rest from the backing list in
        // place.
        bubbles.subList(4, bubbles.size()).clear();
        // clear of the four fixed bubbles: two touching pairs, then one apart
        int[][] spots = {{240, 40}, {250, 40}, {240, 80}, {250, 80}, {290, 130}};
        for (int[] spot : spots) {
            bubbles.add(new Bubble(spot[0], spot[1], 5, app.activity));
        }
        // Index 8 is the fifth added bubble, after the four kept and the four paired ones. Ending
        // with five bubbles and this one moved to index 4 shows all four paired bubbles went
        // together and the rest kept their order.
        Bubble apart = bubbles.get(8);
        welcome.updateFirstView();
        assertEquals(5, bubbles.size());
        assertEquals(apart, bubbles.get(4));
    }

    @Test
    public void oldCountsAreCopiedOnTheFirstLaunchOnly() {
        // Four counts sit in the old per-item files before the first launch and must show up in
        // "values".
        store("bombs", "bombs", 3);
        store("freezers", "freezers", 2);
        store("coins", "coins", 70);
        store("scores", "bestScore", 9);
        app = new App();
        assertEquals(3, value("bombs"));
        assertEquals(2, value("freezers"));
        assertEquals(70, value("coins"));
        assertEquals(9, value("bestScore"));
        // Ends the first loop before a second App starts in the same Robolectric application.
        app.stop();
        // The old coin file now holds 500 and "values" holds 20, so a copy on this second launch
        // would overwrite the 20.
        store("coins", "coins", 500);
        values().edit().putInt("coins", 20).commit();
        app = new App();
        assertEquals(20, value("coins"));
    }

    @Test
    public void aRoundScoresTapsAndSavesOnCollision() {
        app = new App();
        app.play();
        // Each tap on a bubble raises the score by one.
        for (int taps = 1; taps <= 5; taps++) {
            tapBubble();
            assertEquals(taps, score());
        }
        // With no more taps, the test waits for a bubble to end the round; a 5-point round must
        // leave a best of 5, a "scoresuma" total of 5 and one coin.
        waitFor(() -> app.frame() == 3);
        assertTrue((int) field(app.panel, "speed") < 32);
        assertEquals(5, value("bestScore"));
        assertEquals(5, value("scoresuma"));
        assertEquals(1, value("coins"));
    }

    @Test
    public void pauseStopsPlayAndATapCountsDownToResume() {
        app = new App();
        app.play();
        waitFor(() -> !app.bubbles().isEmpty());
        int side = ((Bitmap) field(app.panel, "pause")).getWidth();
        // Taps the centre of a square of the pause bitmap's side set 10 pixels in from the top
        // right corner; a 60-pixel side gives (WIDTH - 40, 40).
        app.tap(app.panel.WIDTH - 10 - side / 2, 10 + side / 2);
        assertTrue(app.panel.getStopped());
        assertTrue(texts(app.draw()).contains("Pause\nTouch to resume\n"));
        Bubble bubble = app.bubbles().get(0);
        float size = bubble.getSize();
        // Half a second with no growth shows updates stop while paused.
        sleep(500);
        assertEquals(size, bubble.getSize(), 0);
        app.tap(app.panel.WIDTH / 2, app.panel.HEIGHT / 2);
        StringBuilder countdown = new StringBuilder();
        // The 67 draws run back to back on the test thread; the DOTALL regex only asks that 3, 2
        // and 1 each appear as a whole line, in that order, somewhere in their texts.
        for (int i = 0; i < 67; i++) {
            countdown.append(texts(app.draw()));
        }
        assertTrue(countdown.toString().matches("(?s).*\n3\n.*\n2\n.*\n1\n.*"));
        assertFalse(app.panel.getStopped());
        // Growth of the same bubble shows updates run again after the countdown.
        waitFor(() -> bubble.getSize() > size);
    }

    @Test
    public void aBombClearsEveryBubbleForAPointEach() {
        app = new App();
        values().edit().putInt("bombs", 2).commit();
        app.play();
        waitFor(() -> app.bubbles().size() >= 2);
        int cleared;
        // Holding the holder's lock keeps the loop from adding or removing bubbles between the
        // count and the bomb tap; App.tap takes the same monitor again, which Java allows, so the
        // score must equal exactly that count.
        synchronized (app.holder) {
            cleared = app.bubbles().size();
            app.tap(app.panel.WIDTH * 4 / 5, app.panel.HEIGHT * 9 / 10);
        }
        assertEquals(cleared, score());
        // The stock of 2 drops by one and the lifetime tally "bombssuma" records the use.
        assertEquals(1, value("bombs"));
        assertEquals(1, value("bombssuma"));
    }

    @Test
    public void theGameLoopAndABombWaitWhileTheBubblesAreInUse() throws Exception {
        app = new App();
        values().edit().putInt("bombs", 1).commit();
        app.play();
        waitFor(() -> !app.bubbles().isEmpty());
        List<Bubble> bubbles = app.bubbles();
        // The bomb tap runs on its own thread and without the holder's lock, so only the bubble
        // list's monitor can hold it back.
        Thread bomb = new Thread(() -> app.panel.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, app.panel.WIDTH * 4 / 5, app.panel.HEIGHT * 9 / 10, 0)));
        // held here as a draw pass holds it
        synchronized (bubbles) {
            Bubble bubble = bubbles.get(0);
            // For half a second the first bubble must not grow, so the loop's update waits on the
            // same list lock.
            float size = bubble.getSize();
            sleep(500);
            assertEquals(size, bubble.getSize(), 0);
            bomb.start();
            // Half a second after the bomb thread starts the list is still full, so the bomb waits
            // for that lock too.
            sleep(500);
            assertFalse(bubbles.isEmpty());
        }
        // Once the monitor is released the bomb must finish and use up the single bomb.
        bomb.join();
        assertEquals(0, value("bombs"));
    }

    @Test
    public void aFreezerStopsPlayFor70Updates() {
        app = new App();
        values().edit().putInt("freezers", 1).commit();
        app.play();
        waitFor(() -> !app.bubbles().isEmpty());
        // During play this lower left spot is the freezer button; on the welcome screen the same
        // spot toggles vibration.
        app.tap(app.panel.WIDTH / 5, app.panel.HEIGHT * 9 / 10);
        long start = System.currentTimeMillis();
        assertEquals(0, value("freezers"));
        assertEquals(1, value("freezerssuma"));
        Bubble bubble = app.bubbles().get(0);
        float size = bubble.getSize();
        waitFor(() -> bubble.getSize() > size);
        // At MainThread's 30 ticks a second, 2000 ms is 60 ticks, so any growth before then fails
        // the test.
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void boostsDoNothingWithAnEmptyStock() {
        app = new App();
        app.play();
        waitFor(() -> !app.bubbles().isEmpty());
        // Both boost buttons are tapped with empty stock: no bubble may go, the freeze flag must
        // stay false and all four counts must still sum to 0.
        app.tap(app.panel.WIDTH * 4 / 5, app.panel.HEIGHT * 9 / 10);
        app.tap(app.panel.WIDTH / 5, app.panel.HEIGHT * 9 / 10);
        assertFalse(app.bubbles().isEmpty());
        assertFalse(field(app.panel, "freeze"));
        assertEquals(0, value("bombssuma") + value("freezerssuma") + value("bombs") + value("freezers"));
    }

    @Test
    public void gameOverShowsTheScoresAndIgnoresTapsFor45Updates() {
        app = new App();
        values().edit().putInt("bestScore", 40).commit();
        app.play();
        // No taps are made, so the round ends with score 0; the wait also needs taps to be locked
        // out still.
        waitFor(() -> app.frame() == 3 && !(boolean) field(app.panel, "clickable"));
        long start = System.currentTimeMillis();
        // The exact frame text: title, score 0, 0 coins earned, then the stored best of 40.
        assertEquals("GAME OVER\nSCORE\n0\nYou get : 0\n40\nTHE BEST\n", texts(app.draw()));
        app.tap(app.panel.WIDTH / 2, app.panel.HEIGHT / 2);
        // A tap during the lockout must leave the game on frame 3.
        assertEquals(3, app.frame());
        waitFor(() -> field(app.panel, "clickable"));
        // 1000 ms is 30 of MainThread's ticks, the least the lockout must last here.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        app.tap(app.panel.WIDTH / 2, app.panel.HEIGHT / 2);
        // Once taps are accepted again, one returns to frame 1.
        assertEquals(1, app.frame());
    }

    @Test
    public void theVibrateButtonStoresTheSettingAndSwapsTheIcon() {
        app = new App();
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        int x = app.panel.WIDTH / 5, y = app.panel.HEIGHT * 9 / 10;
        // The first tap waits until the welcome screen has its vibrate button.
        waitFor(() -> field(field(app.panel, "welcome"), "vibrate") != null);
        app.tap(x, y);
        assertFalse(values().getBoolean("vibrate", true));
        assertTrue(shadowOf(app.draw()).getDescription().contains("drawable/off "));
        // Turning vibration off buzzes nothing; turning it back on must buzz once for 50 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        app.tap(x, y);
        assertTrue(values().getBoolean("vibrate", false));
        assertTrue(shadowOf(app.draw()).getDescription().contains("drawable/on "));
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    private void openShop() {
        // This lower right spot on the welcome screen opens the shop; no shop tap is made before
        // the shop's counter passes 3.
        app.tap(app.panel.WIDTH * 4 / 5, app.panel.HEIGHT * 9 / 10);
        waitFor(() -> (int) field(field(app.panel, "shop"), "counter") > 3);
    }

    /** The shop's freezer row, which sits below the bomb row as Shop lays it out. */
    private int freezerRow() {
        // A bomb width of 90 with HEIGHT 1600 gives 400 + 90 * 4 / 3 = 400 + 120 = 520.
        return app.panel.HEIGHT / 4 + ((Bomba) field(field(app.panel, "shop"), "bomba")).getBombWidth() * 4 / 3;
    }

    @Test
    public void theShopSellsBombsAndFreezersForCoins() {
        app = new App();
        values().edit().putInt("coins", 160).commit();
        openShop();
        assertEquals(4, app.frame());
        assertTrue(texts(app.draw()).startsWith("SHOP\n160\ncost : 100\ncost : 50\n"));
        // 160 coins buy a bomb for 100, leaving 60, then a freezer for 50, leaving 10.
        app.tap(app.panel.WIDTH * 6 / 7, app.panel.HEIGHT / 4);
        assertEquals(60, value("coins"));
        assertEquals(1, value("bombs"));
        app.tap(app.panel.WIDTH * 6 / 7, freezerRow());
        assertEquals(10, value("coins"));
        assertEquals(1, value("freezers"));
        // The bottom centre spot leaves the shop for frame 1.
        app.tap(app.panel.WIDTH / 2, app.panel.HEIGHT * 12 / 13);
        assertEquals(1, app.frame());
    }

    @Test
    public void theShopSellsNothingForTooFewCoins() {
        app = new App();
        // 49 coins are one short of the freezer's 50 cost and far from the bomb's 100, so both
        // buys must fail and every count stays as it was.
        values().edit().putInt("coins", 49).commit();
        openShop();
        app.tap(app.panel.WIDTH * 6 / 7, app.panel.HEIGHT / 4);
        app.tap(app.panel.WIDTH * 6 / 7, freezerRow());
        assertEquals(49, value("coins"));
        assertEquals(0, value("bombs") + value("freezers"));
    }

    private String dialogText(AlertDialog dialog, int id) {
        // Reads a TextView by id from the dialog's custom view.
        return ((TextView) shadowOf(dialog).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aLostRoundPaysAnAchievementWithARewardDialog() {
        app = new App();
        // A lifetime tally of 5 freezers must pay 50 coins with a dialog after a round that scored
        // nothing; coins end at 50 because that round itself earns 0.
        values().edit().putInt("freezerssuma", 5).commit();
        app.play();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You used 5 freezers", dialogText(dialog, R.id.digitalView));
        assertEquals("You got 50 coins", dialogText(dialog, R.id.moneyView));
        assertEquals(50, value("coins"));
    }

    @Test
    public void achievementTiersArePaidTogetherAndNeverTwice() {
        app = new App();
        // A tally of 60 bombs crosses three tiers at once: the first check must show three
        // dialogs, pay 1300 coins in all with 1000 in the last and store 3 under
        // "bombsArchievent", while the second check adds nothing.
        values().edit().putInt("bombssuma", 60).commit();
        Achievement achievement = new Achievement(app.activity, app.panel);
        achievement.checkBombs();
        achievement.checkBombs();
        waitFor(() -> ShadowAlertDialog.getShownDialogs().size() == 3);
        assertEquals(1300, value("coins"));
        assertEquals(3, value("bombsArchievent"));
        assertEquals("You got 1000 coins", dialogText(ShadowAlertDialog.getLatestAlertDialog(), R.id.moneyView));
    }

    /**
     * Sleeps on the test thread while the game loop keeps running; an interrupt fails the test.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

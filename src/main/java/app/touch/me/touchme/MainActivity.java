/*
 * Launcher Activity that, after the superclass onCreate, makes a new GamePanel on this Activity
 * its content view.
 */
package app.touch.me.touchme;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher Activity: shows the GamePanel.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GamePanel(this));
    }
}

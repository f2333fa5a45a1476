/*
 * Robolectric tests of the ranking dialogs against the in-memory stub RankingServer, which is
 * started once for the whole class on the loopback port 8888. Each test launches App and stores a
 * server address, then taps the people spot and waits for the dialog whose title names the
 * outcome. Because the server starts only once, names registered in one test are still there in
 * the next.
 */
package app.touch.me.touchme;

import static app.touch.me.touchme.App.values;
import static app.touch.me.touchme.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private App app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server blocks in its accept loop, so it runs on a daemon thread that won't keep the
        // JVM alive after the tests.
        Thread server = new Thread(() -> {
            try {
                RankingServer.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        // Tests begin only once a probe connects, retrying every 50 ms without limit; the server
        // reads the probe as an empty request and answers an empty line.
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", 8888)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stop() {
        // There is no null check here because every test calls start first.
        app.stop();
    }

    private void start(String server) {
        app = new App();
        // The address is stored after launch; the tests rely on it being read at tap time, as the
        // later address switches in the same app also do.
        values().edit().putString("server", server).commit();
    }

    private void tapPeople() {
        app.tap(app.panel.WIDTH / 5, app.panel.HEIGHT / 10);
    }

    private AlertDialog answer(String title) {
        // The answer comes after the server round trip, so the test polls until the newest dialog
        // has the wanted title.
        waitFor(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private AlertDialog register(String name, String title) {
        tapPeople();
        // The tap opens the name dialog at once; the name goes into its regText field, and the
        // positive button sends it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.regText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return answer(title);
    }

    @Test
    public void aNewPlayerRegistersThenSeesTheRanking() {
        start("127.0.0.1");
        register("ann", "REGISTRATIN COMPLET");
        assertEquals("ann", values().getString("name", null));
        // The stub registered ann with 0; the next ranking request sends this best of 42, and the
        // stub keeps the higher of the two.
        values().edit().putInt("bestScore", 42).commit();
        tapPeople();
        CharSequence[] scores = shadowOf(answer("SCORES")).getItems();
        assertEquals("POSITION   NAME   SCORE", scores[0]);
        // Other tests may have left names such as bob on the shared server, so ann's line is
        // looked for anywhere, not at a fixed index.
        assertTrue(Arrays.toString(scores), Arrays.asList(scores).contains("1.   ann   42"));
    }

    @Test
    public void registrationFailsOnATakenNameNoServerOrNoNetwork() throws Exception {
        // Registers bob straight over a socket, as another install would, and reads one reply byte
        // so the name is taken before the app tries it.
        try (Socket otherInstall = new Socket("127.0.0.1", 8888)) {
            new PrintWriter(otherInstall.getOutputStream(), true).println("reg:bob");
            otherInstall.getInputStream().read();
        }
        start("127.0.0.1");
        assertEquals("This name is already used", shadowOf(register("bob", "NAME")).getMessage());
        // A listener on another loopback address accepts one connection and closes it without an
        // answer.
        try (ServerSocket hangUp = new ServerSocket(8888, 1, InetAddress.getByName("127.0.0.3"))) {
            new Thread(() -> {
                try {
                    hangUp.accept().close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            values().edit().putString("server", "127.0.0.3").commit();
            register("dan", "SERVER NOT WORK");
        }
        // Nothing listens on this address, so the connection itself fails and must give the same
        // dialog.
        values().edit().putString("server", "127.0.0.2").commit();
        register("cid", "SERVER NOT WORK");
        // None of the three failed registrations may store a name.
        assertNull(values().getString("name", null));
        ConnectivityManager manager = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tapPeople();
        // With no active network the title is checked right after the tap, without waitFor, so
        // this dialog must be up as soon as the tap returns.
        assertEquals("NO INTERNET", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}

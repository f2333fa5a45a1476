/*
 * Talks to a score server over a plain TCP socket and shows the results in Android dialogs. synch
 * is the entry point. Without an active network it only shows a notice. With a saved player name
 * it runs RankingTask, which submits the best score and stores the ranking reply. Otherwise it
 * asks for a name and runs AsyncRegistration, which saves the name only when the server answers 1.
 * Both tasks read and write the same private preferences file, so a saved name makes later synch
 * calls take the ranking path; each request and each reply is one newline-terminated line on a
 * single connection.
 */
package app.touch.me.touchme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class ServerCommunication {

    /**
     * A new task object is created for each synch call, because an AsyncTask instance can be
     * executed only once.
     */
    private AsyncRegistration registration;
    private RankingTask ranking;
    private SharedPreferences data;
    /**
     * One editor is shared by both background tasks, and each task commits right after its put.
     */
    private SharedPreferences.Editor editor;
    private static final String name = "values";
    private Context context;

    public ServerCommunication(Context c) {
        context = c;
        // The shop reads the same preferences file name, so both classes see the same stored keys.
        data = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = data.edit();
    }

    public void synch() {
        if (isNetworkAvailable()) {
            // A stored name means registration already succeeded, since only a reply of 1 stores
            // it.
            if (data.getString("name", null) != null) {
                ranking = new RankingTask();
                ranking.execute();
            } else {
                registration = new AsyncRegistration();
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View v = li.inflate(R.layout.reg_dialog, null);
                final EditText edit = v.findViewById(R.id.regText);

                // The registration task runs only when REGISTER is pressed, and it sends whatever
                // text is in the field, including an empty string.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setView(v).setPositiveButton("REGISTER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        registration.execute(edit.getText().toString());
                    }
                });
                alertDialogBuilder.show();
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setTitle("NO INTERNET").setMessage("Internet is not connected");
            alertDialogBuilder.show();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sends the player's name and best score, then shows the server's reply as a ranking table.
     * The reply is kept under "data", so a failed attempt shows the last stored reply, or a
     * placeholder row if none was ever stored.
     */
    private class RankingTask extends AsyncTask<Void, Void, Void> {

        private int retries = 0;
        protected ArrayList<String> stringArray;


        @Override
        protected Void doInBackground(Void... params) {
            try {
                Socket client = new Socket();
                // The host comes from the "server" preference, with a built-in fallback, and the
                // connect gives up after 2000 ms.
                client.connect(new InetSocketAddress(data.getString("server", "203.0.113.10"), 8888), 2000);
                PrintWriter out = new PrintWriter(client.getOutputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // The request line has the form score:<name>:<bestScore>, for example
                // score:ann:40, with 0 sent when no best score is stored.
                out.print("score:" + data.getString("name", null) + ":" + data.getInt("bestScore", 0) + '\n');
                out.flush();
                editor.putString("data", in.readLine());
                editor.commit();
                in.close();
                out.close();
                client.close();
            } catch (SocketTimeoutException e) {
                // retry on this same background thread, at most three more times
                if (retries < 3) {
                    // onProgressUpdate bumps the counter and calls doInBackground again, so later
                    // timeouts see retries at 1, then 2, then 3, where the retries stop.
                    onProgressUpdate();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            ++retries;
            doInBackground();
        }

        @Override
        protected void onPreExecute() {
            // The counter is reset so that each run gets its own retry count.
            retries = 0;
            Toast.makeText(context, "Getting data from server", Toast.LENGTH_LONG).show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The reply is read as repeating triples of name:score:position.
            String[] s = data.getString("data", "null:null:null").split(":");
            // One extra slot holds the header row. Integer division drops any leftover fields, so
            // 7 fields give 2 rows plus the header.
            String[] rows = new String[s.length / 3 + 1];
            AlertDialog.Builder alertDialogBuilder;
            for (int i = -1; i < s.length / 3; i++) {
                if (i == -1) {
                    rows[i + 1] = "POSITION   NAME   SCORE";
                } else {
                    // For example, "ann:40:1:bob:30:2" becomes "1.   ann   40" and "2.   bob
                    // 30".
                    rows[i + 1] = s[i * 3 + 2]+".   " + s[i * 3 + 0] + "   " + s[i * 3 + 1] ;
                }
            }
            alertDialogBuilder = new AlertDialog.Builder(context).setTitle("SCORES").setItems(rows, null).setCancelable(true);
            alertDialogBuilder.show();
        }
    }

    /**
     * Sends a chosen name and turns the server's reply into a result code: 1 means registered, 0
     * means the name is taken, and 3 means there was no usable answer.
     */
    private class AsyncRegistration extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer b) {
            super.onPostExecute(b);
            // Any code other than 1 or 0 is shown as the server being down.
            if (b == 1) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setTitle("REGISTRATIN COMPLET").setMessage("registration is complete");
                alertDialogBuilder.show();
            } else if (b == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setTitle("NAME").setMessage("This name is already used");
                alertDialogBuilder.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context).setTitle("SERVER NOT WORK").setMessage("Sorry, server don't work now. Try it again").setNeutralButton("OK", null);
                alertDialogBuilder.show();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String c = "";
            try {
                Socket client = new Socket();
                // This connect allows 4000 ms, longer than the 2000 ms of the ranking request.
                client.connect(new InetSocketAddress(data.getString("server", "203.0.113.10"), 8888), 4000);
                PrintWriter out = new PrintWriter(client.getOutputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // The request line has the form reg:<name>.
                out.print("reg:" + params[0] + '\n');
                out.flush();
                // The reply is then reduced to its digits, so "ok 1" becomes "1", and a reply with
                // no digits becomes empty.
                c = in.readLine();
                // null when the server hangs up without a reply, which counts as no answer
                c = c == null ? "" : c.replaceAll("\\D+", "");
                in.close();
                out.close();
                client.close();
            } catch (SocketTimeoutException e) {
                return 3;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException other than a timeout also arrives here with c still empty, so it too
            // returns 3.
            if (c.isEmpty()) {
                return 3;
            }
            // The name is saved only on a reply of 1, which sends later synch calls down the
            // ranking path.
            if (Integer.valueOf(c) == 1) {
                editor.putString("name", params[0]);
                editor.commit();
            }
            return Integer.valueOf(c);
        }

    }

}

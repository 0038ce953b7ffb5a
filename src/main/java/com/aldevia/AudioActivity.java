/*
 * Plays one audio track and records usage: each app open and each press of play is stored locally
 * as a Unix-seconds timestamp, then sent to the server and cleared once it confirms. onCreate
 * records the open. When a network is present, it gathers the pending opens and plays into comma
 * lists, starts EmployeeTask and AudioTask to upload them, and starts GET_File to look for a newer
 * track. GET_File starts an MP3download for each file whose update stamp differs from the stored
 * one. The download overwrites a single Audio.mp3 on external storage, which the play button
 * prefers over the bundled raw track. Fields such as result, user, employeecomma, audiocomma and
 * modified_date are shared between the UI thread and the tasks.
 */
package com.aldevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Masterurl only to use its URL and URLDownload constants without qualification.
 */
public class AudioActivity extends AppCompatActivity implements Masterurl {
    Button play, pause, logout;
    MediaPlayer player;
    ActionBar ab;
    List<EmployeeBean> list = new ArrayList<EmployeeBean>();
    AudioController ac;
    EmployeeBean bean;
    ArrayList<String> alist = new ArrayList<String>();
    /**
     * employeecomma and audiocomma hold the comma-joined timestamps built by collectPendingOpens
     * and collectPendingPlays; they must be set before the matching task's doInBackground builds
     * its URL.
     */
    String result, resultdown, user, employeecomma, user1, audiocomma, mydata;
    /**
     * modified_date holds the is_update value of the entry GET_File last read; MP3download saves
     * whatever value it holds when a download finishes cleanly.
     */
    String modified_date, date, time, timestamp1;
    ProgressDialog pd;
    /**
     * pDialog is the download progress dialog created in onCreateDialog, while pd is the blocking
     * dialog shown by EmployeeTask.
     */
    ProgressDialog pDialog;
    EmployeeController ec;
    String timestamp2, Date2, Time;
    String resultdownload;

    /**
     * Uploads the pending play timestamps in the URL path and reads the reply one byte at a time,
     * casting each byte to a char. On failure, result holds the exception text, which is not JSON,
     * so the parse in onPostExecute throws and nothing is deleted.
     */
    class AudioTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            result = "";
            try {
                // The path has the form file_info/<user>/<comma list>, with the list taken from
                // audiocomma.
                URL url = new URL(URL + "file_info/" + user + "/" + audiocomma);
                Log.e("URL ==  ", url + "");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(con.getInputStream());
                //read data
                int x = 0;
                while ((x = is.read()) != -1) {
                    result = result + (char) x;
                }
                is.close();
            } catch (Exception e) { //error
                Log.e("Error ==  ", e + "");
                result = e.toString();
            }
            return result;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
//                check status
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");


                // Only status "1" clears audio2; any other status, or a reply that cannot be
                // parsed, keeps the rows so a later collectPendingPlays sends them again.
                if (status.equals("1")) {
                    // the server has the pending play timestamps, so clear them locally
                    Audio helper = new Audio(getApplicationContext(),"AudioDB2",null,3);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // A null where clause deletes every row of audio2.
                    db.delete("audio2",null,null);
                    db.close();
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Fetches the file list from ViewFile/ and, for status "1", walks the data array; each entry
     * gives an is_update stamp and a file path relative to URLDownload.
     */
    class GET_File extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            resultdownload = "";
            try {


                URL url = new URL(URL + "ViewFile/");
                Log.e("URL ==  ", url + "");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(con.getInputStream());
                //read data
                int x = 0;

                while ((x = is.read()) != -1) {
                    resultdownload = resultdownload + (char) x;
                }
                is.close();
            } catch (Exception e) { //error
                Log.e("Error ==  ", e + "");
                resultdownload = e.toString();
            }
            return resultdownload;
        }


        protected void onPostExecute(String s) {


            super.onPostExecute(s);
            try {
                JSONObject jobj = new JSONObject(resultdownload);
                String status = jobj.getString("status");
                String message = jobj.getString("message");
                if (status.equals("1")) {
                    JSONArray arr = jobj.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject objj = arr.getJSONObject(i);
                        modified_date = objj.getString("is_update");
                        // Spaces become %20 so the path forms a valid URL, e.g. "my track.mp3"
                        // becomes "my%20track.mp3".
                        String file = objj.getString("file").replaceAll(" ", "%20");
                        String ur[] = {file};

                        try {
                            // download only when the server reports a newer file
                            SharedPreferences sp = getSharedPreferences("Date_Data", MODE_PRIVATE);
                            // Compares against the stamp MP3download stores under FullMP3 after a
                            // clean download; when nothing is stored yet, the empty default
                            // differs from any non-empty stamp, so the file is fetched.
                            String modidate = sp.getString("FullMP3", "");
                            if (!modified_date.equals(modidate)) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("Full", modified_date);
                                editor.commit();
                                MP3download dd = new MP3download();
                                // Each changed entry gets its own MP3download, and all of them
                                // write to the same Audio.mp3, so a later download replaces an
                                // earlier one.
                                dd.execute(ur);
                            }
                        } catch (Exception e) {
                        }


                    }
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Uploads the pending open timestamps as UserDetail/<user>/<comma list> while a non-cancelable
     * dialog blocks the screen.
     */
    class EmployeeTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            pd = new ProgressDialog(AudioActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            result = "";
            try {
                URL url = new URL(URL + "UserDetail/" + user + "/" + employeecomma);
                Log.e("URL ==  ", url + "");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(con.getInputStream());
                //read data
                int x = 0;

                while ((x = is.read()) != -1) {
                    result = result + (char) x;
                }
                is.close();
            } catch (Exception e) { //error
                Log.e("Error ==  ", e + "");
                result = e.toString();
            }
            return result;
        }

        protected void onPostExecute(String result) {

            // The dialog is dismissed before parsing so it closes whatever the reply holds.
            pd.dismiss();
            super.onPostExecute(result);
            try
            {
//                check status
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");


                // Only status "1" clears employee2; on any other reply the rows stay for the next
                // launch.
                if (status.equals("1")) {
                    // the server has the pending open timestamps, so clear them locally
                    Employee helper = new Employee(getApplicationContext(),"EmployeeDB2",null,3);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    db.delete("employee2",null,null);
                    db.close();

                }
            }
            catch(Exception e)
            {
                e.toString();
            }

        }
    }



    /**
     * Streams each given path from URLDownload into Android/data/Aldevia/MP3/Audio.mp3 under
     * external storage and publishes percentage progress to pDialog. resultdown stays empty only
     * if no exception was thrown.
     */
    class MP3download extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog with progress_bar_type goes through onCreateDialog, which sets pDialog;
            // onProgressUpdate and onPostExecute depend on that.
            showDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... file_url) {
            resultdown = "";
            try {

                for (int r = 0; r < file_url.length; r++) {

                    URL url = new URL(URLDownload + file_url[r]);
                    Log.e("Data=====", "" + url);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    int lengthOfFile = urlConnection.getContentLength();
                    InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard, "Android/data/Aldevia/MP3/");
                    // mkdirs creates any missing parent folders and the exists check retries with
                    // mkdir; if the folder still cannot be made, FileOutputStream throws and the
                    // message lands in resultdown.
                    dir.mkdirs();
                    if (!dir.exists()) {
                        dir.mkdir();
                    }


                    // The server path of the file is saved under AudioName/name before any bytes
                    // arrive.
                    SharedPreferences audio = getSharedPreferences("AudioName", MODE_PRIVATE);
                    SharedPreferences.Editor sed1 = audio.edit();
                    sed1.putString("name", file_url[r]);
                    sed1.commit();

                    // Every download uses the same file name, so the player only ever finds the
                    // latest track.
                    OutputStream output = new FileOutputStream(new File(dir, "Audio.mp3"));

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is bytes so far times 100 over the Content-Length, e.g.
                        // 256,000 of 1,024,000 bytes gives 25. Multiplying first in long
                        // arithmetic keeps small fractions from truncating to 0.
                        publishProgress((int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    Log.e("count", "" + count);

                }
            } catch (Exception e) {
                resultdown = e.toString();
            }
            // The outcome is carried by resultdown rather than by the return value.
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            try {
                // Exceptions are swallowed, so a missing dialog only skips that progress update.
                pDialog.setProgress(progress[0]);
            } catch (Exception e) {
                e.toString();
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Only a clean download records modified_date under FullMP3; after a failure the
            // stored stamp still differs, so GET_File fetches the file again on the next launch.
            if (resultdown.equals("")) {
                SharedPreferences sp = getSharedPreferences("Date_Data", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("FullMP3", modified_date);
                editor.commit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden and the fullscreen flag set before super.onCreate and
        // setContentView, so the layout is drawn full screen from the start.
        ab = getSupportActionBar();
        ab.hide();//which is  Action bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        play = findViewById(R.id.play);

        pause = findViewById(R.id.pause);
        SharedPreferences sp2 = getSharedPreferences("login", MODE_PRIVATE);
        // The userid written by MainActivity after login; it is empty if missing.
        user = sp2.getString("userid", "");
        ac = new AudioController(this);
        try {
            Calendar c = Calendar.getInstance();
            // The date pattern ends with a space, so Date2 + Time matches the "dd-MM-yyyy
            // HH:mm:ss" pattern that the formatter parses back.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy ");
            Date2 = df.format(c.getTime());

            Time = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
            timestamp2 = Date2 + Time;
            long time2 = 0;
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date edate = formatter.parse(timestamp2);
            // Formatting to whole seconds and parsing back drops the milliseconds; dividing by
            // 1000L then gives Unix seconds, e.g. 90,000 ms becomes 90.
            time2 = edate.getTime() / 1000L;


            // record this app open as a unix timestamp
            Employee helper = new Employee(AudioActivity.this, "EmployeeDB2", null, 3);
            SQLiteDatabase db = helper.getWritableDatabase();

            // The timestamp is the only value inserted; any failure here is swallowed, so the open
            // simply goes unrecorded.
            db.execSQL("insert into 'employee2' values('" + time2 + "')");
            db.close();

        }
        catch (Exception e) {
        }

        // Both collect calls run before their tasks start because doInBackground reads
        // employeecomma and audiocomma. On current Android versions, tasks started with execute
        // run one after another on a shared background thread.
        if (isNetworkConnected(AudioActivity.this)) {

            collectPendingOpens();
            collectPendingPlays();
            EmployeeTask et = new EmployeeTask();
            et.execute();
            AudioTask at = new AudioTask();
            at.execute();
            GET_File gf = new GET_File();
            gf.execute();
        }
        // Resumes an existing player if there is one, otherwise plays the downloaded file,
        // otherwise the bundled raw track; in each case the play is then recorded.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {







                File f = new File(Environment.getExternalStorageDirectory(), "Android/data/Aldevia/MP3/Audio.mp3");
                // Reusing the paused player resumes playback from where it stopped.
                if (player != null) {
                    player.start();
                    pause.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                }
                else if (f.exists()) {
                    player  = new MediaPlayer();
                    try {

                        player.setDataSource(f.getPath());
                        player.prepare();
                        player.start();
                        pause.setVisibility(View.VISIBLE);
                        play.setVisibility(View.GONE);
                    }
                    catch (Exception e) {e.printStackTrace();
                        // After a failed prepare the player is released and set to null, so the
                        // next tap tries again; the buttons stay unchanged.
                        player.release();
                        player = null;
                    }


                }
                else
                {
                    // The fallback used when no downloaded Audio.mp3 exists yet.
                    player = MediaPlayer.create(AudioActivity.this, R.raw.spasmofirstvfinal);
                    pause.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);

                    player.start();}





                // Uses the same seconds conversion as onCreate, saved into audio2 through
                // AudioController; this runs whichever branch above was taken.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy ");
                date = df.format(c.getTime());

                time = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
                timestamp1 = date + time;


                try {
                    long time2 = 0;
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    Date date = formatter.parse(timestamp1);
                    time2 = date.getTime() / 1000L;
                    Log.e("time2", time2 + "");
                    EmployeeBean eb = new EmployeeBean("" + time2);
                    boolean ans = ac.saveAudio(eb);
                    Log.e("audio", String.valueOf(ans));
                } catch (Exception e) {

                }
                // Collecting again puts this play in the upload; without a network it waits in
                // audio2 for a later send.
                if (isNetworkConnected(AudioActivity.this)) {
                    collectPendingPlays();
                    AudioTask c2 = new AudioTask();
                    c2.execute();
                }
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                // pause() is only called while the player is actually playing.
                if (player.isPlaying()) {
                    player.pause();
                }

            }
        });
    }
    /**
     * For managed dialogs, the Activity calls this only the first time an id is shown and reuses
     * the returned dialog afterwards, so pDialog is assigned once.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;

            default:
                return null;
        }
    }

    /**
     * The id shared by showDialog in MP3download and the switch in onCreateDialog.
     */
    public static final int progress_bar_type = 0;

    /**
     * Reads every employee2 row through EmployeeController, appends each timestamp to elist and
     * joins the list into employeecomma.
     */
    void collectPendingOpens() {

        ec = new EmployeeController(this);
        list2 = ec.showAll();

        for (int i = 0; i < list2.size(); i++) {
            bean = list2.get(i);
            elist.add(bean.getTimestamp());
        }

        // List.toString gives "[100, 200]"; removing the brackets and spaces leaves "100,200", and
        // an empty list gives "".
        employeecomma = elist.toString().replaceAll("]", "").replaceAll("\\[", "").replaceAll(" ", "");
    }


    void collectPendingPlays() {

        // alist is cleared first so repeated calls, one per play tap, do not list a timestamp
        // twice.
        alist.clear();
        ac = new AudioController(this);
        list = ac.showAll();

        for (int i = 0; i < list.size(); i++) {
            bean = list.get(i);
            alist.add(bean.getTimestamp());
        }

        audiocomma = alist.toString().replaceAll("]", "").replaceAll("\\[", "").replaceAll(" ", "");
    }

    /**
     * Returns true whenever an active network is reported, without checking that the server can be
     * reached.
     */
    private boolean isNetworkConnected(AudioActivity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {

            return false;
        }
        return true;
    }

    List<EmployeeBean> list2 = new ArrayList<EmployeeBean>();
    ArrayList<String> elist = new ArrayList<String>();

    String alistString;
    String ts1;

}

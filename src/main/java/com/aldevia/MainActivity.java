/*
 * Logs the user in by employee id. The button checks for input and a network, then Logintask calls
 * the Login endpoint; on status 1 it saves the profile and a login flag in shared preferences and
 * replaces itself with AudioActivity. Other replies show the server's message, and unreadable ones
 * show a generic failure toast. Read access to external storage is requested when the screen
 * opens, since the player reads the downloaded track from there.
 */
package com.aldevia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Masterurl {

    ActionBar ab;
    Button login;
    EditText userid;
    String user, result, name, employee, hq, desig, mobileno;
    ProgressDialog pd;
    EmployeeController ec;


    /**
     * Shows a blocking dialog, requests Login/<user> and decodes the reply as UTF-8 text; on
     * failure, result carries the exception text, which then fails the JSON parse in
     * onPostExecute.
     */
    class Logintask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            result = "";
            try {
                URL url = new URL(URL + "Login/" + user);
                Log.e("URL ==  ", url + "");

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStreamReader is = new InputStreamReader(new BufferedInputStream(con.getInputStream()), "UTF-8");
                //read data
                int x = 0;

                // Appends one character per read, building the whole body in memory.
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

            // The dialog is dismissed before parsing so it closes on every outcome.
            pd.dismiss();
            super.onPostExecute(result);
            try
            {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                String message = jobj.getString("message");
                if (status.equals("1"))
                {
                    JSONArray data = jobj.getJSONArray("data");
                    // Each entry overwrites the fields, so with several entries the last one is
                    // saved; with none, the fields keep their earlier values, which are null if
                    // never set.
                    for (int q = 0; q < data.length(); q++) {
                        JSONObject dobj = data.getJSONObject(q);
                        employee = dobj.getString("user_ids");
                        hq = dobj.getString("hq");
                        desig = dobj.getString("desig");
                        name = dobj.getString("name");
                        mobileno = dobj.getString("mobile_no");
                    }

                    // LOGINSTATUS/status "1" is what SplashActivity checks to skip this screen on
                    // later launches.
                    SharedPreferences statusmatch = getSharedPreferences("LOGINSTATUS", MODE_PRIVATE);
                    SharedPreferences.Editor sed1 = statusmatch.edit();
                    sed1.putString("status", "1");
                    sed1.commit();
                    // The userid saved is the server's user_ids value, not the typed text;
                    // AudioActivity uses it as the user part of its upload URLs.
                    SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                    SharedPreferences.Editor sed = sp.edit();
                    sed.putString("userid", employee);
                    sed.putString("hq", hq);
                    sed.putString("desig", desig);
                    sed.putString("name", name);
                    sed.putString("mobileno", mobileno);
                    sed.commit();
                    Intent ia = new Intent(MainActivity.this, AudioActivity.class);
                    startActivity(ia);
                    // finish removes the login screen, so going back from AudioActivity does not
                    // return here.
                    finish();
                }
                else
                {
                    // For any status other than "1", the server's message is shown as it is.
                    Toast.makeText(MainActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception e)
            {
                // Reached when the reply is not JSON, such as the exception text from a failed
                // request, or when it lacks status or message.
                Toast.makeText(MainActivity.this, "Login failed, try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The action bar is hidden and fullscreen set before super.onCreate and setContentView, so
        // the first layout is already full screen.
        ab = getSupportActionBar();
        ab.hide();//which is  Action bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        login = findViewById(R.id.login);
        userid = findViewById(R.id.userid);
        ec = new EmployeeController(this);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                user = userid.getText().toString();
                // Only an exactly empty entry is rejected; the text is not trimmed.
                if (user.equals("")) {
                    Toast.makeText(MainActivity.this, "Enter Employee ID", Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkConnected(MainActivity.this)) {

                        Logintask lg = new Logintask();
                        lg.execute();
                    }
                    else {
                        Toast.makeText(MainActivity.this, "Check you Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // The permission is asked for on every open until it is granted; the answer comes back in
        // onRequestPermissionsResult under request code 102.
        if (!isReadStorageAllowed()) {
            //If the app has not the permission then asking for the permission
            requestStoragePermission();
        }
    }



    /**
     * Reports only whether an active network exists, not whether the server answers.
     */
    private boolean isNetworkConnected(MainActivity login) {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {

            return false;
        }
        return true;
    }
    //We are calling this method to check the permission status
    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private void requestStoragePermission() {


        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == 102) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }
}

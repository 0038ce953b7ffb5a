/*
 * Shows a splash screen for three seconds, then opens AudioActivity if a previous login stored
 * LOGINSTATUS status "1", or the login screen otherwise, and finishes itself. The wait runs on a
 * separate thread so the UI thread stays free to draw the splash.
 */
package com.aldevia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

public class SplashActivity extends AppCompatActivity {
    ActionBar ab;
    EmployeeController ec;
    String alistString;

    String ts1;
    String Time, Date2;
    protected void onCreate(Bundle savedInstanceState) {
        ab = getSupportActionBar();
        // The action bar is hidden and fullscreen set before super.onCreate, so the splash is
        // drawn full screen.
        ab.hide();//which is  Action bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SThread st = new SThread();
        st.start();
    }
    class SThread extends Thread {
        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the outer catch logs it and no screen is opened.
                Thread.sleep(3000);
                try {
                    SharedPreferences bg = getSharedPreferences("LOGINSTATUS", MODE_PRIVATE);
                    String status = bg.getString("status", "");
                    // A missing value reads as the empty default, which sends the user to the
                    // login screen.
                    if (status.equals("1")) {

                        Intent ia = new Intent(SplashActivity.this, AudioActivity.class);
                        startActivity(ia);
                        // finish keeps the splash out of the back stack.
                        finish();
                    } else {
                        Intent in = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(in);
                        finish();
                    }
                } catch (Exception e2) {
                    Log.e("err2= =", e2.toString());
                }
            } catch (Exception e) {

                Log.e("err= =", e.toString());

            }
        }
    }
    }

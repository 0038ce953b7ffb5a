package com.aldevia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Drives the app as its host does: the splash's wait, the AsyncTasks, the network, and the stand-in media server,
 *  which runs for each test class that extends this one. */
public abstract class AppDriver {

    private static Process server;
    private static final List<String> printed = new ArrayList<>();
    private static NetworkInfo network;

    /** Waits out the splash and names the screen it opened. */
    static String afterSplash(Activity splash) throws InterruptedException {
        for (int waited = 0; waited < 6000; waited += 100) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Lets every AsyncTask started so far, and those that they start, finish and post their results. */
    static void settle() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the audio screen and lets the tasks it starts finish. */
    static AudioActivity openAudio() throws InterruptedException {
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
        settle();
        return audio;
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    static void logIn(String userid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", userid).commit();
    }

    /** Starts stubs/MediaServer.java on the port that the app's proxy setting names. */
    @BeforeClass
    public static void startServer() throws IOException {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MediaServer.java",
                System.getProperty("https.proxyPort")).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
        String first = out.readLine();
        if (first == null || !first.contains("listening")) {
            throw new IllegalStateException("the media server stand-in did not start: " + first);
        }
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (printed) {
                        printed.add(line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
        synchronized (printed) {
            printed.clear();
        }
    }

    /** The lines the server printed that start with prefix, once at least expected of them are there (or 5 s). */
    static List<String> printed(String prefix, int expected) throws InterruptedException {
        List<String> found = new ArrayList<>();
        for (int waited = 0; waited <= 5000; waited += 100) {
            found.clear();
            synchronized (printed) {
                for (String line : printed) {
                    if (line.startsWith(prefix)) {
                        found.add(line);
                    }
                }
            }
            if (found.size() >= expected) {
                break;
            }
            Thread.sleep(100);
        }
        return found;
    }
}

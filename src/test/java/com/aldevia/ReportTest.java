/*
 * Robolectric tests that each app open and each play is reported to the server and then removed
 * from the local tables. A test logs an ID in, opens AudioActivity and settles its tasks, then
 * reads the server's printed lines, "open <id> <seconds>" or "play <id> <seconds>", and checks
 * their count and time. Offline, each open and play is expected to wait as one row until a later
 * online open sends it.
 */
package com.aldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void playAnything() {
        // Every data source is reported as a 1000 ms track with no prepare delay, so play works
        // without a real audio file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void tapPlay(AudioActivity audio) throws Exception {
        audio.play.performClick();
        AppDriver.settle();
        // Pausing shows the play button again, so the next tapPlay can click play and report one
        // more play.
        audio.pause.performClick();
    }

    /** The line reports a unix time, in seconds, from since until now. */
    private static void assertTimeSince(long since, String line) {
        // Takes the text after the last space; for "open E1001 123" that is 123.
        long at = Long.parseLong(line.substring(line.lastIndexOf(' ') + 1));
        // Both ends are whole seconds and since is read before the action, so a report in that
        // same second still passes.
        assertTrue(line + " is not from " + since, since <= at && at <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void openIsReportedAndCleared() throws Exception {
        AppDriver.logIn("E1001");
        long since = System.currentTimeMillis() / 1000;
        openAudio();

        // The trailing space keeps "open E1001 " from also matching a line for E10010.
        List<String> opens = AppDriver.printed("open E1001 ", 1);
        assertEquals(1, opens.size());
        assertTimeSince(since, opens.get(0));
        assertTrue(new EmployeeController(app).showAll().isEmpty());
    }

    @Test
    public void playsAreReportedOnceAndOfflineOnesLater() throws Exception {
        AppDriver.logIn("E1002");
        AudioActivity audio = openAudio();
        long since = System.currentTimeMillis() / 1000;
        tapPlay(audio);
        tapPlay(audio);

        List<String> plays = AppDriver.printed("play E1002 ", 2);
        assertEquals(2, plays.size());
        assertTimeSince(since, plays.get(1));
        assertTrue(new AudioController(app).showAll().isEmpty());

        AppDriver.online(false);
        tapPlay(openAudio());
        // With the network off, the play and the open each stay as one stored row.
        assertEquals(1, new AudioController(app).showAll().size());
        assertEquals(1, new EmployeeController(app).showAll().size());

        AppDriver.online(true);
        openAudio();
        // Two online plays plus the one sent late make 3; likewise the opens: the first, the
        // offline one sent late, and this one.
        assertEquals(3, AppDriver.printed("play E1002 ", 3).size());
        assertEquals(3, AppDriver.printed("open E1002 ", 3).size());
        assertTrue(new AudioController(app).showAll().isEmpty());
        assertTrue(new EmployeeController(app).showAll().isEmpty());
    }
}

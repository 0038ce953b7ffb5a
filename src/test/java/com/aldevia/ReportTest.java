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

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void playAnything() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void tapPlay(AudioActivity audio) throws Exception {
        audio.play.performClick();
        AppDriver.settle();
        audio.pause.performClick();
    }

    @Test
    public void openIsReportedAndCleared() throws Exception {
        AppDriver.logIn("E1001");
        openAudio();

        assertEquals(1, AppDriver.printed("open E1001 ", 1).size());
        assertTrue(new EmployeeController(app).showAll().isEmpty());
    }

    @Test
    public void playsAreReportedOnceAndOfflineOnesLater() throws Exception {
        AppDriver.logIn("E1002");
        AudioActivity audio = openAudio();
        tapPlay(audio);
        tapPlay(audio);

        assertEquals(2, AppDriver.printed("play E1002 ", 2).size());
        assertTrue(new AudioController(app).showAll().isEmpty());

        AppDriver.online(false);
        tapPlay(openAudio());
        assertEquals(1, new AudioController(app).showAll().size());
        assertEquals(1, new EmployeeController(app).showAll().size());

        AppDriver.online(true);
        openAudio();
        assertEquals(3, AppDriver.printed("play E1002 ", 3).size());
        assertEquals(3, AppDriver.printed("open E1002 ", 3).size());
        assertTrue(new AudioController(app).showAll().isEmpty());
        assertTrue(new EmployeeController(app).showAll().isEmpty());
    }
}

package com.aldevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TrackTest extends AppDriver {

    private final File downloaded = new File(Environment.getExternalStorageDirectory(), "Android/data/Aldevia/MP3/Audio.mp3");

    private AudioActivity open() throws Exception {
        AppDriver.logIn("E1001");
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class).setup().get();
        AppDriver.settle();
        return audio;
    }

    @Test
    public void newestTrackIsDownloadedOnce() throws Exception {
        AudioActivity audio = open();
        assertArrayEquals(Files.readAllBytes(new File("stubs/uploads/track.wav").toPath()), Files.readAllBytes(downloaded.toPath()));
        assertFalse(audio.getSharedPreferences("Date_Data", 0).getString("Full", "").isEmpty());

        assertTrue(downloaded.delete());
        open();
        assertFalse(downloaded.exists());
    }

    @Test
    public void playsDownloadedOrBundledTrackAndPauses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppDriver.online(false);
        AudioActivity audio = open();
        audio.play.performClick();
        assertTrue(audio.player.isPlaying());
        assertNotEquals(DataSource.toDataSource(downloaded.getPath()), shadowOf(audio.player).getDataSource());
        assertEquals(View.VISIBLE, audio.pause.getVisibility());
        assertEquals(View.GONE, audio.play.getVisibility());

        audio.pause.performClick();
        assertFalse(audio.player.isPlaying());
        assertEquals(View.GONE, audio.pause.getVisibility());
        assertEquals(View.VISIBLE, audio.play.getVisibility());

        AppDriver.online(true);
        audio = open();
        audio.play.performClick();
        assertTrue(audio.player.isPlaying());
        assertEquals(DataSource.toDataSource(downloaded.getPath()), shadowOf(audio.player).getDataSource());
    }
}

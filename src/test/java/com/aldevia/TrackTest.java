/*
 * Robolectric tests of the audio screen's track: downloading the newest upload into external
 * storage and playing either it or the track bundled with the app. The first test blocks the
 * download, then expects the next open to copy stubs/uploads/track.wav byte for byte and set
 * FullMP3, and a later open not to fetch it again. The second plays offline, checks that play and
 * pause swap the buttons and that resuming keeps the same player, then expects the downloaded file
 * as source once online.
 */
package com.aldevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TrackTest extends AppDriver {

    private final File downloaded = new File(Environment.getExternalStorageDirectory(), "Android/data/Aldevia/MP3/Audio.mp3");

    @Test
    public void newestTrackIsDownloadedUntilItLandsThenOnce() throws Exception {
        AppDriver.logIn("E1001");
        File folder = downloaded.getParentFile();
        // mkdirs makes Android/data/Aldevia, then createNewFile puts a plain file named MP3 where
        // the folder must go, so writing Audio.mp3 fails on this open.
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile());   // storage that can't take the track
        openAudio();
        // With the blocking file gone, the next open is expected to retry and succeed, since
        // nothing was stored the first time.
        assertTrue(folder.delete());

        AudioActivity audio = openAudio();
        assertArrayEquals(Files.readAllBytes(new File("stubs/uploads/track.wav").toPath()), Files.readAllBytes(downloaded.toPath()));
        assertFalse(audio.getSharedPreferences("Date_Data", Context.MODE_PRIVATE).getString("FullMP3", "").isEmpty());

        // The test expects no second download once one has landed, even with the file deleted.
        assertTrue(downloaded.delete());
        openAudio();
        assertFalse(downloaded.exists());
    }

    @Test
    public void playsDownloadedOrBundledTrackAndPauses() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AppDriver.logIn("E1001");
        // Offline, nothing can be downloaded, so play must fall back to another source.
        AppDriver.online(false);
        AudioActivity audio = openAudio();
        audio.play.performClick();
        assertTrue(audio.player.isPlaying());
        // The source must differ from the downloaded path, since no download happened offline.
        assertNotEquals(DataSource.toDataSource(downloaded.getPath()), shadowOf(audio.player).getDataSource());
        assertEquals(View.VISIBLE, audio.pause.getVisibility());
        assertEquals(View.GONE, audio.play.getVisibility());

        audio.pause.performClick();
        assertFalse(audio.player.isPlaying());
        assertEquals(View.GONE, audio.pause.getVisibility());
        assertEquals(View.VISIBLE, audio.play.getVisibility());

        MediaPlayer paused = audio.player;
        audio.play.performClick();
        // Resuming after pause must reuse the paused player rather than build a new one.
        assertSame(paused, audio.player);
        assertTrue(paused.isPlaying());

        AppDriver.online(true);
        audio = openAudio();
        audio.play.performClick();
        assertTrue(audio.player.isPlaying());
        // Online the open downloads the track first, so the new player reads that file.
        assertEquals(DataSource.toDataSource(downloaded.getPath()), shadowOf(audio.player).getDataSource());
    }
}

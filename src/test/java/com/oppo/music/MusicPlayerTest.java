/*
 * Robolectric tests for the music client. When the bind is refused, the failure must be reported
 * and every query must return its empty value. A bound client must find the sample track's image
 * and lyric beside it, follow a track change, and stay silent after end(). The listeners record
 * each callback as a string in mCalls, so the tests check exact callback order.
 */
package com.oppo.music;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;

import launcher.LauncherStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final List<String> mCalls = new ArrayList<String>();

    private final MusicPlayer.IMusicThumbLyricUpdatedListener mThumbLyric =
            new MusicPlayer.IMusicThumbLyricUpdatedListener() {
                public void onMusicThumbUpdated(Bitmap bm) {
                    mCalls.add("thumb " + (bm != null));
                }

                public void onMusicLyricUpdated(String path) {
                    mCalls.add("lyric " + path);
                }
            };

    private final MusicPlayer.IMusicStateChangeListener mState = new MusicPlayer.IMusicStateChangeListener() {
        public void OnMusicPlaybackCompleted() {
            mCalls.add("completed");
        }

        public void onMusicServiceConnected() {
            mCalls.add("connected");
        }

        public void onMusicServiceDisconnected() {
            mCalls.add("disconnected");
        }

        public void onPlayStatechanged() {
            mCalls.add("playstate");
        }

        public void onMetaChanged() {
            mCalls.add("meta");
        }

        public void OnMusicQueueChanged() {
            mCalls.add("queue");
        }
    };

    private MusicPlayer player() {
        MusicPlayer player = MusicPlayer.getMusicPlayer(RuntimeEnvironment.getApplication());
        player.setIMusicStateChangeListener(mState);
        player.setIMusicThumbLyricUpdatedListener(mThumbLyric);
        player.setIMusicBindResultListener(new MusicPlayer.IMusicBindResultListener() {
            public void onMusicBindResult(boolean result) {
                mCalls.add("bound " + result);
            }
        });
        // Running the main looper delivers the posted bind-failure report or the service
        // connection, after the listeners are set.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void failedBindIsReportedAndNothingPlays() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes binding to this component fail, driving the mBound == false path.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(MusicPlayer.MUSIC_PACKAGE, MusicPlayer.SERVICE_CLASS));
        MusicPlayer player = player();
        player.updateThumb();
        player.updateLyric();
        // Thumb and lyric callbacks fire even unbound, with null.
        assertEquals("[bound false, thumb false, lyric null]", mCalls.toString());
        assertFalse(player.isPlaying());
        assertNull(player.getPlaylist());
        assertNull(player.getCurrentPlaylistItem());
        assertEquals(0, player.getQueueLength());
        assertEquals("", player.getTrackName());
    }

    @Test
    public void findsTheTrackFilesAndEndStopsTheCallbacks() throws Exception {
        // Sets the system property named by MusicService.PLAYLIST_SETTING to the sample playlist's
        // absolute path before binding.
        System.setProperty(MusicService.PLAYLIST_SETTING, new File("stubs/sample/sample.m3u").getAbsolutePath());
        IMusicService music = LauncherStart.bindMusicApp();
        MusicPlayer player = player();
        // "bound true" precedes "connected", following the order in onServiceConnected.
        assertEquals("[bound true, connected]", mCalls.toString());
        player.updateThumb();
        player.updateLyric();
        assertTrue(mCalls.contains("thumb true"));
        // The lyric path is the track's path with ".lrc", so the expected file lies in the sample
        // folder.
        assertTrue(mCalls.contains("lyric " + new File("stubs/sample/morning_turntable.lrc").getAbsolutePath()));

        mCalls.clear();
        music.next();
        // Idling delivers the meta broadcast sent by next().
        shadowOf(Looper.getMainLooper()).idle();
        player.updateThumb();
        player.updateLyric();
        // As asserted, the second sample track has neither an image nor a lyric beside it.
        assertEquals("[meta, thumb false, lyric null]", mCalls.toString());

        mCalls.clear();
        // After end(), play's broadcast and the thumb update reach no listener, and isPlaying is
        // false because mService was cleared.
        player.end();
        music.play();
        player.updateThumb();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", mCalls.toString());
        assertFalse(player.isPlaying());
    }
}

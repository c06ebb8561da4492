/*
 * Stand-in for the separate music app: its playback service, as the widget's MusicPlayer binds to it.
 * Its queue is read from an extended M3U playlist that the setting (system property) "music.playlist"
 * names: "#EXTINF:<seconds>,<artist> - <title>" before each track's path, relative to the playlist's
 * folder. The audio itself is not decoded: the position runs with the clock while playing. It
 * broadcasts play-state, track and queue changes and playback completion, as the real app does.
 */
package com.oppo.music;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicService extends Service {
    private static final String TAG = "MusicService";
    public static final String PLAYLIST_SETTING = "music.playlist";
    private static final long RESTART_AFTER = 5000;

    private static class Track {
        String path;
        String title;
        String artist = "<unknown>";
        long duration;
    }

    private final List<Track> mQueue = new ArrayList<Track>();
    private int mQueuePosition = 0;
    private boolean mPlaying = false;
    private long mPosition = 0;
    private long mStartedAt = 0;
    private int mPlayMode = 0;
    private final Random mRandom = new Random();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTrackEnd = new Runnable() {
        public void run() {
            onTrackEnd();
        }
    };

    private final IMusicService.Stub mBinder = new IMusicService.Stub() {
        public boolean isPlaying() {
            return MusicService.this.isPlaying();
        }

        public void play() {
            MusicService.this.play();
        }

        public void pause() {
            MusicService.this.pause();
        }

        public void prev() {
            MusicService.this.prev();
        }

        public void next() {
            MusicService.this.next();
        }

        public long position() {
            return MusicService.this.position();
        }

        public long duration() {
            return MusicService.this.duration();
        }

        public long seek(long pos) {
            return MusicService.this.seek(pos);
        }

        public String getTrackName() {
            return mQueue.isEmpty() ? "" : current().title;
        }

        public String getArtistName() {
            return mQueue.isEmpty() ? "" : current().artist;
        }

        public String[] getQueue() {
            return MusicService.this.getQueue();
        }

        public int getQueuePosition() {
            return mQueue.isEmpty() ? -1 : mQueuePosition;
        }

        public int getPlayMode() {
            return mPlayMode;
        }

        public void setPlayMode(int mode) {
            mPlayMode = mode;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        load(System.getProperty(PLAYLIST_SETTING));
        sendBroadcast(new Intent(MusicPlayer.QUEUE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void load(String playlist) {
        if (playlist == null) {
            return;
        }
        File file = new File(playlist).getAbsoluteFile();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            String info = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    info = line.substring("#EXTINF:".length());
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    File path = new File(line).isAbsolute() ? new File(line) : new File(file.getParentFile(), line);
                    mQueue.add(track(path, info));
                    info = null;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the playlist " + file, e);
        }
    }

    private static Track track(File path, String info) {
        Track track = new Track();
        track.path = path.getPath();
        track.title = path.getName();
        if (info != null) {
            int comma = info.indexOf(',');
            String seconds = comma >= 0 ? info.substring(0, comma).trim() : info.trim();
            track.duration = Math.max(0, Long.parseLong(seconds) * 1000);
            String name = comma >= 0 ? info.substring(comma + 1).trim() : "";
            int dash = name.indexOf(" - ");
            if (dash >= 0) {
                track.artist = name.substring(0, dash);
                track.title = name.substring(dash + 3);
            } else if (name.length() > 0) {
                track.title = name;
            }
        }
        return track;
    }

    private Track current() {
        return mQueue.get(mQueuePosition);
    }

    private synchronized String[] getQueue() {
        String[] paths = new String[mQueue.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = mQueue.get(i).path;
        }
        return paths;
    }

    private synchronized boolean isPlaying() {
        return mPlaying;
    }

    private synchronized long duration() {
        return mQueue.isEmpty() ? 0 : current().duration;
    }

    private synchronized long position() {
        long position = mPlaying ? mPosition + SystemClock.uptimeMillis() - mStartedAt : mPosition;
        return Math.min(position, duration());
    }

    private synchronized void play() {
        if (mQueue.isEmpty() || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleTrackEnd();
        sendBroadcast(new Intent(MusicPlayer.PLAYSTATE_CHANGED));
    }

    private synchronized void pause() {
        if (!mPlaying) {
            return;
        }
        mPosition = position();
        mPlaying = false;
        mHandler.removeCallbacks(mTrackEnd);
        sendBroadcast(new Intent(MusicPlayer.PLAYSTATE_CHANGED));
    }

    private synchronized long seek(long pos) {
        mPosition = Math.max(0, Math.min(pos, duration()));
        mStartedAt = SystemClock.uptimeMillis();
        scheduleTrackEnd();
        return mPosition;
    }

    private void scheduleTrackEnd() {
        mHandler.removeCallbacks(mTrackEnd);
        if (mPlaying) {
            mHandler.postDelayed(mTrackEnd, duration() - position());
        }
    }

    private synchronized void next() {
        if (!mQueue.isEmpty()) {
            moveTo(mPlayMode == 3 ? randomOther() : (mQueuePosition + 1) % mQueue.size());
        }
    }

    // After 5 s prev starts the current track again; the widget refreshes its thumb for that.
    private synchronized void prev() {
        if (position() >= RESTART_AFTER) {
            seek(0);
        } else if (!mQueue.isEmpty()) {
            moveTo((mQueuePosition + mQueue.size() - 1) % mQueue.size());
        }
    }

    private void moveTo(int index) {
        mQueuePosition = index;
        mPosition = 0;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleTrackEnd();
        sendBroadcast(new Intent(MusicPlayer.META_CHANGED));
    }

    private int randomOther() {
        if (mQueue.size() < 2) {
            return mQueuePosition;
        }
        int index = mRandom.nextInt(mQueue.size() - 1);
        return index >= mQueuePosition ? index + 1 : index;
    }

    // At a track's end: repeat off plays the next and stops after the last, repeat one plays
    // the same again, repeat all wraps round, shuffle takes another at random.
    private synchronized void onTrackEnd() {
        sendBroadcast(new Intent(MusicPlayer.PLAYBACK_COMPLETE));
        if (mPlayMode == 1) {
            moveTo(mQueuePosition);
        } else if (mPlayMode == 2) {
            moveTo((mQueuePosition + 1) % mQueue.size());
        } else if (mPlayMode == 3) {
            moveTo(randomOther());
        } else if (mQueuePosition + 1 < mQueue.size()) {
            moveTo(mQueuePosition + 1);
        } else {
            mPlaying = false;
            mPosition = 0;
            sendBroadcast(new Intent(MusicPlayer.PLAYSTATE_CHANGED));
        }
    }
}

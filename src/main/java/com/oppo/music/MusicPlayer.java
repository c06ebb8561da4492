/*
 * Binds explicitly to the music app's playback service, then relays its four broadcast actions to
 * a state listener and wraps the service's remote calls for control and queries. getMusicPlayer
 * creates the instance and starts the bind before any listener can be set. A refused bind is
 * therefore reported through a main-thread post, while a successful one is reported from
 * onServiceConnected. The receiver is registered only after the service connects. end() sets
 * mEnded, drops pending posts, unregisters and unbinds, and after that no listener is called. The
 * current track's album image and lyric are found as files named like the track, without its
 * extension.
 */
package com.oppo.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.oppo.music.media.Playlist;
import com.oppo.music.media.PlaylistItem;
import com.oppo.music.utils.MyLog;

import java.io.File;

/**
 * The widget's client of the music app: binds to its playback service and
 * hands its state changes, album image and lyric path to the listeners.
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";

    /**
     * Component targeted by bind(): SERVICE_CLASS is a fully qualified class name inside
     * MUSIC_PACKAGE.
     */
    public static final String MUSIC_PACKAGE = "com.oppo.music";
    public static final String SERVICE_CLASS = MUSIC_PACKAGE + ".MusicService";

    /**
     * The broadcast actions registered once connected; mReceiver maps each to exactly one
     * IMusicStateChangeListener callback.
     */
    public static final String PLAYSTATE_CHANGED = MUSIC_PACKAGE + ".playstatechanged";
    public static final String META_CHANGED = MUSIC_PACKAGE + ".metachanged";
    public static final String QUEUE_CHANGED = MUSIC_PACKAGE + ".queuechanged";
    public static final String PLAYBACK_COMPLETE = MUSIC_PACKAGE + ".playbackcomplete";

    /**
     * Tried in this order by updateThumb: for track base "/m/song", "/m/song.jpg" is used before
     * "/m/song.png" when both exist and decode.
     */
    private static final String[] ALBUM_EXTENSIONS = { ".jpg", ".png" };
    private static final String LYRIC_EXTENSION = ".lrc";

    /**
     * Called on the main thread, from mReceiver or mConnection, and never after end().
     */
    public interface IMusicStateChangeListener {
        void OnMusicPlaybackCompleted();

        void onMusicServiceConnected();

        void onMusicServiceDisconnected();

        void onPlayStatechanged();

        void onMetaChanged();

        void OnMusicQueueChanged();
    }

    /**
     * Receives true once the service connects, or false through a main-thread post when
     * bindService returns false or throws.
     */
    public interface IMusicBindResultListener {
        void onMusicBindResult(boolean result);
    }

    /**
     * Receives the results of updateThumb and updateLyric on the caller's thread; either argument
     * is null when nothing was found.
     */
    public interface IMusicThumbLyricUpdatedListener {
        void onMusicThumbUpdated(Bitmap bm);

        void onMusicLyricUpdated(String path);
    }

    private final Context mContext;
    /**
     * Used only for the deferred bind-failure report, so end() can cancel it with
     * removeCallbacksAndMessages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected or end(); every wrapper
     * below checks it and falls back to a neutral value.
     */
    private IMusicService mService = null;
    /**
     * Decides whether end() must call unbindService; stays false when bindService returned false
     * or threw.
     */
    private boolean mBound = false;
    /**
     * Keeps the receiver from being unregistered when it was never registered or already was,
     * which Context.unregisterReceiver rejects with an exception.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Set by end() and never cleared, so an ended instance stays silent for good and cannot be
     * rebound.
     */
    private boolean mEnded = false;

    private IMusicStateChangeListener mStateListener;
    private IMusicBindResultListener mBindResultListener;
    private IMusicThumbLyricUpdatedListener mThumbLyricListener;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection delivered after end() must not register a receiver, because nothing
            // would unregister it later.
            if (mEnded) {
                return;
            }
            mService = IMusicService.Stub.asInterface(binder);
            IntentFilter filter = new IntentFilter();
            filter.addAction(PLAYSTATE_CHANGED);
            filter.addAction(META_CHANGED);
            filter.addAction(QUEUE_CHANGED);
            filter.addAction(PLAYBACK_COMPLETE);
            // Registering only now means no broadcast reaches the listener before the service can
            // answer queries.
            mContext.registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
            // The bind result comes before onMusicServiceConnected; the tests expect exactly that
            // order.
            if (mBindResultListener != null) {
                mBindResultListener.onMusicBindResult(true);
            }
            if (mStateListener != null) {
                mStateListener.onMusicServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping mService makes every wrapper return its default; the receiver goes too and
            // is registered again if the system reconnects and calls onServiceConnected.
            mService = null;
            unregisterReceiver();
            if (mStateListener != null && !mEnded) {
                mStateListener.onMusicServiceDisconnected();
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.d(TAG, "onReceive " + action);
            // Broadcasts are logged even when dropped for lack of a listener or after end().
            if (mStateListener == null || mEnded) {
                return;
            }
            if (PLAYSTATE_CHANGED.equals(action)) {
                mStateListener.onPlayStatechanged();
            } else if (META_CHANGED.equals(action)) {
                mStateListener.onMetaChanged();
            } else if (QUEUE_CHANGED.equals(action)) {
                mStateListener.OnMusicQueueChanged();
            } else if (PLAYBACK_COMPLETE.equals(action)) {
                mStateListener.OnMusicPlaybackCompleted();
            }
        }
    };

    private MusicPlayer(Context context) {
        mContext = context;
    }

    /**
     * Returns an instance that is bound or binding; the caller must call end() when done to
     * release the binding and the receiver.
     */
    public static MusicPlayer getMusicPlayer(Context context) {
        MusicPlayer player = new MusicPlayer(context);
        player.bind();
        return player;
    }

    private void bind() {
        Intent intent = new Intent().setComponent(new ComponentName(MUSIC_PACKAGE, SERVICE_CLASS));
        try {
            // bindService returns false when the service can't be found or bound, and a
            // SecurityException leaves mBound false, so both reach the failure report.
            mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            MyLog.e(TAG, "bindService failed", e);
        }
        if (!mBound) {
            // The listeners are set after getMusicPlayer() returns.
            mHandler.post(new Runnable() {
                public void run() {
                    // Checked when the post runs, not when it is made, so a listener set just
                    // after creation still hears the failure, and end() first silences it.
                    if (!mEnded && mBindResultListener != null) {
                        mBindResultListener.onMusicBindResult(false);
                    }
                }
            });
        }
    }

    public void setIMusicStateChangeListener(IMusicStateChangeListener listener) {
        mStateListener = listener;
    }

    public void setIMusicBindResultListener(IMusicBindResultListener listener) {
        mBindResultListener = listener;
    }

    public void setIMusicThumbLyricUpdatedListener(IMusicThumbLyricUpdatedListener listener) {
        mThumbLyricListener = listener;
    }

    public void end() {
        mEnded = true;
        // The null token removes every pending post, including the bind-failure report.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        // A second end() only clears mService again, as both flags are already false.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        mService = null;
    }

    /**
     * Called from both end() and onServiceDisconnected; whichever runs first does the
     * unregistering.
     */
    private void unregisterReceiver() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Each control wrapper is a no-op while unconnected; a RemoteException is logged and swallowed
     * so callers never see binder failures.
     */
    public void play() {
        try {
            if (mService != null) {
                mService.play();
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "play", e);
        }
    }

    public void pause() {
        try {
            if (mService != null) {
                mService.pause();
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "pause", e);
        }
    }

    public void prev() {
        try {
            if (mService != null) {
                mService.prev();
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "prev", e);
        }
    }

    public void next() {
        try {
            if (mService != null) {
                mService.next();
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "next", e);
        }
    }

    public void seekTo(int msec) {
        try {
            if (mService != null) {
                mService.seek(msec);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "seekTo", e);
        }
    }

    /**
     * The queries return 0, false or an empty string both when unconnected and when the remote
     * call fails.
     */
    public long position() {
        try {
            return mService != null ? mService.position() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public long duration() {
        try {
            return mService != null ? mService.duration() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public boolean isPlaying() {
        try {
            return mService != null && mService.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public String getTrackName() {
        try {
            return mService != null ? mService.getTrackName() : "";
        } catch (RemoteException e) {
            return "";
        }
    }

    public String getArtistName() {
        try {
            return mService != null ? mService.getArtistName() : "";
        } catch (RemoteException e) {
            return "";
        }
    }

    // 0 repeat off, 1 repeat one, 2 repeat all, 3 shuffle.
    public int getPlayMode() {
        try {
            return mService != null ? mService.getPlayMode() : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public void setPlayMode(int mode) {
        try {
            if (mService != null) {
                mService.setPlayMode(mode);
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, "setPlayMode", e);
        }
    }

    /**
     * Builds a whole Playlist just to count it; 0 when unconnected or the call fails.
     */
    public int getQueueLength() {
        Playlist playlist = getPlaylist();
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * A new Playlist built from the service's queue of paths on every call; null rather than empty
     * when unconnected or the remote call fails.
     */
    public Playlist getPlaylist() {
        try {
            return mService != null ? new Playlist(mService.getQueue()) : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Two remote calls, the queue and then the position; mService is reached only when getPlaylist
     * returned non-null, and a position outside the queue gives null through Playlist.get.
     */
    public PlaylistItem getCurrentPlaylistItem() {
        try {
            Playlist playlist = getPlaylist();
            return playlist != null ? playlist.get(mService.getQueuePosition()) : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Runs on the caller's thread and decodes synchronously. With base "/m/a" it tries "/m/a.jpg",
     * and then "/m/a.png" if the first is no file or fails to decode. The listener is called even
     * when no track or image was found, with null.
     */
    public void updateThumb() {
        Bitmap bm = null;
        String base = getCurrentTrackBase();
        for (int i = 0; base != null && bm == null && i < ALBUM_EXTENSIONS.length; i++) {
            File file = new File(base + ALBUM_EXTENSIONS[i]);
            if (file.isFile()) {
                bm = BitmapFactory.decodeFile(file.getPath());
            }
        }
        if (!mEnded && mThumbLyricListener != null) {
            mThumbLyricListener.onMusicThumbUpdated(bm);
        }
    }

    /**
     * Reports base plus ".lrc" only when that path is a regular file, otherwise null, so a
     * listener can clear the previous track's lyric.
     */
    public void updateLyric() {
        String base = getCurrentTrackBase();
        File file = base != null ? new File(base + LYRIC_EXTENSION) : null;
        if (!mEnded && mThumbLyricListener != null) {
            mThumbLyricListener.onMusicLyricUpdated(file != null && file.isFile() ? file.getPath() : null);
        }
    }

    // The current track's path without its extension: its album image and lyric lie beside it.
    private String getCurrentTrackBase() {
        PlaylistItem item = getCurrentPlaylistItem();
        String path = item != null ? item.getPath() : null;
        if (path == null) {
            return null;
        }
        // The dot counts as an extension only if it lies after the last separator.
        // "/m/a.b/song.mp3" gives "/m/a.b/song", while "/m/a.b/song" is kept whole. With no dot,
        // -1 is never greater, so the path is kept.
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path;
    }
}

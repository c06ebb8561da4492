/*
 * Connects a MusicPlayer to the widget's music page and keeps a cached view of what is playing.
 * Player callbacks only set flags on the UpdateMusicInfo worker thread. Once widgetAddedOver has
 * been called, that thread merges repeated events and posts one message per event kind to
 * MyHandler. MyHandler runs on the thread that built the manager and calls into MusicInfo.
 * MusicInfo takes a fresh snapshot from the player, holds the album bitmap and lyric path, and
 * reports changes through MusicInfoUpdateListener. getInstance keeps a single manager per Context,
 * and end() tears the whole chain down.
 */
package com.oppo.widget.musicpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.oppo.music.MusicPlayer;
import com.oppo.music.media.Playlist;
import com.oppo.music.media.PlaylistItem;
import com.oppo.widget.musicpage.lyric.LyricLoader;
import com.oppo.widget.musicpage.lyric.MyLog;

/**
 * Public methods mostly delegate to mMusicInfo or mMusicPlayer and return a neutral value (false,
 * 0, empty string, null) when that object is null, for example after end().
 */
public class MusicManager {
	private static final String TAG = "MusicManager";
	private static MusicManager sInstance = null;
	/**
	 * Static and read by the constructor chain (initMusicInfo, initMusicPlayer), so getInstance
	 * must assign it before creating the instance.
	 */
	private static Context mContext = null;
	private MusicPlayer mMusicPlayer = null;
	private MusicInfo mMusicInfo;

	/**
	 * Worker thread created in init and stopped in end; every player event passes through it
	 * before it reaches mHandler.
	 */
	private UpdateMusicInfo mUpdateQueue = null;
	private WidgetStateCallback mWidgetStateCallback;

	private MusicStateChangedListener mMusicStateChangedListener = new MusicStateChangedListener();
	private MusicServiceBindedListener mMusicServiceBindedListener = new MusicServiceBindedListener();
	private MusicThumbLyricUpdateListener mMusicThumbLyricUpdateListener = new MusicThumbLyricUpdateListener();
	/**
	 * Created in the constructor and nulled by end, so updateThumbLyric must not be called after
	 * end.
	 */
	private Handler mHandler = null;

	/**
	 * Each message kind triggers at most one MusicInfo or MusicPlayer call. A missing mMusicInfo
	 * is logged or silently ignored.
	 */
	public class MyHandler extends Handler {
		public static final int MUSIC_BIND_RESULT = 1;
		public static final int MUSIC_PLAYBACK_COMPLETED = 2;
		public static final int PLAYSTATE_CHANGED = 3;
		public static final int META_CHANGED = 4;
		public static final int MUSIC_SERVICE_CONNECTED = 5;
		public static final int MUSIC_SERVICE_DISCONNECTED = 6;
		public static final int MUSIC_QUEUE_CHANGED = 7;
		public static final int MUSIC_THUMBLYRIC_UPDATE = 8;

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case MUSIC_BIND_RESULT:
				if (mMusicInfo != null) {
					mMusicInfo.initMusicInfo();
				}
				break;
			case MUSIC_PLAYBACK_COMPLETED:
				if (mMusicInfo != null) {
					mMusicInfo.updateAllMusicInfo(false);
				}
				break;
			case PLAYSTATE_CHANGED:
				if (mMusicInfo != null) {
					mMusicInfo.updatePlayState();
				} else {
					MyLog.d(TAG, "onPlayStatechanged mMusicInfo = null ");
				}
				break;
			case META_CHANGED:
				if (mMusicInfo != null) {
					mMusicInfo.musicChanged();
				} else {
					MyLog.d(TAG, "onMetaChanged mMusicInfo = null ");
				}
				break;
			// Nothing is done on connect; the worker never sends this kind anyway, so bind results
			// alone start the initial refresh.
			case MUSIC_SERVICE_CONNECTED:
				break;
			case MUSIC_SERVICE_DISCONNECTED:
				if (mMusicInfo != null) {
					mMusicInfo.musicServiceDisconnected();
				}
				break;
			case MUSIC_QUEUE_CHANGED:
				if (mMusicInfo != null) {
					mMusicInfo.musicQueueChanged();
				} else {
					MyLog.d(TAG, "OnMusicQueueChanged mMusicInfo = null ");
				}
				break;
			// Posted only by updateThumbLyric. It asks the player for lyric and thumb, and the
			// answers come back through MusicThumbLyricUpdateListener.
			case MUSIC_THUMBLYRIC_UPDATE:
				if (mMusicPlayer != null) {
					mMusicPlayer.updateLyric();
					mMusicPlayer.updateThumb();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A new Context replaces the manager. The old one first has its listeners detached so nothing
	 * more is delivered to the previous page, then end() releases its player, bitmap and worker.
	 */
	public static MusicManager getInstance(Context context) {
		if (sInstance == null || mContext != context) {
			if (sInstance != null) {
				sInstance.setMusicInfoUpdateListener(null);
				sInstance.setLyricInfoUpdateListener(null);
				sInstance.setWidgetStateCallback(null);
				sInstance.end();
			}
			// end() on the old instance has just cleared sInstance, so a fresh manager is always
			// built here when the context differs.
			mContext = context;
			sInstance = new MusicManager();
		}
		return sInstance;
	}

	public static Context getMusicManagerContext() {
		return mContext;
	}

	public MusicManager() {
		// The no-argument Handler binds to the calling thread's Looper, so getInstance must run on
		// a thread that has one, normally the main thread; otherwise Android throws.
		mHandler = new MyHandler();
		init();
	}

	private void init() {
		// The worker starts in its own constructor but only waits until widgetAddedOver. It is
		// created before the player listeners are registered, so a callback arriving at once never
		// finds mUpdateQueue null.
		mUpdateQueue = new UpdateMusicInfo();
		initMusicInfo();
		initMusicPlayer();
	}

	private void initMusicPlayer() {
		if (mMusicPlayer == null) {
			mMusicPlayer = MusicPlayer.getMusicPlayer(mContext);
			mMusicPlayer.setIMusicStateChangeListener(mMusicStateChangedListener);
			mMusicPlayer.setIMusicBindResultListener(mMusicServiceBindedListener);
			mMusicPlayer.setIMusicThumbLyricUpdatedListener(mMusicThumbLyricUpdateListener);
		}
	}

	private void initMusicInfo() {
		if (mMusicInfo == null) {
			mMusicInfo = new MusicInfo(mContext);
		}
	}

	public void setWidgetStateCallback(WidgetStateCallback widgetStateCallback) {
		this.mWidgetStateCallback = widgetStateCallback;
	}

	public boolean isPlaying() {
		return mMusicInfo != null ? mMusicInfo.isPlaying() : false;
	}

	public void playOrPauseMusic(boolean play) {
		MyLog.d(TAG, "playOrPauseMusic");
		// Returns without acting unless both player and info exist, even though only the player is
		// used below.
		if ((mMusicPlayer == null) || (mMusicInfo == null)) {
			return;
		}
		if (!play) {
			MyLog.d(TAG, "playOrPauseMusic pause");
			mMusicPlayer.pause();
		} else {
			MyLog.d(TAG, "playOrPauseMusic play");
			mMusicPlayer.play();
		}
	}

	public void preOrNextMusic(boolean pre) {
		MyLog.d(TAG, "preOrNextMusic pre = " + pre);
		if (mMusicPlayer == null) {
			return;
		}
		if (pre) {
			// At 5000 ms or more into the current track, a thumb refresh is posted 200 ms later,
			// and prev() is still called. Below 5000 ms only prev() runs, and no extra refresh is
			// posted.
			if (getCurrentPosition() >= 5000) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (mMusicPlayer != null) {
							mMusicPlayer.updateThumb();
						}
					}
				}, 200);
			}
			mMusicPlayer.prev();
		} else {
			mMusicPlayer.next();
		}
	}

	/**
	 * Only logs; changing the mode goes through setPlayMode.
	 */
	public void updatePlayMode(int mode) {
		MyLog.d(TAG, "updatePlayMode mode = " + mode);
	}

	/**
	 * Listeners are removed right after the player ends, so no further callback reaches this
	 * instance. After this, most getters fall back to their neutral values.
	 */
	public void end() {
		if (mMusicPlayer != null) {
			mMusicPlayer.end();
			mMusicPlayer.setIMusicStateChangeListener(null);
			mMusicPlayer.setIMusicBindResultListener(null);
			mMusicPlayer.setIMusicThumbLyricUpdatedListener(null);
			mMusicPlayer = null;
		}

		if (mMusicInfo != null) {
			mMusicInfo.recycle();
			mMusicInfo = null;
		}
		// Clears the shared singleton unconditionally, so the next getInstance builds a new
		// manager even with the same context.
		if (sInstance != null) {
			sInstance = null;
		}
		if (mUpdateQueue != null) {
			// finish() wakes the worker so its loop sees mStop and exits.
			mUpdateQueue.finish();
			mUpdateQueue = null;
		}
		if (mHandler != null) {
			mHandler = null;
		}
	}

	public synchronized void updatePlayState() {
		if (mMusicInfo != null) {
			mMusicInfo.updatePlayState();
		}
	}

	public void musicPageShown(boolean isShown) {
		musicPageShown(isShown, false);
	}

	public void musicPageShown(boolean isShown, boolean isShake) {
		if (mMusicInfo != null) {
			mMusicInfo.musicPageShown(isShown, isShake);
		}
	}

	public void seekTo(int msec) {
		if (mMusicPlayer != null) {
			mMusicPlayer.seekTo(msec);
		}
	}

	public long getCurrentPosition() {
		return mMusicInfo != null ? mMusicInfo.getPosition() : 0;
	}

	public long getDuration() {
		return mMusicPlayer != null ? mMusicPlayer.duration() : 0;
	}

	public String getTrackName() {
		return mMusicInfo != null ? mMusicInfo.getTrackName() : "";
	}

	public String getArtistName() {
		return mMusicInfo != null ? mMusicInfo.getArtistName() : "";
	}

	public Bitmap getCurrentAlbumImage() {
		return mMusicInfo != null ? mMusicInfo.getCurrentAlbumImage() : null;
	}

	/**
	 * Reloads the lyric track. Timed lyric refresh is then stopped when nothing is playing, so a
	 * paused track shows a static lyric.
	 */
	public void updateLyric(boolean musicChanged) {
		if (mMusicInfo != null) {
			mMusicInfo.updateTrack(musicChanged);
			if (!isPlaying()) {
				mMusicInfo.stopFreshLyric();
			}
		}
	}

	public void refreshLyric() {
		if (mMusicInfo != null) {
			mMusicInfo.refreshLyric();
		} else {
			MyLog.d(TAG, "refreshLyric mMusicInfo = null ");
		}
	}

	public void stopFreshLyric() {
		if (mMusicInfo != null) {
			mMusicInfo.stopFreshLyric();
		} else {
			MyLog.d(TAG, "stopFreshLyric mMusicInfo = null ");
		}
	}

	/**
	 * Any queued request is removed before the new one is posted, so close calls keep only the
	 * last delay. A 100 ms request followed by an 800 ms one before delivery fires once, 800 ms
	 * after the second call.
	 */
	public void updateThumbLyric(long delayMillis) {
		if (mHandler.hasMessages(MyHandler.MUSIC_THUMBLYRIC_UPDATE)) {
			mHandler.removeMessages(MyHandler.MUSIC_THUMBLYRIC_UPDATE);
		}
		mHandler.sendEmptyMessageDelayed(MyHandler.MUSIC_THUMBLYRIC_UPDATE, delayMillis);
	}

	public void setMusicInfoUpdateListener(MusicInfoUpdateListener musicInfoUpdateListener) {
		if (mMusicInfo != null) {
			mMusicInfo.setMusicInfoUpdateListener(musicInfoUpdateListener);
		} else {
			MyLog.d(TAG, "setMusicInfoUpdateListener mMusicInfo = null ");
		}
	}

	public void setLyricInfoUpdateListener(LyricLoader.LyricInfoUpdateListener lyricInfoUpdateListener) {
		if (mMusicInfo != null) {
			mMusicInfo.setLyricInfoUpdateListener(lyricInfoUpdateListener);
		} else {
			MyLog.d(TAG, "setLyricInfoUpdateListener mMusicInfo = null ");
		}
	}

	/**
	 * Uses MusicInfo's value, which is itself REPEAT_NONE when there is no player. SHUFFLE_NORMAL
	 * is returned only when mMusicInfo is gone.
	 */
	public int getPlaymode() {
		return mMusicInfo != null ? mMusicInfo.getPlaymode() : (mMusicPlayer != null ? mMusicPlayer.getPlayMode() : MusicInfo.SHUFFLE_NORMAL);
	}

	public void setPlayMode(int shufflemode) {
		if (mMusicPlayer != null) {
			mMusicPlayer.setPlayMode(shufflemode);
		}
	}

	/**
	 * Releases events that the worker has held back since start.
	 */
	public void widgetAddedOver() {
		if (mUpdateQueue != null) {
			mUpdateQueue.widgetAddedOver();
		}
	}

	/**
	 * Returns true only for a live player with a missing or empty playlist; returns false when
	 * there is no player.
	 */
	public boolean isPlayListNull() {
		if (mMusicPlayer != null) {
			Playlist pl = mMusicPlayer.getPlaylist();
			if (pl == null || pl.size() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each callback only marks a flag on the worker, so no UI or MusicInfo work runs on the
	 * player's callback thread.
	 */
	private class MusicStateChangedListener implements MusicPlayer.IMusicStateChangeListener {
		@Override
		public void OnMusicPlaybackCompleted() {
			MyLog.d(TAG, "OnMusicPlaybackCompleted");
			if (mUpdateQueue != null) {
				mUpdateQueue.musicPlayBack();
			}
		}

		@Override
		public void onMusicServiceConnected() {
		}

		@Override
		public void onMusicServiceDisconnected() {
			if (mUpdateQueue != null) {
				mUpdateQueue.musicServiceDisconnect();
			}
		}

		@Override
		public void onPlayStatechanged() {
			MyLog.d(TAG, "onPlayStatechanged");
			if (mUpdateQueue != null) {
				mUpdateQueue.playStateChanged();
			}
		}

		@Override
		public void onMetaChanged() {
			MyLog.d(TAG, "onMetaChanged");
			if (mUpdateQueue != null) {
				mUpdateQueue.metaChanged();
			}
		}

		@Override
		public void OnMusicQueueChanged() {
			MyLog.d(TAG, "OnMusicQueueChanged");
			if (mUpdateQueue != null) {
				mUpdateQueue.musicQueueChanged();
			}
		}
	}

	private class MusicThumbLyricUpdateListener implements MusicPlayer.IMusicThumbLyricUpdatedListener {

		@Override
		public void onMusicThumbUpdated(Bitmap bm) {
			if (mMusicInfo != null) {
				mMusicInfo.updateAlbumCover(bm);
			} else {
				MyLog.d(TAG, "onMusicThumbUpdated mMusicInfo = null ");
			}
		}

		@Override
		public void onMusicLyricUpdated(String path) {
			if (mMusicInfo != null) {
				mMusicInfo.updateLyricPath(path);
			} else {
				MyLog.d(TAG, "onMusicLyricUpdated mMusicInfo = null ");
			}
		}

	}

	private class MusicServiceBindedListener implements MusicPlayer.IMusicBindResultListener {

		@Override
		public void onMusicBindResult(boolean result) {
			MyLog.d(TAG, "onMusicBindResult,result = " + result);
			// A failed bind is logged and dropped, so no initial info refresh happens for it.
			if (result && mUpdateQueue != null) {
				mUpdateQueue.musicBindResult();
			}
		}
	}

	public interface MusicInfoUpdateListener {
		void onMusicAnimatorPaused();

		void onMusicInfoUpdate(boolean lrcChanged, boolean isShake);

		void onMusicCoverUpdate(boolean lrcChanged);

		void onMusicLyricUpdate(boolean lrcChanged);

		void onMusicStateChanged();
	}

	public interface WidgetStateCallback {
		boolean isShowing();
	}

	// Worker thread that forwards pending player events to the handler once the widget has been added.
	private class UpdateMusicInfo extends Thread {
		/**
		 * Set by finish() and checked at each loop turn; the thread ends once it is true.
		 */
		private boolean mStop = false;
		/**
		 * Set by every event method and by widgetAddedOver, and cleared before each flush. Several
		 * events arriving between flushes become one pass.
		 */
		private boolean mRequestPending = false;

		/**
		 * Gate that stays false until widgetAddedOver. Events set their flags meanwhile and are
		 * all forwarded on the first flush after the gate opens.
		 */
		private boolean mWidgetAddedOver = false;

		private boolean mOnMusicBindResult = false;
		private boolean mOnMusicPlayBack = false;
		private boolean mOnPlayStateChanged = false;
		private boolean mOnMetaChanged = false;
		private boolean mOnMusicServiceConnect = false;
		private boolean mOnMusicServiceDisconnect = false;
		private boolean mOnMusicQueueChanged = false;

		public UpdateMusicInfo() {
			start();
		}

		public synchronized void finish() {
			mStop = true;
			notifyAll();
		}

		/**
		 * The whole loop holds this object's monitor. wait() releases it, which lets the
		 * synchronized event methods set flags and notify.
		 */
		public synchronized void run() {
			while (!this.mStop) {
				if (this.mRequestPending && this.mWidgetAddedOver) {
					this.mRequestPending = false;
					handleUpdateMsg();
				} else {
					try {
						// An interrupt is swallowed and the loop simply checks its conditions
						// again.
						wait();
					} catch (InterruptedException ex) {
					}
				}
			}
			MyLog.d(TAG, "UpdateThumbLyric run stop!");
		}

		/**
		 * Each set flag is cleared, any same-kind message still queued is removed, and one new
		 * message is sent. Each kind is therefore queued at most once, in the fixed order bind,
		 * completion, play state, meta, disconnect, queue.
		 */
		private synchronized void handleUpdateMsg() {
			if (mOnMusicBindResult) {
				this.mOnMusicBindResult = false;
				if (mHandler.hasMessages(MyHandler.MUSIC_BIND_RESULT)) {
					mHandler.removeMessages(MyHandler.MUSIC_BIND_RESULT);
				}
				mHandler.sendEmptyMessage(MyHandler.MUSIC_BIND_RESULT);
			}
			if (mOnMusicPlayBack) {
				this.mOnMusicPlayBack = false;
				if (mHandler.hasMessages(MyHandler.MUSIC_PLAYBACK_COMPLETED)) {
					mHandler.removeMessages(MyHandler.MUSIC_PLAYBACK_COMPLETED);
				}
				mHandler.sendEmptyMessage(MyHandler.MUSIC_PLAYBACK_COMPLETED);
			}
			if (mOnPlayStateChanged) {
				this.mOnPlayStateChanged = false;
				if (mHandler.hasMessages(MyHandler.PLAYSTATE_CHANGED)) {
					mHandler.removeMessages(MyHandler.PLAYSTATE_CHANGED);
				}
				mHandler.sendEmptyMessage(MyHandler.PLAYSTATE_CHANGED);
			}
			if (mOnMetaChanged) {
				this.mOnMetaChanged = false;
				if (mHandler.hasMessages(MyHandler.META_CHANGED)) {
					mHandler.removeMessages(MyHandler.META_CHANGED);
				}
				mHandler.sendEmptyMessage(MyHandler.META_CHANGED);
			}
			if (mOnMusicServiceDisconnect) {
				this.mOnMusicServiceDisconnect = false;
				if (mHandler.hasMessages(MyHandler.MUSIC_SERVICE_DISCONNECTED)) {
					mHandler.removeMessages(MyHandler.MUSIC_SERVICE_DISCONNECTED);
				}
				mHandler.sendEmptyMessage(MyHandler.MUSIC_SERVICE_DISCONNECTED);
			}
			if (mOnMusicQueueChanged) {
				this.mOnMusicQueueChanged = false;
				if (mHandler.hasMessages(MyHandler.MUSIC_QUEUE_CHANGED)) {
					mHandler.removeMessages(MyHandler.MUSIC_QUEUE_CHANGED);
				}
				mHandler.sendEmptyMessage(MyHandler.MUSIC_QUEUE_CHANGED);
			}
		}

		public synchronized void musicBindResult() {
			this.mOnMusicBindResult = true;
			this.mRequestPending = true;
			notifyAll();
		}

		public synchronized void musicPlayBack() {
			this.mOnMusicPlayBack = true;
			this.mRequestPending = true;
			notifyAll();
		}

		public synchronized void playStateChanged() {
			this.mOnPlayStateChanged = true;
			this.mRequestPending = true;
			notifyAll();
		}

		public synchronized void metaChanged() {
			this.mOnMetaChanged = true;
			this.mRequestPending = true;
			notifyAll();
		}

		public synchronized void musicServiceDisconnect() {
			this.mOnMusicServiceDisconnect = true;
			this.mRequestPending = true;
			notifyAll();
		}

		public synchronized void musicQueueChanged() {
			this.mOnMusicQueueChanged = true;
			this.mRequestPending = true;
			notifyAll();
		}

		public synchronized void widgetAddedOver() {
			this.mWidgetAddedOver = true;
			this.mRequestPending = true;
			notifyAll();
		}
	}

	/**
	 * Holds the last snapshot taken from the outer manager's player. Most getters re-read the
	 * player instead of trusting the cache.
	 */
	public class MusicInfo {
		private static final String TAG = "MusicInfo";
		private boolean DEBUG = false;

		/**
		 * Play-mode values compared with MusicPlayer's mode; REPEAT_NONE is the fallback in
		 * getPlaymode.
		 */
		public static final int REPEAT_NONE = 0;
		public static final int REPEAT_CURRENT = 1;
		public static final int REPEAT_ALL = 2;
		public static final int SHUFFLE_NORMAL = 3;
		private MusicInfoUpdateListener mMusicInfoUpdateListener;
		/**
		 * Counts consecutive getTrackName calls made while the queue is empty.
		 */
		private int mGetTrackNameCount = 0;
		private boolean mPlayStateChanged = false;

		private Bitmap mCurrentAlbumImage = null;
		private Playlist mPlayList = null;

		private PlaylistItem mCurrentPlaylistItem = null;
		private boolean mCurrentPlayState = false;
		private long mCurrentProgressPos = 0;
		/**
		 * Stays -1 until the first snapshot reads the player's duration.
		 */
		private long mCurrentDuration = -1;
		private String mCurrentTrackName = "";
		private String mCurrentArtistName = "";
		private String mLyricPath = "";
		private int mCurrentPlayMode = 0;
		private LyricLoader mLyricLoader = new LyricLoader();
		/**
		 * True from a track change until both the cover and the lyric path for it have arrived.
		 * Listeners receive it so they can tell new-track updates from refreshes.
		 */
		private boolean mMusicChanged = false;
		private boolean mUpdateCoverOver = true;
		private boolean mUpdateLyricPathOver = true;

		/**
		 * The loader is given this MusicInfo at construction.
		 */
		public MusicInfo(Context context) {
			if (mLyricLoader != null) {
				mLyricLoader.init(context, this);
			}
		}

		public void setMusicInfoUpdateListener(MusicInfoUpdateListener musicInfoUpdateListener) {
			this.mMusicInfoUpdateListener = musicInfoUpdateListener;
		}

		public void setLyricInfoUpdateListener(LyricLoader.LyricInfoUpdateListener lyricInfoUpdateListener) {
			if (mLyricLoader != null) {
				mLyricLoader.setLyricInfoUpdateListener(lyricInfoUpdateListener);
			}
		}

		public boolean isPlaying() {
			// Also refreshes the cached play state as a side effect.
			mCurrentPlayState = mMusicPlayer != null ? mMusicPlayer.isPlaying() : false;
			return mCurrentPlayState;
		}

		public synchronized void updatePlayState() {

			if (mMusicPlayer != null) {
				mCurrentPlayState = mMusicPlayer.isPlaying();
			}
			if (mMusicInfoUpdateListener != null)
				mMusicInfoUpdateListener.onMusicStateChanged();
		}

		public boolean playStateChanged() {
			return mPlayStateChanged;
		}

		public void musicQueueChanged() {
			MyLog.d(TAG, "musicQueueChanged");
			updateAllMusicInfo(false);
		}

		public void initMusicInfo() {
			MyLog.d(TAG, "initMusicInfo");
			updateAllMusicInfo(true);
		}

		/**
		 * Showing the page triggers a full refresh carrying isShake. Hiding it only tells the
		 * listener to pause its animation.
		 */
		public void musicPageShown(boolean isshown, boolean isShake) {
			if (isshown) {
				updateAllMusicInfo(false, isShake);
			} else if (mMusicInfoUpdateListener != null) {
				mMusicInfoUpdateListener.onMusicAnimatorPaused();
			}
		}

		/**
		 * Returns false when no widget callback is set.
		 */
		public boolean isShowing() {
			return MusicManager.this.mWidgetStateCallback != null ? MusicManager.this.mWidgetStateCallback.isShowing() : false;
		}

		public synchronized void updateAllMusicInfo(boolean isInit) {
			updateAllMusicInfo(isInit, false);
		}

		/**
		 * Reads every field from the player first. An empty or missing playlist or current item
		 * then clears cover and lyric instead of updating.
		 */
		public synchronized void updateAllMusicInfo(boolean isInit, boolean isShake) {
			MyLog.d(TAG, "updateMusicInfo begin");
			if (mMusicPlayer == null) {
				return;
			}

			mPlayList = mMusicPlayer.getPlaylist();
			mCurrentPlaylistItem = mMusicPlayer.getCurrentPlaylistItem();
			mCurrentPlayState = mMusicPlayer.isPlaying();
			mCurrentProgressPos = mMusicPlayer.position();
			mCurrentDuration = mMusicPlayer.duration();
			mCurrentTrackName = mMusicPlayer.getTrackName();
			mCurrentArtistName = mMusicPlayer.getArtistName();
			mCurrentPlayMode = mMusicPlayer.getPlayMode();

			if (null == mPlayList || null == mCurrentPlaylistItem || mPlayList.size() == 0) {
				MyLog.w(TAG, "updateAllMusicInfo null == mPlayList || null == mCurrentPlaylistItem");
				if (mPlayList != null) {
					MyLog.w(TAG, "updateAllMusicInfo mPlayList.size() = " + mPlayList.size());
				}
				updateMusicStateWhenQueueIsNull(isShake);
				return;
			}
			// A thumb and lyric request is posted 100 ms ahead on init, or when no cover is
			// cached, for example after the queue was empty.
			if (isInit || mCurrentAlbumImage == null) {
				updateThumbLyric(100);
			}
			if (this.mMusicInfoUpdateListener != null) {
				this.mMusicInfoUpdateListener.onMusicInfoUpdate(false, isShake);
			}

			// Only the init path resets the lyric loader; other refreshes keep its state.
			if (isInit) {
				updateTrack(true);
			}
			MyLog.d(TAG, "updateMusicInfo end");
		}

		/**
		 * Unlike updateAllMusicInfo, play state and play mode are not re-read here.
		 */
		public void musicChanged() {
			MyLog.d(TAG, "musicChanged begin");
			if (mMusicPlayer == null) {
				return;
			}
			mPlayList = mMusicPlayer.getPlaylist();
			mCurrentPlaylistItem = mMusicPlayer.getCurrentPlaylistItem();
			mCurrentProgressPos = mMusicPlayer.position();
			mCurrentDuration = mMusicPlayer.duration();
			mCurrentTrackName = mMusicPlayer.getTrackName();
			mCurrentArtistName = mMusicPlayer.getArtistName();

			if (null == mPlayList || null == mCurrentPlaylistItem || mPlayList.size() == 0) {
				MyLog.w(TAG, "musicChanged null == mPlayList || -1 == mCurrentPlaylistItem");
				if (mPlayList != null) {
					MyLog.w(TAG, "musicChanged mPlayList.size() = " + mPlayList.size());
				}
				updateMusicStateWhenQueueIsNull(false);
				return;
			}

			// Flags must be set before the 800 ms thumb and lyric request. The cover and lyric
			// callbacks then report mMusicChanged true until both have arrived.
			setFlag();
			updateThumbLyric(800);
			if (this.mMusicInfoUpdateListener != null) {
				this.mMusicInfoUpdateListener.onMusicInfoUpdate(this.mMusicChanged, false);
			}
			MyLog.d(TAG, "musicChanged end");
		}

		/**
		 * Feeding null to both update methods runs them through their usual callbacks and flag
		 * resets.
		 */
		private void updateMusicStateWhenQueueIsNull(boolean isShake) {
			if (this.mMusicInfoUpdateListener != null) {
				this.mMusicInfoUpdateListener.onMusicInfoUpdate(false, isShake);
			}
			updateAlbumCover(null);
			updateLyricPath(null);
		}

		private void setFlag() {
			mMusicChanged = true;
			mUpdateCoverOver = false;
			mUpdateLyricPathOver = false;
		}

		/**
		 * When both old and new covers are null, no callback is made and only the done flag is
		 * set. Otherwise the previous bitmap is recycled before it is replaced, so it must not be
		 * drawn after this call.
		 */
		public void updateAlbumCover(Bitmap bitmap) {
			if (this.mCurrentAlbumImage == null && bitmap == null) {
				mUpdateCoverOver = true;
				resetMusicChangedFlag();
				return;
			}
			recycleOldAlbumImage();
			this.mCurrentAlbumImage = bitmap;
			MyLog.d(TAG, "updateAlbumCover mCurrentAlbumImage = " + this.mCurrentAlbumImage);
			mUpdateCoverOver = true;
			if (this.mMusicInfoUpdateListener != null) {
				this.mMusicInfoUpdateListener.onMusicCoverUpdate(this.mMusicChanged);
			}
			resetMusicChangedFlag();
		}

		public void updateLyricPath(String path) {
			// An unchanged path only marks completion without a callback. When the stored path is
			// null the comparison is skipped, so null followed by null notifies twice.
			if (mLyricPath != null) {
				if (mLyricPath.equals(path)) {
					mUpdateLyricPathOver = true;
					resetMusicChangedFlag();
					return;
				}
			}

			this.mLyricPath = path;
			MyLog.d(TAG, "updateLyricPath mLyricPath = " + this.mLyricPath);
			mUpdateLyricPathOver = true;
			if (this.mMusicInfoUpdateListener != null) {
				this.mMusicInfoUpdateListener.onMusicLyricUpdate(this.mMusicChanged);
			}
			resetMusicChangedFlag();
		}

		/**
		 * Clears the change flag only after both halves are done. Example: after musicChanged the
		 * cover arrives, giving onMusicCoverUpdate(true) with the flag kept. The lyric then
		 * arrives, giving onMusicLyricUpdate(true), and the flag clears.
		 */
		private void resetMusicChangedFlag() {
			if (mUpdateLyricPathOver && mUpdateCoverOver) {
				mMusicChanged = false;
			}
		}

		public void updateTrack(boolean reset) {
			MyLog.d(TAG, "updateTrack");
			if (mLyricLoader != null) {
				if (reset) {
					mLyricLoader.reset();
				}
				mLyricLoader.updateTrack();
			}
		}

		public long getPosition() {
			mCurrentProgressPos = mMusicPlayer != null ? mMusicPlayer.position() : 0;
			return mCurrentProgressPos;
		}

		/**
		 * Returns null when the player's queue is empty, whatever path is cached.
		 */
		public String getLyricPath() {
			return mMusicPlayer != null && mMusicPlayer.getQueueLength() > 0 ? mLyricPath : null;
		}

		public String getTrackName() {
			if (mMusicPlayer != null && mMusicPlayer.getQueueLength() > 0) {
				mGetTrackNameCount = 0;
				return mCurrentTrackName;
			}
			// With an empty queue the first four calls return an empty string. From the fifth on,
			// ++ makes the count 5 or more and the unknown-music resource string is returned,
			// until a non-empty queue resets the count to 0.
			return ++mGetTrackNameCount < 5 ? "" : mContext.getResources().getString(R.string.unknown_music);
		}

		public String getArtistName() {
			// The player's literal "<unknown>" artist is replaced by the localized unknown-artist
			// string; any other value passes through unchanged.
			if ("<unknown>".equals(mCurrentArtistName)) {
				return mContext.getResources().getString(R.string.unknown_artist);
			}
			return mCurrentArtistName;
		}

		public void refreshLyric() {
			if (mLyricLoader != null) {
				mLyricLoader.refreshLyric();
			}
		}

		public void stopFreshLyric() {
			if (mLyricLoader != null) {
				mLyricLoader.stopFreshLyric();
			}
		}

		/**
		 * Same as getPosition: reads the live position and caches it, giving 0 without a player.
		 */
		public long getMostNewPosition() {
			mCurrentProgressPos = mMusicPlayer != null ? mMusicPlayer.position() : 0;
			return mCurrentProgressPos;
		}

		public int getPlaymode() {
			mCurrentPlayMode = mMusicPlayer != null ? mMusicPlayer.getPlayMode() : REPEAT_NONE;
			return mCurrentPlayMode;
		}

		private void dumpMusicInfo() {
			if (DEBUG) {
				Log.d(TAG, "dumpMusicInfo, mPlayList.length = " + this.mPlayList.size());
				Log.d(TAG, "dumpMusicInfo, mCurrentPlaylistItem = " + this.mCurrentPlaylistItem);
				Log.d(TAG, "dumpMusicInfo, mCurrentPlayState = " + this.mCurrentPlayState);
				Log.d(TAG, "dumpMusicInfo, mCurrentProgressPos = " + this.mCurrentProgressPos);
				Log.d(TAG, "dumpMusicInfo, mCurrentDuration = " + this.mCurrentDuration);
				Log.d(TAG, "dumpMusicInfo, mCurrentTrackName = " + this.mCurrentTrackName);
				Log.d(TAG, "dumpMusicInfo, mCurrentArtistName = " + this.mCurrentArtistName);
				Log.d(TAG, "dumpMusicInfo, mCurrentPlayMode = " + this.mCurrentPlayMode);
			}
		}

		public Bitmap getCurrentAlbumImage() {
			// Hides the cached cover while the queue is empty without recycling it.
			return mMusicPlayer != null && mMusicPlayer.getQueueLength() > 0 ? mCurrentAlbumImage : null;
		}

		/**
		 * Pauses the page animation and stops lyric refreshing; cached track data is kept.
		 */
		public void musicServiceDisconnected() {
			if (this.mMusicInfoUpdateListener != null)
				this.mMusicInfoUpdateListener.onMusicAnimatorPaused();
			stopFreshLyric();
		}

		private void recycleOldAlbumImage() {
			if (mCurrentAlbumImage != null) {
				mCurrentAlbumImage.recycle();
				mCurrentAlbumImage = null;
			}
		}

		private void recycleLoaderRes() {
			if (mLyricLoader != null) {
				mLyricLoader.recycle();
				mLyricLoader = null;
			}
		}

		/**
		 * After this the loader is null, so the lyric methods above become no-ops.
		 */
		public void recycle() {
			recycleOldAlbumImage();
			recycleLoaderRes();
		}
	}
}

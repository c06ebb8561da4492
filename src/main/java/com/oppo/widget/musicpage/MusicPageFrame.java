/*
 * Drives a music page drawn as a record player: track and artist text, lyrics, a stylus image
 * whose angle follows play state and progress, and a turntable whose cover spins while playing. A
 * touch on the turntable becomes an album tap or long press, a vertical swipe that slides a spare
 * turntable layer to switch or keep the track, or a hold that turns into scrubbing by rotating the
 * disc. MusicManager is bound on the first onShow and reports changes through the listener
 * methods, which refresh text, stylus, rotation and progress. Two worker threads sleep on their
 * own monitors and post work to mHandler, which onAttachedToWindow creates; isShown and
 * isTurntableAnim gate most of that work.
 */
package com.oppo.widget.musicpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.widget.musicpage.lyric.LyricView;
import com.oppo.widget.musicpage.lyric.MyLog;

/**
 * Implements IWidgetLauncher so the host can show, hide, forward flings, keys and commands; the
 * two MusicManager interfaces deliver track, cover, lyric and play-state changes back into this
 * frame.
 */
public class MusicPageFrame extends FrameLayout implements IWidgetLauncher,
        MusicManager.MusicInfoUpdateListener, MusicManager.WidgetStateCallback {

    private static final String TAG = "MusicPageFrame";
    private static final boolean DEBUG = false;
    /**
     * Link to the host launcher, initialised in onAttachedToWindow: it answers whether this page
     * is the current screen, receives setWidgetIntercept calls when a gesture starts here, and
     * records user actions.
     */
    private WidgetLauncherAdapter mWidgetLauncherAdapter = new WidgetLauncherAdapter();
    private Context mContext = null;

    private TextView mProgressTipsViewUp;
    private TextView mProgressTipsViewDown;

    private int mAlbumWidth = 0;
    private int mAlbumHeight = 0;
    private int mAlbumMarginLeft = 0;
    private int mAlbumMarginTop = 0;

    /**
     * True from an onShow made while this page is the current screen until the next onHide; the
     * progress thread reads it as well as the UI thread, and animation end listeners check it
     * before chaining more stylus motion.
     */
    private boolean isShown = false;
    /**
     * Cleared by the first onShow, which creates both worker threads and binds MusicManager; until
     * then onTouchEvent swallows every event, and the delayed show scheduled by onWidgetAdded is
     * still allowed to run.
     */
    private boolean mIsFirstShow = true;

    private ValueAnimator mRotationAnim = null;

    /**
     * True while a finger drags the stylus head; updateStylus returns early while it is set so
     * playback callbacks cannot pull the arm away from the finger.
     */
    private boolean mDragStylus = false;
    private float mStylusDownX = 0;
    private float mStylusDownY = 0;

    private float mStylusLastX = 0;
    private float mStylusLastY = 0;

    /**
     * Offsets used to place the stylus pivot at (stylus width - mOffsetX, mOffsetY); the pivot
     * fields stay at -1 until the first lazy computation, which falls back to the stylus_width
     * dimension when the view has no width yet.
     */
    private int mOffsetX = -1;
    private int mOffsetY = -1;
    private int mStylusCenterX = -1;
    private int mStylusCenterY = -1;
    /**
     * Arm angles in degrees: the arm rests at 0, progress runs it from 5 at track start to 25 at
     * track end, and the playing rest position used by startStylusAnimation is their midpoint, 15.
     */
    private float mStylusStartRotate = 5;
    private float mStylusEndRotate = 25;

    private float mStylusRotate = 0;// 当前指针的角度
    private float mStylusOriginalRotate = 0;// 按下指针时，指针圆心点和手指位置之间的角度

    /**
     * Hit box of the stylus head in the stylus view's own coordinates, built once from the view
     * size on first touch; -1 marks unset. For a 200x400 stylus the offsets are 72 and 88, giving
     * x 0..128 and y 312..400.
     */
    private int mStylusHeadOffsetX = -1;
    private int mStylusHeadOffsetY = -1;
    private int mXMin = -1;
    private int mXMax = -1;
    private int mYMin = -1;
    private int mYMax = -1;

    /**
     * Time the stylus drag began; a release less than 150 ms later is handled as a tap that
     * toggles from the angle held at press time rather than the dragged angle.
     */
    private long mDragStylusTime = -1;
    private float mStylusDownRotate = 0;

    private TurntableLayout mTurntable;
    private ScrollTextView mSongName;
    private TextView mArTextView;
    private ImageView mAlbumImageAnim;

    private static final int TURNTABLE_ANIMATOR_DURATION = 400;

    private LyricView mLyricView;

    private ImageView mStylus;
    private ImageView mStylusHead;
    private ImageView mAlbumShade;
    private ImageView mPlayMode;

    private Handler mHandler = null;

    private MusicManager mMusicManager;

    private FrameLayout mTurntableLayoutAnim;

    /**
     * mStylusProgressAnim sweeps the arm toward 25 degrees over the remaining track time; the two
     * threads are created on the first onShow and stopped in recycle.
     */
    private ValueAnimator mStylusProgressAnim = null;
    private ProgressThread mProgressThread = null;
    private UpdateInfoThread mInfoThread = null;

    /**
     * Cross-fade between mAlbumImageAnim (current cover) and mAlbumFadeIn (incoming cover);
     * mCurrentAlbum is the round, scaled cover bitmap or null, in which case the default album
     * drawable is shown everywhere.
     */
    private ValueAnimator mAlbumFadeAnim = null;
    private ImageView mAlbumFadeIn;
    private Bitmap mCurrentAlbum = null;

    /**
     * A ring of MAX_ANIM (4) spare turntable layers for the swipe animation. mLastAnimTurntable
     * moves forward modulo 4 at each new gesture, so a layer still finishing its slide is not
     * reused until the index wraps round to it.
     */
    private FrameLayout[] mAnimTurntables = new FrameLayout[MAX_ANIM];
    private ImageView[] mAnimAlbums = new ImageView[MAX_ANIM];
    private ValueAnimator[] mTurntableAnim = new ValueAnimator[MAX_ANIM];
    private int mLastAnimTurntable = 0;

    /**
     * Message codes for mHandler: UPDATE_ALBUM comes from the info thread, RESET_AUTOPLAY_FLAG
     * from the progress thread, and GOTO_MUSIC is the delayed long press on the album.
     */
    private static final int RESET_AUTOPLAY_FLAG = 1;

    private static final int GOTO_MUSIC = 2;

    private static final int UPDATE_ALBUM = 0;
    /**
     * Set by the progress thread once playback is within 300 ms of the end; if MusicManager then
     * reports a new track while the page is shown, onMusicInfoUpdate plays the automatic slide.
     * Any swipe start clears it, as does a RESET_AUTOPLAY_FLAG message sent 300 ms after the
     * position drops back.
     */
    private boolean mAutoPlayNext = false;

    /**
     * Text shadow values are read as integer resources divided by 100, so a resource value of 150
     * gives 1.5; the colour is black with alpha 0x88.
     */
    private float shadow_dx = 0.0f;
    private float shadow_dy = 0.0f;
    private float shadow_dy_progressTips = 0.0f;
    private float shadow_radius = 0.0f;
    private int shadow_color = 0x88000000;

    /**
     * On ACTION_USER_PRESENT, which the platform sends when the user unlocks, the page is shown
     * again with the shake flag set if it is the current screen but currently hidden.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (!isShown && isInCurrentScreen()) {
                    onShow(true);
                }
            }
        }

    };

    /**
     * Cover spin state: each loop of mAlbumRotateAnim turns mTurntableLayoutAnim from
     * mAlbumRotateStart by 359 degrees over 20 s. The pivot fields hold the layer centre, and 0 in
     * either means it has not been computed yet.
     */
    private float mAlbumRotateStart = 0;
    private float mAlbumRotateEnd = 0;
    private float mTurntablePivotX = 0;
    private float mTurntablePivotY = 0;
    private final static float CIRCUMFERENCE = 359f;
    private final static int ALBUM_ROTATION_DURATION = 20000;
    private ValueAnimator mAlbumRotateAnim = null;
    private LinearInterpolator mLinearInterpolator = null;

    /**
     * Swipe distances in pixels from dimension resources: a slow release must move at least MIN to
     * change track, and MAX clamps the drag and is the full travel of a spare layer.
     */
    private int TURNTABLE_ANIMATOR_MIN_DISTANCE = (int) getResources()
            .getDimension(R.dimen.turntable_animator_min_distance);

    private int TURNTABLE_ANIMATOR_MAX_DISTANCE = (int) getResources()
            .getDimension(R.dimen.turntable_animator_max_distance);

    private static final int MAX_ANIM = 4;

    /**
     * Translation the main turntable layer is put back to after a non-animated swipe result.
     */
    private float mTurntableTranslationYDefault = 0;
    private int mTurntableWidth = 0;
    private int mTurntableHeight = 0;
    private int mTurntableMarginLeft = 0;
    private int mTurntableMarginTop = 0;
    private boolean mUpAnimation = true;

    private static final int FLING_MIN_VELOCITY = 200;

    /**
     * Shared TurntableInterpolator for stylus swings and turntable slides, created on first use.
     */
    private TurntableInterpolator mADInterpolator = null;

    /**
     * Touch bookkeeping: downX/downY are the reference point of the current gesture mode and are
     * moved when a hold turns into a swipe or scrub; lastX/lastY are the previous scrub point.
     */
    private int downX = -1;
    private int downY = -1;
    private int lastX = -1;
    private int lastY = -1;
    /**
     * Scrub target in milliseconds, seeded from the play position when scrubbing starts and sent
     * to seekTo on release.
     */
    private long mDrawProgress = -1;
    private long touchTime = 0;

    /**
     * isLongPress is set by the GOTO_MUSIC message and makes the rest of that gesture return
     * false; isClickAlbum marks a press that began on the album.
     */
    private boolean isLongPress = false;
    private boolean isClickAlbum = false;
    /**
     * True while a swipe, hold, scrub or slide owns the turntable; it blocks cover rotation, cover
     * fades and the worker threads' thumbnail and progress updates until the gesture or animation
     * ends.
     */
    private boolean isTurntableAnim = false;

    /**
     * mIsDJing is true while scrubbing; mDownInDJingArea is true while a finger is held still on
     * the disc outside the album, before it either moves 50 px (swipe) or waits 400 ms (scrub).
     */
    private boolean mIsDJing = false;
    private boolean mDownInDJingArea = false;
    /**
     * drawTurntable uses these to swap cover images only on the first move and whenever the drag
     * direction flips between up and down.
     */
    private boolean mIsMoveUp = false;
    private boolean mFirstMove = false;
    private float mDownTurntableRotation = 0;
    /**
     * Cleared when a second pointer appears; every later event except ACTION_DOWN is then ignored,
     * so the next gesture starts clean.
     */
    private boolean mCanHandleTouch = true;

    private VelocityTracker mVelocityTracker;

    /**
     * Hold time in ms on the album before the music app is opened.
     */
    private final int LONG_CLICK_ALBUM_TIME = 1000;

    /**
     * Action codes passed to the launcher adapter's addUserAction on play and on opening the app.
     */
    public final static int USER_ACTION_PLAY_MUSIC = 200580001;

    public final static int USER_ACTION_ENTER_APP_FROM_MUSICPAGE = 200580002;

    /**
     * Flattened component name, turned into a ComponentName by gotoMusicApp.
     */
    private static final String MUSICPACKAGE = "com.oppo.music/com.oppo.music.MainListActivity";

    /**
     * A stylus swing of 352 ms is the shake nudge; when it ends with the arm out of step with play
     * state, the corrective swing uses 600 ms instead, e.g. a paused arm nudged to 6 degrees
     * returns to 0 over 600 ms.
     */
    private static final long mShakeStartTime = 352;
    private static final long mShakeEndTime = 600;

    public MusicPageFrame(Context context) {
        this(context, null);
    }

    public MusicPageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Child views only exist after inflation, so all view lookups and listeners are set up here;
     * every view field is null before this call.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    private void init() {
        findViews();
    }

    /**
     * Reads shadow and layout dimensions, finds each child view and installs the stylus and
     * play-mode listeners; the cached margins and sizes feed the hit tests and spare layer
     * placement used later.
     */
    private void findViews() {
        Resources res = mContext.getResources();
        shadow_dx = (float) res.getInteger(R.integer.config_shadow_dx) / 100;
       
        shadow_dy = (float) res.getInteger(R.integer.config_shadow_dy) / 100;
        
        shadow_dy_progressTips=(float)res.getInteger(R.integer.config_shadow_progressTips_dy)/100;
        shadow_radius = (float) res.getInteger(R.integer.config_shadow_radius) / 100;

        mSongName = (ScrollTextView) findViewById(R.id.songname);
        mSongName.setFrame(this);
        mSongName.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadow_color);
        mArTextView = (TextView) findViewById(R.id.artist);
        mArTextView.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadow_color);
        mLyricView = (LyricView) findViewById(R.id.lrc_view);
        mLyricView.setMusicPageFrame(this);
        mStylusHead = (ImageView) findViewById(R.id.stylushead);
        mStylus = (ImageView) findViewById(R.id.stylus);
        // Dragging the stylus head pauses playback and lets the arm follow the finger; the release
        // decides play or pause. The listener returns false so the stylus view's own touch
        // handling still runs for each event.
        mStylus.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventaction = event.getAction();
                float x = event.getX();
                float y = event.getY();

                switch (eventaction) {
                    case MotionEvent.ACTION_MOVE:
                        if (mDragStylus) {
                            drawStylus(x, y);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mStylusDownX = x;
                        mStylusDownY = y;
                        // Only a press inside the head box starts a drag; the adapter is switched
                        // to intercept so later moves of this gesture come here.
                        if (isInStylusHead(mStylusDownX, mStylusDownY) && !mDragStylus
                                && mWidgetLauncherAdapter != null) {
                            mDragStylusTime = System.currentTimeMillis();
                            mStylusDownRotate = mStylusRotate;
                            mDragStylus = true;
                            mWidgetLauncherAdapter.setWidgetIntercept(true);
                            // Same lazy pivot computation as in drawStylus, repeated here because
                            // the press may be the first time the stylus has a measured width.
                            if (mStylusCenterX <= 0 || mStylusCenterY <= 0) {
                                if (mStylus.getWidth() > 0) {
                                    mStylusCenterX = mStylus.getWidth() - mOffsetX;
                                    mStylusCenterY = mOffsetY + 0;
                                } else {
                                    mStylusCenterX = (int) (mContext.getResources().getDimension(
                                            R.dimen.stylus_width) - mOffsetX);
                                    mStylusCenterY = mOffsetY + 0;
                                }
                            }
                            // Angle of the finger around the pivot in degrees, with atan2 given x
                            // first so 0 points along +y; computeRotateDegree compares later
                            // finger angles against it. A press straight below the pivot on screen
                            // gives 180.
                            mStylusOriginalRotate = (float) (Math.atan2(mStylusCenterX
                                    - mStylusDownX,
                                    mStylusCenterY - mStylusDownY) * 180 / Math.PI);
                            // Grabbing the arm while playing stops the progress sweep, pauses, and
                            // hides the head image until a play swing ends at 15 degrees.
                            if (mMusicManager != null && mMusicManager.isPlaying()) {
                                clearStylusProgressAnim();
                                mMusicManager.playOrPauseMusic(false);
                                mStylusHead.setVisibility(View.GONE);
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mDragStylus) {
                            // A tap under 150 ms toggles from the pre-drag angle: an arm below 5
                            // degrees starts playback and swings to 15, otherwise it pauses and
                            // swings to 0. A longer drag uses the angle reached instead, so
                            // releasing at 5 or more plays.
                            if (System.currentTimeMillis() - mDragStylusTime < 150) {
                                if (mMusicManager != null) {
                                    boolean needplay = mStylusDownRotate < mStylusStartRotate ? true
                                            : false;
                                    startStylusAnimation(needplay);
                                    mMusicManager.playOrPauseMusic(needplay);

                                    if (needplay) {
                                        mWidgetLauncherAdapter.addUserAction(USER_ACTION_PLAY_MUSIC);
                                    }
                                }
                            } else {
                                if (mMusicManager != null) {
                                    boolean needplay = mStylusRotate >= mStylusStartRotate ? true
                                            : false;
                                    startStylusAnimation(needplay);
                                    mMusicManager.playOrPauseMusic(needplay);
                                    if (needplay) {
                                        mWidgetLauncherAdapter.addUserAction(USER_ACTION_PLAY_MUSIC);
                                    }
                                }
                            }
                            // Clearing the flag lets updateStylus react to play-state callbacks
                            // again.
                            mDragStylus = false;
                        }
                        break;
                }

                return false;
            }
        });

        mStylus.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        mPlayMode = (ImageView) findViewById(R.id.playmode);
        // Each click steps the play mode one place round a fixed cycle and refreshes the icon.
        mPlayMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setPlayMode();
            }
        });

        mProgressTipsViewUp = (TextView) findViewById(R.id.progressTipsUp);
        mProgressTipsViewUp.setShadowLayer(shadow_radius, shadow_dx,
                shadow_dy_progressTips, shadow_color);
        mProgressTipsViewDown = (TextView) findViewById(R.id.progressTipsDown);
        mProgressTipsViewDown.setShadowLayer(shadow_radius, shadow_dx,
                shadow_dy_progressTips, shadow_color);

        mTurntable = (TurntableLayout) findViewById(R.id.turntable);
        mAlbumImageAnim = (ImageView) findViewById(R.id.album_anim);
        mAlbumFadeIn = (ImageView) findViewById(R.id.album_fadein);
        mTurntableLayoutAnim = (FrameLayout) findViewById(R.id.turntable_anim);

        // Album and turntable rectangles in frame coordinates; the album's margins are relative to
        // the turntable's.
        mAlbumWidth = (int) res.getDimension(R.dimen.album_width);
        mAlbumHeight = (int) res.getDimension(R.dimen.album_height);
        mAlbumMarginLeft = (int) res.getDimension(R.dimen.album_marginLeft);
        mAlbumMarginTop = (int) res.getDimension(R.dimen.album_marginTop);

        mTurntableWidth = (int) res.getDimension(R.dimen.turntable_width);
        mTurntableHeight = (int) res.getDimension(R.dimen.turntable_height);
        mTurntableMarginLeft = (int) res.getDimension(R.dimen.turntable_marginLeft);
        mTurntableMarginTop = (int) res.getDimension(R.dimen.turntable_marginTop);

        // Pixel offsets from the stylus's right edge and top that place the rotation pivot.
        mOffsetX = (int) mContext.getResources().getDimension(R.dimen.offsetx);
        mOffsetY = (int) mContext.getResources().getDimension(R.dimen.offsety);

        mAlbumShade = (ImageView) findViewById(R.id.album_shade);
    }

    /**
     * Album rectangle, inclusive on all edges: with turntable margin left 100, album margin left
     * 50 and width 200, x from 150 to 350 counts as inside.
     */
    private boolean isInAlbumArea(int x, int y) {
        int xMin = mTurntableMarginLeft + mAlbumMarginLeft;
        int xMax = xMin + mAlbumWidth;
        int yMin = mTurntableMarginTop + mAlbumMarginTop;
        int yMax = yMin + mAlbumHeight;
        if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive 100x100 box around (x0, y0): for (100,100), (150,60) is around and (151,100) is
     * not.
     */
    private boolean isAround(int x0, int y0, int x, int y) {
        int xMin = x0 - 50;
        int xMax = x0 + 50;
        int yMin = y0 - 50;
        int yMax = y0 + 50;
        if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
            return true;
        }
        return false;
    }

    /**
     * Follows a vertical swipe with the spare layer at mLastAnimTurntable. Moving down slides that
     * layer, carrying the current cover at its press rotation, down and fades it out over a blank
     * disc; moving up brings a blank disc up from MAX below and fades it in over the current
     * cover.
     */
    private void drawTurntable(int y0, int y) {
        drawTurntableOut(mLastAnimTurntable);
        if (mAnimAlbums[mLastAnimTurntable] == null
                || mAnimTurntables[mLastAnimTurntable] == null) {
            return;
        }

        float deltY = y - y0;

        // Clamping to MAX keeps both alpha formulas in their 0..1 range.
        if (deltY > TURNTABLE_ANIMATOR_MAX_DISTANCE) {
            deltY = TURNTABLE_ANIMATOR_MAX_DISTANCE;
        } else if (deltY < -TURNTABLE_ANIMATOR_MAX_DISTANCE) {
            deltY = -TURNTABLE_ANIMATOR_MAX_DISTANCE;
        }

        // Downward drag: the spare layer takes the current cover while the main layer shows the
        // default one at rotation 0.
        if (deltY > 0) {
            if (mIsMoveUp || mFirstMove) {
                mFirstMove = false;
                mIsMoveUp = false;
                if (mCurrentAlbum != null) {
                    mAnimAlbums[mLastAnimTurntable].setImageBitmap(mCurrentAlbum);
                } else {
                    mAnimAlbums[mLastAnimTurntable].setImageResource(
                            R.drawable.default_album);
                }
                mAnimTurntables[mLastAnimTurntable].setRotation(mDownTurntableRotation);
                mAlbumImageAnim.setImageResource(R.drawable.default_album);
                mTurntableLayoutAnim.setRotation(0);
            }

            // alpha = -sin((d - MAX) * pi / (2 * MAX)), which is 1 at d = 0 and 0 at d = MAX. With
            // MAX 300 and d 150 it is sin(pi/4), about 0.71.
            float alpha = 1;
            if (deltY > 0 && deltY < TURNTABLE_ANIMATOR_MAX_DISTANCE) {
                alpha = 0.f - FloatMath
                        .sin((float) ((deltY - TURNTABLE_ANIMATOR_MAX_DISTANCE) * Math.PI / (TURNTABLE_ANIMATOR_MAX_DISTANCE * 2)));
            } else if (deltY >= TURNTABLE_ANIMATOR_MAX_DISTANCE) {
                alpha = 0.f;
            }

            mAnimTurntables[mLastAnimTurntable].setAlpha(alpha);
            mAnimTurntables[mLastAnimTurntable].setTranslationY(mTurntableMarginTop
                    + deltY);
        } else {
            // Upward drag: images swap the other way, so the main layer keeps the current cover at
            // its press rotation and the spare gets a blank disc.
            if (!mIsMoveUp || mFirstMove) {
                mFirstMove = false;
                mIsMoveUp = true;
                mAnimAlbums[mLastAnimTurntable].setImageResource(R.drawable.default_album);
                mAnimTurntables[mLastAnimTurntable].setRotation(0);
                if (mCurrentAlbum != null) {
                    mAlbumImageAnim.setImageBitmap(mCurrentAlbum);
                } else {
                    mAlbumImageAnim.setImageResource(R.drawable.default_album);
                }
                mTurntableLayoutAnim.setRotation(mDownTurntableRotation);
            }
            // The main layer must sit at its resting place while the spare layer rises over it.
            if (0 != mTurntableLayoutAnim.getTranslationY()) {
                mTurntableLayoutAnim.setTranslationY(0);
            }

            // alpha = sin((|d| - MAX) * pi / (2 * MAX)) + 1, rising from 0 at d = 0 to 1 at |d| =
            // MAX; the layer moves from MAX below the turntable top up to the top at the same
            // time.
            float alpha = 0;
            if (-deltY > 0 && -deltY < TURNTABLE_ANIMATOR_MAX_DISTANCE) {
                alpha = FloatMath
                        .sin((float) (((-deltY) - TURNTABLE_ANIMATOR_MAX_DISTANCE) * Math.PI / (TURNTABLE_ANIMATOR_MAX_DISTANCE * 2))) + 1f;
            } else if (-deltY >= TURNTABLE_ANIMATOR_MAX_DISTANCE) {
                alpha = 1f;
            }

            mAnimTurntables[mLastAnimTurntable].setAlpha(alpha);
            mAnimTurntables[mLastAnimTurntable].setTranslationY(
                    TURNTABLE_ANIMATOR_MAX_DISTANCE + deltY + mTurntableMarginTop);
        }
    }

    /**
     * Tests a point in the stylus view's coordinates against the head box: the lower-left part of
     * the image, 36 percent of the width short of the right edge and 22 percent of the height
     * high.
     */
    private boolean isInStylusHead(float x, float y) {
        if (-1 == mStylusHeadOffsetX || -1 == mStylusHeadOffsetY) {
            mStylusHeadOffsetX = (int) (mStylus.getWidth() * 0.36);
            mStylusHeadOffsetY = (int) (mStylus.getHeight() * 0.22);
        }
        // Box edges are cached once; after a size change the old values stay.
        if (-1 == mXMin || -1 == mYMin || -1 == mXMax || -1 == mYMax) {
            mXMin = 0;
            mXMax = mStylus.getWidth() - mStylusHeadOffsetX;
            mYMin = mStylus.getHeight() - mStylusHeadOffsetY;
            mYMax = mStylus.getHeight();
        }
        if (x >= mXMin && x <= mXMax && y >= mYMin && y <= mYMax) {
            return true;
        }

        return false;
    }

    /**
     * Turns the arm to follow a drag at (x, y) in stylus view coordinates, storing the angle in
     * mStylusRotate so the release handler can read it.
     */
    public void drawStylus(float x, float y) {

        // Moves of 2 px or less (squared distance at most 4) are ignored: a step of (1,1) gives 2
        // and is skipped, (2,1) gives 5 and is processed.
        if (Math.pow(x - mStylusLastX, 2) + Math.pow(y - mStylusLastY, 2) <= Math.pow(2, 2))
            return;

        if (mStylusCenterX <= 0 || mStylusCenterY <= 0) {
            if (mStylus.getWidth() > 0) {
                mStylusCenterX = mStylus.getWidth() - mOffsetX;
                mStylusCenterY = mOffsetY + 0;
            } else {
                mStylusCenterX = (int) (mContext.getResources().getDimension(R.dimen.stylus_width)
                        - mOffsetX);
                mStylusCenterY = mOffsetY + 0;
            }
        }

        // Setting the pivot only when it differs avoids a redundant property change on every move.
        if (mStylus.getPivotX() != mStylusCenterX || mStylus.getPivotY() != mStylusCenterY) {
            mStylus.setPivotX(mStylusCenterX);
            mStylus.setPivotY(mStylusCenterY);
        }
        float rotatedegree = computeRotateDegree(mStylusCenterX, mStylusCenterY,
                mStylusDownX, mStylusDownY, x, y);

        mStylusRotate = rotatedegree;
        mStylus.setRotation(mStylusRotate);
        mStylusLastX = x;
        mStylusLastY = y;
    }

    /**
     * Takes the finger's current angle about the pivot and adds the difference between the press
     * angle and it to the arm's current angle, then folds the sum into -180..180 and clamps it to
     * the arm range.
     */
    public float computeRotateDegree(float x0, float y0, float downx, float downy, float x, float y) {
        float stylusMoveRotate = (float) (Math.atan2(x0 - x, y0 - y) * 180 / Math.PI);
        float degree = mStylusRotate + mStylusOriginalRotate - stylusMoveRotate;

        // 此处的逻辑是为了把角度转为（-180～180）
        degree = degree - (int) degree / 360 * 360;
        degree = degree - (int) degree / 180 * 360;

        // After the two folding steps, 370 becomes 10 and 200 becomes -160; the clamp then keeps
        // 0..25, so -160 ends as 0 and 40 ends as 25.
        degree = Math.max(Math.min(degree, mStylusEndRotate), 0f);
        return degree;
    }

    /**
     * A layout change while music plays calls onShow(false) so the page refreshes against the new
     * geometry.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mMusicManager != null && mMusicManager.isPlaying()) {
            if (changed) {
                onShow(false);
            }
        }
    }

    /**
     * Maps the play position linearly onto 5..25 degrees; needs a bound MusicManager. With
     * duration 200000 ms and position 50000 ms the arm angle is 5 + 20 * 0.25 = 10.
     */
    public float getCurrentProgress() {
        long totalProgress = mMusicManager.getDuration();
        long currentProgress = mMusicManager.getCurrentPosition();
        // An unknown duration or a position at or past the end gives 5 while playing and 0 while
        // paused.
        if (0 < totalProgress && 0 < (totalProgress - currentProgress)) {
            float progress = mStylusStartRotate
                    + (mStylusEndRotate - mStylusStartRotate) * currentProgress / totalProgress;

            progress = Math.min(progress, mStylusEndRotate);
            progress = Math.max(progress, mStylusStartRotate);
            return progress;
        } else {
            if (mMusicManager.isPlaying()) {
                return mStylusStartRotate;
            } else {
                return 0;
            }
        }
    }

    /**
     * Cancels and drops the progress sweep; safe to call when none is running.
     */
    public void clearStylusProgressAnim() {
        if (mStylusProgressAnim != null) {
            mStylusProgressAnim.cancel();
            mStylusProgressAnim = null;
        }
    }

    /**
     * Sweeps the arm linearly from the current progress angle to 25 degrees over the remaining
     * track time, so it arrives exactly at track end. From 10 degrees with 150000 ms left, it
     * moves 0.1 degree per second.
     */
    public void stylusProgressAnimation() {
        clearStylusProgressAnim();
        // Nothing starts when no time remains or the duration is unknown.
        long duration = mMusicManager.getDuration() - mMusicManager.getCurrentPosition();
        if (0 < duration) {

            if (mStylusCenterX <= 0 || mStylusCenterY <= 0) {
                if (mStylus.getWidth() > 0) {
                    mStylusCenterX = mStylus.getWidth() - mOffsetX;
                    mStylusCenterY = mOffsetY + 0;
                } else {
                    mStylusCenterX = (int) (mContext.getResources().getDimension(R.dimen.stylus_width)
                            - mOffsetX);
                    mStylusCenterY = mOffsetY + 0;
                }
            }

            if (mStylus.getPivotX() != mStylusCenterX || mStylus.getPivotY() != mStylusCenterY) {
                mStylus.setPivotX(mStylusCenterX);
                mStylus.setPivotY(mStylusCenterY);
            }

            // Captured once so the listener interpolates between fixed ends even as mStylusRotate
            // changes.
            final float startLocation = getCurrentProgress();
            final float endLocation = mStylusEndRotate;
            mStylusProgressAnim = ValueAnimator.ofFloat(0, 1).setDuration(duration);
            if (mLinearInterpolator == null) {
                mLinearInterpolator = new LinearInterpolator();
            }
            mStylusProgressAnim.setInterpolator(mLinearInterpolator);
            mStylusProgressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    float inverse = 1.0f - fraction;
                    if (mStylus != null && mMusicManager != null) {
                        mStylusRotate = (startLocation * inverse + endLocation * fraction);
                        mStylus.setRotation(mStylusRotate);
                    }
                }
            });
            mStylusProgressAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {

                }
            });
            mStylusProgressAnim.start();
        }
    }

    public void clearStylusRotationAnim() {
        if (mRotationAnim != null) {
            mRotationAnim.cancel();
            mRotationAnim = null;
        }
    }

    /**
     * Default swing time of 260 ms.
     */
    public void startStylusAnimation(boolean isPlaying) {
        startStylusAnimation(isPlaying, 260);
    }

    /**
     * The target is 15 degrees when playing and 0 when paused.
     */
    public void startStylusAnimation(final boolean isPlaying, long duration) {
        startStylusAnimation(isPlaying, duration,
                isPlaying ? (mStylusStartRotate + mStylusEndRotate) / 2 : 0);
    }

    /**
     * Swings the arm from its current angle to endRotation. When the swing ends with the page
     * shown, it checks play state again and starts a corrective swing if the arm disagrees, so a
     * state change during the swing is not lost.
     */
    public void startStylusAnimation(final boolean isPlaying, final long duration,
            final float endRotation) {
        // Already at rest and asked to pause: only the head is hidden.
        if (mStylusRotate == 0 && !isPlaying) {
            mStylusHead.setVisibility(View.GONE);
            return;
        }
        // Already at the target while playing: no animation, and the head is shown only when that
        // target is the 15-degree rest.
        if (mStylusRotate == endRotation && isPlaying) {
            if (mStylusRotate == (mStylusStartRotate + mStylusEndRotate) / 2) {
                mStylusHead.setVisibility(View.VISIBLE);
            }
            return;
        }
        clearStylusRotationAnim();
        clearStylusProgressAnim();

        if (mStylusCenterX <= 0 || mStylusCenterY <= 0) {
            if (mStylus.getWidth() > 0) {
                mStylusCenterX = mStylus.getWidth() - mOffsetX;
                mStylusCenterY = mOffsetY + 0;
            } else {
                mStylusCenterX = (int) (mContext.getResources().getDimension(R.dimen.stylus_width)
                        - mOffsetX);
                mStylusCenterY = mOffsetY + 0;
            }
        }

        // Starting from the live angle means an interrupted swing continues from where it stopped,
        // not from its old start.
        final float startRotation = mStylusRotate;
        mRotationAnim = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        if (mADInterpolator == null) {
            mADInterpolator = new TurntableInterpolator();
        }
        mRotationAnim.setInterpolator(mADInterpolator);
        // The start callback hides the head when paused and reapplies the pivot, because the pivot
        // fields may have just been computed.
        mRotationAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (mMusicManager == null || mStylusHead == null) {
                    return;
                }
                boolean isplaying = mMusicManager.isPlaying();
                if (!isplaying) {
                    mStylusHead.setVisibility(View.GONE);
                }

                if (mStylus != null) {
                    mStylus.setPivotX(mStylusCenterX);
                    mStylus.setPivotY(mStylusCenterY);
                }

            }

            public void onAnimationEnd(Animator animation) {
                if (mMusicManager == null || mStylus == null) {
                    return;
                }
                boolean isplaying = mMusicManager.isPlaying();

                // Follow-up swings only run when this swing reached its target; a cancelled swing
                // leaves the arm short of it and skips them.
                if (mStylusRotate == endRotation && isShown) {

                    if (isplaying && mStylusRotate == (mStylusStartRotate + mStylusEndRotate) / 2) {
                        mStylusHead.setVisibility(View.VISIBLE);
                    }

                    // Arm away from 0 but paused goes back to 0; arm below 15 while playing goes
                    // up to 15. A 352 ms shake nudge is followed by a 600 ms swing, any other
                    // duration is reused.
                    if (0 != mStylusRotate && !isplaying) {
                        startStylusAnimation(false, (duration != mShakeStartTime) ? duration
                                : mShakeEndTime);
                    } else if (mStylusRotate < (mStylusStartRotate + mStylusEndRotate) / 2
                            && isplaying) {
                        startStylusAnimation(true, (duration != mShakeStartTime) ? duration
                                : mShakeEndTime);
                    }

                }

            }
        });

        mRotationAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float inverse = 1.0f - fraction;
                // The first frame with fraction 0 is skipped so the arm is not written with its
                // own start value.
                if (mStylus != null && 0 != fraction) {
                    mStylusRotate = (startRotation * inverse + endRotation * fraction);
                    mStylus.setRotation(mStylusRotate);
                }
            }
        });

        mRotationAnim.start();
    }

    /**
     * The handler binds to the thread that runs onAttachedToWindow, so the messages the worker
     * threads send and the runnables they post run there.
     */
    private void initHandler() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_ALBUM:
                        updateAlbum();
                        break;
                    case RESET_AUTOPLAY_FLAG:
                        mAutoPlayNext = false;
                        break;
                    // Fires LONG_CLICK_ALBUM_TIME after an album press unless a move off the album
                    // or a release removes it first; isLongPress makes the rest of the gesture
                    // return false.
                    case GOTO_MUSIC:
                        isLongPress = true;
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                        gotoMusicApp();
                        break;
                    default:
                        break;
                }
            };
        };
    }

    /**
     * mHandler must exist before the first onShow posts to it, and the receiver registered here is
     * unregistered in onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        initHandler();

        setVisibility(View.VISIBLE);

        // The adapter must be initialised before isInCurrentScreen can answer true.
        mWidgetLauncherAdapter.initAdapter(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
    }

    public MusicManager getMusicManager() {
        return mMusicManager;
    }

    /**
     * Teardown order: recycle stops the animations and threads and drops the handler, then the
     * adapter interests, MusicManager listeners and receiver are released before the view itself
     * detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        recycle();

        mWidgetLauncherAdapter.unregisterInterests(getContext());

        // clear refer of frame in mMusicManager.
        if (mMusicManager != null && getContext() == MusicManager.getMusicManagerContext()) {
            // Listeners are detached and the manager ended only when this frame's context equals
            // the one MusicManager reports, so a frame created with another context leaves the
            // manager as it is.
            mMusicManager.setMusicInfoUpdateListener(null);
            mMusicManager.setLyricInfoUpdateListener(null);
            mMusicManager.setWidgetStateCallback(null);
            mMusicManager.end();
            mMusicManager = null;
        }

        mContext.unregisterReceiver(mReceiver);

        super.onDetachedFromWindow();

    }

    /**
     * The first call binds MusicManager, starts both worker threads and schedules widgetAddedOver
     * 700 ms later; each call then marks the page shown if it is current and refreshes lyrics,
     * text and play-mode icon.
     */
    @Override
    public void onShow(boolean isShake) {
        if (mIsFirstShow) {
            mProgressThread = new ProgressThread();
            mInfoThread = new UpdateInfoThread();
            mMusicManager = MusicManager.getInstance(getContext());
            mMusicManager.setMusicInfoUpdateListener(this);
            mMusicManager.setLyricInfoUpdateListener(mLyricView);
            mMusicManager.setWidgetStateCallback(this);

            updateSongName();
            // Posting needs mHandler, which exists only after onAttachedToWindow.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMusicManager != null) {
                        mMusicManager.widgetAddedOver();
                    }
                }
            }, 700);
            mIsFirstShow = false;

        }
        // musicPageShown is sent only on the hidden-to-shown transition, never twice in a row.
        if (!isShown && isInCurrentScreen()) {
            isShown = true;
            if (mMusicManager != null) {
                mMusicManager.musicPageShown(isShown, isShake);
            }
        }
        if (mMusicManager != null) {
            mMusicManager.refreshLyric();
        }
        updateSongName();
        updateArtist();
        updateRepeatAndShuffleButtobImage();
    }

    /**
     * Sends musicPageShown(false) only on the shown-to-hidden transition and always stops lyric
     * refreshing.
     */
    @Override
    public void onHide() {
        if (isShown) {
            isShown = false;
            if (mMusicManager != null) {
                mMusicManager.musicPageShown(isShown);
            }
        }
        if (mMusicManager != null) {
            mMusicManager.stopFreshLyric();
        }
    }

    /**
     * Gives the freshly added widget 1000 ms, then shows it if it is the current screen and no
     * show has happened yet.
     */
    @Override
    public void onWidgetAdded() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInCurrentScreen() && mIsFirstShow) {
                    onShow(true);
                }
            }
        }, 1000);
    }

    /**
     * Cycle: SHUFFLE_NORMAL to REPEAT_NONE to REPEAT_CURRENT to REPEAT_ALL and back. A mode
     * outside these four is left unchanged, though the icon is still refreshed.
     */
    private void setPlayMode() {
        if (mMusicManager != null) {
            int playMode = mMusicManager.getPlaymode();
            MyLog.d(TAG, "setPlayMode----" + "playMode=" + playMode);
            if (playMode == MusicManager.MusicInfo.SHUFFLE_NORMAL) {
                mMusicManager.setPlayMode(MusicManager.MusicInfo.REPEAT_NONE);
            } else if (playMode == MusicManager.MusicInfo.REPEAT_NONE) {
                mMusicManager.setPlayMode(MusicManager.MusicInfo.REPEAT_CURRENT);
            } else if (playMode == MusicManager.MusicInfo.REPEAT_CURRENT) {
                mMusicManager.setPlayMode(MusicManager.MusicInfo.REPEAT_ALL);
            } else if (playMode == MusicManager.MusicInfo.REPEAT_ALL) {
                mMusicManager.setPlayMode(MusicManager.MusicInfo.SHUFFLE_NORMAL);
            }

            updateRepeatAndShuffleButtobImage();
        }
    }

    /**
     * Picks the icon for the current play mode; any mode other than the three repeat modes shows
     * the shuffle icon.
     */
    private void updateRepeatAndShuffleButtobImage() {
        if (mPlayMode != null && mMusicManager != null) {

            MyLog.d(TAG, "updateRepeatAndShuffleButtobImage----" + "playMode="
                    + mMusicManager.getPlaymode());
            switch (mMusicManager.getPlaymode()) {
                case MusicManager.MusicInfo.REPEAT_NONE:
                    mPlayMode.setImageResource(R.drawable.repeat_off_icon);
                    break;
                case MusicManager.MusicInfo.REPEAT_CURRENT:
                    mPlayMode.setImageResource(R.drawable.repeat_single_icon);
                    break;
                case MusicManager.MusicInfo.REPEAT_ALL:
                    mPlayMode.setImageResource(R.drawable.repeat_all_icon);
                    break;
                default:
                    mPlayMode.setImageResource(R.drawable.shuffle_icon);
                    break;
            }

        } else {
            MyLog.w(TAG, "updateRepeatAndShuffleButtobImage----playMode=null, return");
        }
    }

    public boolean isInCurrentScreen() {
        return mWidgetLauncherAdapter != null ? mWidgetLauncherAdapter.isInCurrentScreen() : false;
    }

    /**
     * Reports isShown, or false when there is no adapter.
     */
    @Override
    public boolean isShowing() {
        return mWidgetLauncherAdapter == null ? false : isShown;
    }

    /**
     * A fling from the host while shown switches the track with an animated slide: the next spare
     * layer is prepared as a swipe start would prepare it, and the slide's end calls
     * preOrNextMusic(up). Returns false when hidden so the host can handle it.
     */
    @Override
    public boolean onBackFling(boolean up) {
        if (isShown) {
            // 取消前面的动画.
            clearAlbumRotate();
            clearAlbumAnim();
            isTurntableAnim = true;
            if (mHandler.hasMessages(RESET_AUTOPLAY_FLAG)) {
                mHandler.removeMessages(RESET_AUTOPLAY_FLAG);
            }
            mAutoPlayNext = false;

            // Advances to a fresh spare layer and records the rotation the cover has when the
            // slide starts.
            mLastAnimTurntable = (mLastAnimTurntable + 1) % MAX_ANIM;
            mDownTurntableRotation = mTurntableLayoutAnim.getRotation();
            drawTurntableOut(mLastAnimTurntable);

            // For a downward fling the spare keeps the cover's rotation and the main layer goes
            // blank; for an upward one the spare starts invisible, MAX below the turntable top.
            if (!up) {
                mAnimTurntables[mLastAnimTurntable].setRotation(
                        mTurntableLayoutAnim.getRotation());
                mAlbumImageAnim.setImageResource(R.drawable.default_album);
                mTurntableLayoutAnim.setRotation(0);
            } else {
                mAnimAlbums[mLastAnimTurntable].setImageResource(R.drawable.default_album);
                mAnimTurntables[mLastAnimTurntable]
                        .setRotation(0);
                mAnimTurntables[mLastAnimTurntable].setAlpha(0f);
                mAnimTurntables[mLastAnimTurntable]
                        .setTranslationY(TURNTABLE_ANIMATOR_MAX_DISTANCE + mTurntableMarginTop);

            }
            doTurntableAnimation(true, up, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards commands to the adapter, or returns null without one.
     */
    public Object onCommand(int action, int[] params, Object obj) {
        return mWidgetLauncherAdapter != null ? mWidgetLauncherAdapter.onCommand(action, params,
                obj) : null;
    }

    public void updateViewsState(boolean musicChanged) {
        updateViewsState(musicChanged, false);
    }

    /**
     * Text is always refreshed; stylus and play-mode icon only when the track did not change,
     * since a new track is handled by the slide and cover paths.
     */
    public void updateViewsState(boolean musicChanged, boolean isShake) {
        MyLog.d(TAG, "updateViewsState musicChanged = " + musicChanged);

        updateSongName();
        updateArtist();
        if (!musicChanged) {
            updateStylus(isShake);
            updateRepeatAndShuffleButtobImage();
        }
    }

    public void updateStylus() {
        updateStylus(false);
    }

    /**
     * Brings the arm in line with play state: animated when shown, set directly when hidden. Does
     * nothing during a stylus drag or without a bound manager.
     */
    public void updateStylus(boolean isShake) {
        if ((mMusicManager != null) && (mStylus != null)) {

            if (mDragStylus) {
                return;
            }

            // A shake while paused nudges the arm 150 ms later to 6 degrees, or 7 if it already
            // sits at 6 so the target check in startStylusAnimation does not skip it; the end
            // listener then sends it back to 0.
            if (isShake && (mMusicManager != null) && (!mMusicManager.isPlaying())) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        startStylusAnimation(true, mShakeStartTime,
                                mStylusRotate == 6 ? 6 + 1 : 6);
                    }
                },
                        150);
                return;
            }

            if (mStylusCenterX <= 0 || mStylusCenterY <= 0) {
                if (mStylus.getWidth() > 0) {
                    mStylusCenterX = mStylus.getWidth() - mOffsetX;
                    mStylusCenterY = mOffsetY + 0;
                } else {
                    mStylusCenterX = (int) (mContext.getResources().getDimension(R.dimen.stylus_width)
                            - mOffsetX);
                    mStylusCenterY = mOffsetY + 0;
                }
            }

            if (mStylus.getPivotX() != mStylusCenterX || mStylus.getPivotY() != mStylusCenterY) {
                mStylus.setPivotX(mStylusCenterX);
                mStylus.setPivotY(mStylusCenterY);
            }

            // While hidden the arm jumps to 15 or 0 so no animator runs for an invisible page.
            if (mMusicManager.isPlaying()) {
                if (isShown) {
                    startStylusAnimation(true);
                } else {
                    mStylusRotate = (mStylusStartRotate + mStylusEndRotate) / 2;
                    mStylus.setRotation(mStylusRotate);
                }

            } else {
                if (isShown) {
                    startStylusAnimation(false);
                } else {
                    mStylusRotate = 0;
                    mStylus.setRotation(mStylusRotate);
                }

            }
        }
    }

    /**
     * Refreshes text and, on the same track, stylus, icon and cover spin. On a new track that
     * arrived within 300 ms of the previous track's end while shown, it plays the automatic slide
     * instead. Progress polling is restarted in every case.
     */
    @Override
    public void onMusicInfoUpdate(boolean musicChanged, boolean isShake) {
        if (mMusicManager == null) {
            Log.w(TAG, "onMusicInfoUpdate,null == mMusicManager return");
            return;
        }
        updateViewsState(musicChanged, isShake);
        if (!musicChanged) {
            albumRotate(mMusicManager.isPlaying());
        } else if (musicChanged && mAutoPlayNext && isShown) {
            if (mHandler.hasMessages(RESET_AUTOPLAY_FLAG)) {
                mHandler.removeMessages(RESET_AUTOPLAY_FLAG);
            }
            mAutoPlayNext = false;
            doTurntableAnimation(isShown, false, false, true);
        }
        updateProgress(true);
    }

    /**
     * Wakes the info thread to load the new cover; mInfoThread exists only after the first onShow.
     */
    @Override
    public void onMusicCoverUpdate(boolean musicChanged) {
        mInfoThread.updateThumb();
    }

    @Override
    public void onMusicLyricUpdate(boolean musicChanged) {
        if (mMusicManager != null) {
            mMusicManager.updateLyric(musicChanged);
        }
    }

    /**
     * Stops every stylus, fade, spin and slide animator, including all four slide layers, then
     * restarts spin and progress according to the current play state.
     */
    @Override
    public void onMusicAnimatorPaused() {
        clearStylusRotationAnim();
        clearStylusProgressAnim();
        clearAlbumAnim();
        // cancel() runs each slide animator's end listener, so a cancelled slide still applies its
        // final cover, track switch and layer removal.
        clearTurntableAnim(-1);
        albumRotate(mMusicManager != null ? mMusicManager.isPlaying() : false);
        updateProgress(mMusicManager != null ? mMusicManager.isPlaying() : false);

    }

    /**
     * Full refresh after a play-state change: lyrics, text, cover, arm, spin and progress polling.
     */
    @Override
    public void onMusicStateChanged() {
        if (mMusicManager == null) {
            Log.w(TAG, "onMusicStateChanged,null == mMusicManager");
            return;
        }
        onMusicLyricUpdate(false);
        updateSongName();
        updateArtist();
        updateAlbumWhenStopMusic();

        updateStylus();
        albumRotate(mMusicManager.isPlaying());
        updateProgress(true);
    }

    /**
     * Puts the cached cover back on the main layer, skipped during a slide so the slide's own
     * images are not overwritten.
     */
    public void updateAlbumWhenStopMusic() {
        if (mMusicManager == null || isTurntableAnim) {
            return;
        }
        if (mCurrentAlbum == null) {
            mAlbumImageAnim.setImageResource(R.drawable.default_album);
        } else {
            mAlbumImageAnim.setImageBitmap(mCurrentAlbum);
        }
    }

    /**
     * Runs on the handler thread after UPDATE_ALBUM: crops the manager's cover to a circle, scales
     * it to the album size, and cross-fades it in when the page is shown and no slide is running,
     * otherwise sets it directly.
     */
    public void updateAlbum() {
        if (mMusicManager != null) {
            Bitmap bm = mMusicManager.getCurrentAlbumImage();
            if (bm != null) {
                // compressAlbum recycles the round intermediate bitmap, so only mCurrentAlbum
                // survives this pair of calls.
                bm = toRoundBitmap(bm);
                mCurrentAlbum = compressAlbum(bm);
                mAlbumFadeIn.setImageBitmap(mCurrentAlbum);
            } else {
                mCurrentAlbum = null;
                mAlbumFadeIn.setImageResource(R.drawable.default_album);
            }
            albumFadeIn(isShown && !isTurntableAnim);
        }
    }

    public void clearAlbumAnim() {
        if (mAlbumFadeAnim != null) {
            mAlbumFadeAnim.cancel();
            mAlbumFadeAnim = null;
        }
    }

    /**
     * Over 800 ms after a 50 ms delay the old cover fades out as the new one fades in; at the end
     * the fade view is hidden and the main view takes the new cover unless a slide has started.
     */
    public void albumFadeIn(boolean animated) {
        clearAlbumAnim();
        if (animated) {
            mAlbumFadeAnim = ValueAnimator.ofFloat(0, 1).setDuration(800);
            mAlbumFadeAnim.setStartDelay(50);
            if (mLinearInterpolator == null) {
                mLinearInterpolator = new LinearInterpolator();
            }
            mAlbumFadeAnim.setInterpolator(mLinearInterpolator);

            mAlbumFadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    float inverse = 1.0f - fraction;
                    mAlbumImageAnim.setAlpha(inverse);
                    mAlbumFadeIn.setAlpha(fraction);
                }
            });

            mAlbumFadeAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // to update the first frame when alpha == 0
                    mAlbumFadeIn.setAlpha(0.0f);
                    mAlbumFadeIn.setVisibility(View.VISIBLE);
                }

                public void onAnimationEnd(Animator animation) {
                    mAlbumFadeIn.setVisibility(View.GONE);
                    mAlbumImageAnim.setAlpha(1.0f);
                    if (!isTurntableAnim) {//还原mAlbumImageAnim的图片
                        if (mCurrentAlbum != null) {
                            mAlbumImageAnim.setImageBitmap(mCurrentAlbum);
                        } else {
                            mAlbumImageAnim.setImageResource(R.drawable.default_album);
                        }
                    }
                }
            });

            mAlbumFadeAnim.start();
        } else {
            if (mCurrentAlbum != null) {
                mAlbumImageAnim.setImageBitmap(mCurrentAlbum);
            } else {
                mAlbumImageAnim.setImageResource(R.drawable.default_album);
            }
        }
    }

    /**
     * Shows the manager's track name, or an empty string with no manager.
     */
    public void updateSongName() {
        if (mSongName != null) {
            mSongName.setText(mMusicManager != null ? mMusicManager.getTrackName() : "");
        }
    }

    public void updateArtist() {
        if (mArTextView != null) {
            mArTextView.setText(mMusicManager != null ? mMusicManager.getArtistName() : "");
        }
    }

    /**
     * Scales the bitmap to mAlbumWidth by mAlbumHeight and recycles the input, so callers must not
     * use their bitmap afterwards. A 500x500 cover with a 250x250 album gets scale 0.5 on both
     * axes.
     */
    private Bitmap compressAlbum(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) mAlbumWidth) / width;
        float scaleHeight = ((float) mAlbumHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        bitmap.recycle();
        return newbmp;
    }

    /**
     * Produces a square ARGB_8888 bitmap holding the image masked to a circle. A 400x300 image is
     * cropped to x 50..350 for a 300x300 result with radius 150; a taller image such as 300x400
     * keeps its top 300x300 part.
     */
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Radius uses integer division, so an odd side such as 301 gives a radius of 150.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);

        paint.setAntiAlias(true);

        // Start fully transparent so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap only where the circle was drawn, which gives the round mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * Cancels any running spin and, when rotated is true, the page is shown and no slide is
     * running, starts an endless 20 s loop of 359 degrees from the cover's current angle so a
     * paused cover resumes where it stopped.
     */
    private void albumRotate(boolean rotated) {
        if (mTurntableLayoutAnim == null) {
            return;
        }
        // Pivot is the layer centre, from its measured size or from the turntable_*_anim
        // dimensions before layout.
        if (0 == mTurntablePivotX || 0 == mTurntablePivotY) {
            if (mTurntableLayoutAnim.getWidth() > 0 && mTurntableLayoutAnim.getHeight() > 0) {
                mTurntablePivotX = mTurntableLayoutAnim.getWidth() / 2;
                mTurntablePivotY = mTurntableLayoutAnim.getHeight() / 2;
            } else {
                mTurntablePivotX = mContext.getResources()
                        .getDimension(R.dimen.turntable_width_anim) / 2;
                mTurntablePivotY = mContext.getResources()
                        .getDimension(R.dimen.turntable_height_anim) / 2;
            }
            mTurntableLayoutAnim.setPivotX(mTurntablePivotX);
            mTurntableLayoutAnim.setPivotY(mTurntablePivotY);
        }
        clearAlbumRotate();
        if (rotated && isShown && !isTurntableAnim) {
            mAlbumRotateStart = mTurntableLayoutAnim.getRotation();
            mAlbumRotateEnd = mAlbumRotateStart + CIRCUMFERENCE;

            mAlbumRotateAnim = ValueAnimator.ofFloat(0, 1).setDuration(ALBUM_ROTATION_DURATION);
            mAlbumRotateAnim.setStartDelay(200);
            mAlbumRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
            if (mLinearInterpolator == null) {
                mLinearInterpolator = new LinearInterpolator();
            }
            mAlbumRotateAnim.setInterpolator(mLinearInterpolator);
            mAlbumRotateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    float inverse = 1.0f - fraction;
                    if (mTurntableLayoutAnim != null) {
                        mTurntableLayoutAnim.setRotation(mAlbumRotateStart * inverse
                                + mAlbumRotateEnd * fraction);
                    }
                }
            });

            mAlbumRotateAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                // cancel() also ends the animator, so this records the angle where the spin
                // stopped.
                public void onAnimationEnd(Animator animation) {
                    if (mTurntableLayoutAnim != null) {
                        mAlbumRotateStart = mTurntableLayoutAnim.getRotation();
                    }

                }
            });

            mAlbumRotateAnim.start();
        }
    }

    private void clearAlbumRotate() {
        if (mAlbumRotateAnim != null) {
            mAlbumRotateAnim.cancel();
            mAlbumRotateAnim = null;
        }
    }

    /**
     * Manual swipes pass auto as false.
     */
    private void doTurntableAnimation(final boolean animated, final boolean up, final boolean reset) {
        doTurntableAnimation(animated, up, reset, false);
    }

    /**
     * Finishes a turntable change. animated false applies the result at once; up is true when the
     * finger moved up; reset true returns to the current track and false switches with
     * preOrNextMusic(up); auto marks the slide after an automatic track change, where the track
     * has already moved on.
     */
    private void doTurntableAnimation(final boolean animated, final boolean up,
            final boolean reset, final boolean auto) {
        // Needs a bound manager; without one the spare layer and isTurntableAnim stay as they are.
        if (mMusicManager == null || mAlbumImageAnim == null) {
            return;
        }

        if (0 == mTurntablePivotX || 0 == mTurntablePivotY) {
            if (mTurntableLayoutAnim.getWidth() > 0 && mTurntableLayoutAnim.getHeight() > 0) {
                mTurntablePivotX = mTurntableLayoutAnim.getWidth() / 2;
                mTurntablePivotY = mTurntableLayoutAnim.getHeight() / 2;
            } else {
                mTurntablePivotX = mContext.getResources()
                        .getDimension(R.dimen.turntable_width_anim) / 2;
                mTurntablePivotY = mContext.getResources()
                        .getDimension(R.dimen.turntable_height_anim) / 2;
            }
            mTurntableLayoutAnim.setPivotX(mTurntablePivotX);
            mTurntableLayoutAnim.setPivotY(mTurntablePivotY);
        }
        clearAlbumAnim();
        clearAlbumRotate();

        final float turntableTranslationYStart;
        final float turntableAnimAlphaStart;
        final float turntableTranslationYEnd;
        final float turntableAnimAlphaEnd;
        final int turntableTranslationYDefault = mTurntableMarginTop;
        final float turntableRotationStart;
        final int duration;

        // Rotation recorded when the gesture started, restored when the slide is undone.
        turntableRotationStart = mDownTurntableRotation;
        if (!animated) {
            // A non-animated switch clears the cover and changes the track immediately; a
            // non-animated undo restores the cover for a downward drag and the original rotation.
            if (!reset) {
                mAlbumImageAnim.setImageResource(R.drawable.default_album);
                mCurrentAlbum = null;
                mMusicManager.preOrNextMusic(up);
                mTurntableLayoutAnim.setRotation(0);
            } else {
                if (!up) {
                    if (mCurrentAlbum != null) {
                        mAlbumImageAnim.setImageBitmap(mCurrentAlbum);
                    } else {
                        mAlbumImageAnim.setImageResource(R.drawable.default_album);
                    }
                }
                mTurntableLayoutAnim.setRotation(turntableRotationStart);
            }

            // Main layer back to full opacity and resting place, the gate lifted, spin and
            // progress restarted, then the spare layer is removed.
            mTurntableLayoutAnim.setAlpha(1.0f);
            mTurntableLayoutAnim.setTranslationY(mTurntableTranslationYDefault);
            isTurntableAnim = false;
            if (mMusicManager != null) {
                albumRotate(mMusicManager.isPlaying());
            }
            updateProgress(true);
            removeTurntableOut(mLastAnimTurntable);
        } else {
            // An automatic slide has no touch gesture to prepare a layer, so it advances the ring
            // and sets the gate itself.
            if (auto) {
                mLastAnimTurntable = (mLastAnimTurntable + 1) % MAX_ANIM;
                isTurntableAnim = true;
            }
            final int animIndex = mLastAnimTurntable;

            // 取消唱盘动画
            clearTurntableAnim((mLastAnimTurntable + 1) % MAX_ANIM);
            // 绘制额外的唱盘层.
            drawTurntableOut(animIndex);
            // 提前更换专辑封面
            if (auto) {
                // Prepares the layer as the gesture start would: a downward slide carries the
                // cover away, an upward one brings a blank disc from MAX below.
                if (!up) {
                    mAnimTurntables[animIndex].setRotation(
                            mTurntableLayoutAnim.getRotation());
                    mAlbumImageAnim.setImageResource(R.drawable.default_album);
                    mTurntableLayoutAnim.setRotation(0);
                } else {
                    mAnimAlbums[animIndex].setImageResource(R.drawable.default_album);
                    mAnimTurntables[animIndex]
                            .setRotation(0);
                    mAnimTurntables[animIndex].setAlpha(0f);
                    mAnimTurntables[animIndex]
                            .setTranslationY(TURNTABLE_ANIMATOR_MAX_DISTANCE + mTurntableMarginTop);
                }
            }

            int duration_tmp = TURNTABLE_ANIMATOR_DURATION;
            // The slide starts from wherever the drag left the layer.
            turntableTranslationYStart = mAnimTurntables[animIndex].getTranslationY();
            turntableAnimAlphaStart = mAnimTurntables[animIndex].getAlpha();
            float turntableTranslationYEnd_tmp = turntableTranslationYDefault;
            float turntableAnimAlphaEnd_tmp;
            // End states: reset&&up sinks back MAX and fades out in 200 ms; reset&&!up returns to
            // the top fully opaque in 200 ms; !reset&&up rises to the top opaque in 400 ms;
            // !reset&&!up sinks MAX and fades out in 400 ms. With MAX 300 and top 40, a reset&&up
            // slide from 240 ends at 340.
            if (reset && up) {
                turntableAnimAlphaEnd_tmp = 0;
                duration_tmp = TURNTABLE_ANIMATOR_DURATION / 2;
                turntableTranslationYEnd_tmp = turntableTranslationYDefault
                        + TURNTABLE_ANIMATOR_MAX_DISTANCE;
            } else if (reset && !up) {
                duration_tmp = TURNTABLE_ANIMATOR_DURATION / 2;
                turntableAnimAlphaEnd_tmp = 1.0f;
            } else if (!reset && up) {
                turntableAnimAlphaEnd_tmp = 1.0f;
            } else {
                turntableAnimAlphaEnd_tmp = 0;
                turntableTranslationYEnd_tmp = turntableTranslationYDefault
                        + TURNTABLE_ANIMATOR_MAX_DISTANCE;
            }
            turntableTranslationYEnd = turntableTranslationYEnd_tmp;
            duration = duration_tmp;
            turntableAnimAlphaEnd = turntableAnimAlphaEnd_tmp;

            mTurntableAnim[animIndex] = ValueAnimator.ofFloat(0, 1).setDuration(duration);
            if (mADInterpolator == null) {
                mADInterpolator = new TurntableInterpolator();
            }
            mTurntableAnim[animIndex].setInterpolator(mADInterpolator);
            mTurntableAnim[animIndex].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Alpha and translation move linearly between start and end as the
                    // interpolated fraction goes from 0 to 1.
                    float fraction = (Float) animation.getAnimatedValue();
                    float inverse = 1.0f - fraction;
                    if (mAnimTurntables[animIndex] != null) {
                        mAnimTurntables[animIndex].setAlpha(turntableAnimAlphaStart * inverse
                                + turntableAnimAlphaEnd * fraction);
                        mAnimTurntables[animIndex]
                                .setTranslationY(turntableTranslationYStart * inverse
                                        + turntableTranslationYEnd * fraction);
                    }
                }
            });

            mTurntableAnim[animIndex].addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    // 最后更换专辑封面
                    if (reset) {
                        // An undone downward drag puts the current cover back on the main layer;
                        // in every undo the original rotation returns.
                        if (!up) {
                            if (mCurrentAlbum != null) {
                                mAlbumImageAnim.setImageBitmap(mCurrentAlbum);
                            } else {
                                mAlbumImageAnim.setImageResource(R.drawable.default_album);
                            }
                        }
                        mTurntableLayoutAnim.setRotation(turntableRotationStart);
                    } else {// 切歌
                        if (up) {
                            mAlbumImageAnim.setImageResource(R.drawable.default_album);
                        }
                        mTurntableLayoutAnim.setRotation(0);
                        mTurntableLayoutAnim.setAlpha(1.0f);
                        mCurrentAlbum = null;
                    }

                    // Only the most recent gesture's slide lifts the gate and restarts spin and
                    // progress, so an older layer finishing late cannot do it while a newer
                    // gesture is active.
                    if (mMusicManager != null
                            && (animIndex % MAX_ANIM) == mLastAnimTurntable) {
                        isTurntableAnim = false;
                        albumRotate(mMusicManager.isPlaying());
                        updateProgress(true);
                    }

                    // A manual switch changes the track now; otherwise wake the
                    // info thread so a pending thumb update can run.
                    if (reset || auto || mMusicManager == null) {
                        // escapeTurntableAnim only wakes the info thread.
                        mInfoThread.escapeTurntableAnim();
                    } else {
                        mMusicManager.preOrNextMusic(up);
                    }

                    // Each slide removes its own layer and clears its slot, so the ring slot can
                    // be created fresh next time.
                    removeTurntableOut(animIndex);
                    mTurntableAnim[animIndex] = null;
                }
            });

            mTurntableAnim[animIndex].start();

        }
    }

    /**
     * -1 cancels all four slide animators, any other index only that slot; cancelling runs their
     * end listeners.
     */
    private void clearTurntableAnim(int index) {
        if (-1 == index) {
            for (int i = 0; i < mTurntableAnim.length; i++) {
                if (mTurntableAnim[i] != null) {
                    mTurntableAnim[i].cancel();
                    mTurntableAnim[i] = null;
                }
            }
        } else {
            if (mTurntableAnim[index] != null) {
                mTurntableAnim[index].cancel();
                mTurntableAnim[index] = null;
            }
        }
    }

    /**
     * Creates the spare layer for a slot if it does not exist: a turntable background sized like
     * the real turntable, placed by translation at the turntable margins, with a centred cover
     * image.
     */
    private void drawTurntableOut(int index) {
        // Only a slot where both layer and album are null is rebuilt; an existing layer is reused
        // as it is.
        if (mAnimTurntables[index] == null && mAnimAlbums[index] == null) {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mTurntableWidth,
                    mTurntableHeight);
            mAnimTurntables[index] = new FrameLayout(mContext);
            mAnimTurntables[index].setBackgroundResource(R.drawable.turntable_bg_anim);
            // Inserted three positions below the end of the child list, so the last three children
            // keep drawing above the spare layer.
            addView(mAnimTurntables[index], getChildCount() - 3, layout);

            mAnimTurntables[index].setTranslationX(mTurntableMarginLeft);
            mAnimTurntables[index].setTranslationY(mTurntableMarginTop);

            FrameLayout.LayoutParams albumLayout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            albumLayout.gravity = Gravity.CENTER;
            mAnimAlbums[index] = new ImageView(mContext);
            mAnimAlbums[index].setImageResource(R.drawable.default_album);
            if (mCurrentAlbum != null) {
                mAnimAlbums[index].setImageBitmap(mCurrentAlbum);
            } else {
                mAnimAlbums[index].setImageResource(R.drawable.default_album);
            }

            mAnimTurntables[index].addView(mAnimAlbums[index], albumLayout);
        }

    }

    /**
     * -1 removes every slot; otherwise the album comes out of its layer first and then the layer
     * out of this frame, both slots set to null.
     */
    private void removeTurntableOut(int index) {
        if (-1 == index) {
            for (int i = 0; i < mAnimTurntables.length; i++) {
                if (mAnimAlbums[i] != null) {
                    mAnimTurntables[i].removeView(mAnimAlbums[i]);
                    mAnimAlbums[i] = null;
                }
                if (mAnimTurntables[i] != null) {
                    removeView(mAnimTurntables[i]);
                    mAnimTurntables[i] = null;
                }
            }

        } else {

            if (mAnimAlbums[index] != null) {
                mAnimTurntables[index].removeView(mAnimAlbums[index]);
                mAnimAlbums[index] = null;
            }
            if (mAnimTurntables[index] != null) {
                removeView(mAnimTurntables[index]);
                mAnimTurntables[index] = null;
            }
        }
    }

    /**
     * Releases lyric view, spin and slide animators, both threads, the handler reference and the
     * cached cover. Threads are finished before mHandler is cleared.
     */
    public void recycle() {

        mSongName.setFrame(null);
        if (mLyricView != null) {
            mLyricView.recycle();
            mLyricView = null;
        }
        // Cancelling the slides here runs their end listeners, which may still call into
        // MusicManager before it is unbound.
        clearAlbumRotate();
        clearTurntableAnim(-1);
        if (mProgressThread != null) {
            mProgressThread.finish();
            mProgressThread = null;
        }

        if (mInfoThread != null) {
            mInfoThread.finish();
            mInfoThread = null;
        }

        if (mHandler != null) {
            mHandler = null;
        }

        // The recycled cover must not be drawn again; the views that still show it are being
        // detached.
        if (mCurrentAlbum != null) {
            mCurrentAlbum.recycle();
            mCurrentAlbum = null;
        }
    }

    /**
     * Hands the play state to the progress thread; ignored before the first onShow and after
     * recycle.
     */
    public void updateProgress(boolean isPlaying) {
        if (mProgressThread != null) {
            mProgressThread.updateProgress(isPlaying);
        }
    }

    /**
     * Worker that turns cover-change requests into UPDATE_ALBUM messages, deferring them while a
     * slide runs; it sleeps on its own monitor and starts itself on construction.
     */
    private class UpdateInfoThread extends Thread {

        /**
         * Both flags are only touched inside this thread's synchronized methods, which share one
         * monitor.
         */
        private boolean mStop = false;
        private boolean mRequestUpdateThumb = false;

        public UpdateInfoThread() {
            start();
        }

        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }

        /**
         * The loop holds the monitor but wait() releases it, so updateThumb, finish and
         * escapeTurntableAnim can enter and wake it.
         */
        @Override
        public synchronized void run() {

            while (!mStop) {
                // The thumb is not updated while a turntable animation runs.
                if (mRequestUpdateThumb && !isTurntableAnim) {
                    // One request yields one message; repeated requests before the loop runs
                    // collapse into one.
                    mRequestUpdateThumb = false;
                    handleUpdateThumb();
                    continue;
                }
                // An interrupt is ignored and the loop simply checks its conditions again.
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        private synchronized void handleUpdateThumb() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UPDATE_ALBUM);
            }
        }

        /**
         * Marks a pending cover load and wakes the loop; if a slide is running the request waits
         * until escapeTurntableAnim wakes it again.
         */
        public synchronized void updateThumb() {
            mRequestUpdateThumb = true;
            notifyAll();

        }

        public synchronized void escapeTurntableAnim() {
            notifyAll();
        }
    }

    /**
     * Worker that updates the turntable's progress ring while music plays, the page is shown and
     * no gesture owns the turntable, and tracks how close playback is to the end.
     */
    private class ProgressThread extends Thread {
        private boolean mStop = false;
        private boolean mIsPlaying = false;
        /**
         * Track length in ms fetched at each updateProgress call, never negative.
         */
        private long duration = 0;

        public ProgressThread() {
            start();
        }

        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }

        /**
         * Each wake handles at most one update; polling continues only because
         * handleUpdateProgress posts another updateProgress 220 ms later.
         */
        @Override
        public synchronized void run() {

            while (!mStop) {
                // mIsPlaying is cleared before the update so the loop sleeps until the next
                // updateProgress.
                if (mIsPlaying && isShown && !isTurntableAnim) {
                    mIsPlaying = false;
                    handleUpdateProgress();
                    continue;
                }
                try {
                    wait();
                } catch (InterruptedException e) {

                }
            }
        }

        /**
         * Runs on this worker thread and uses postInvalidate to ask for the redraw on the UI
         * thread. With duration 240000 ms and position 60000 ms the ring shows 90 degrees.
         */
        private synchronized void handleUpdateProgress() {

            long position = mMusicManager.getCurrentPosition();

            // Unknown duration or negative position draws an empty ring and stops the 220 ms
            // polling.
            if (duration > 0 && position >= 0) {
                float progress = position * 360f / duration;
                 progress = Math.min(Math.max(progress, 0),360f);
                mTurntable.setProgress(progress);

                // Within 300 ms of the end the auto-advance flag is set; if the position later
                // falls back it is reset after 300 ms unless the track change arrives first.
                if (position >= duration - 300 && !mAutoPlayNext) {
                    mAutoPlayNext = true;
                } else if (mAutoPlayNext && position < duration - 300) {
                    if (mHandler.hasMessages(RESET_AUTOPLAY_FLAG)) {
                        mHandler.removeMessages(RESET_AUTOPLAY_FLAG);
                    }
                    mHandler.sendEmptyMessageDelayed(RESET_AUTOPLAY_FLAG, 300);
                }

                mTurntable.postInvalidate();

                // Reposts a progress update in 220 ms; it only reaches the loop while play,
                // visibility and gate conditions still hold.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(mMusicManager != null ? mMusicManager.isPlaying() : false);
                    }
                }, 220);

            } else {
                mTurntable.setProgress(0);
                mTurntable.postInvalidate();
            }
        }

        /**
         * Stores the play state and current duration and wakes the loop.
         */
        public synchronized void updateProgress(boolean isPlaying) {
            mIsPlaying = isPlaying;
            duration = mMusicManager != null ? mMusicManager.getDuration() : 0;
            duration = Math.max(duration, 0);
            notifyAll();
        }
    }

    /**
     * Inclusive turntable rectangle in frame coordinates.
     */
    private boolean inTurntable(int x, int y) {
        boolean in = false;
        if ((mTurntableMarginLeft <= x && (mTurntableMarginLeft + mTurntableWidth) >= x)
                && (mTurntableMarginTop <= y && (mTurntableMarginTop + mTurntableHeight) >= y)) {
            in = true;
        }
        return in;
    }

    /**
     * Handles all touches on the page: album tap toggles play, album hold opens the music app, a
     * vertical swipe on the disc moves a spare layer, and a still hold on the disc becomes
     * scrubbing. Returning false on ACTION_DOWN outside the turntable lets the rest of that
     * gesture go elsewhere.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        boolean ret = true;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // After a multi-touch abort, every event except a new press is swallowed.
        if ((action != MotionEvent.ACTION_DOWN) && !mCanHandleTouch) {
            return ret;
        }
        // Nothing is handled before the first onShow, since the manager and threads do not exist
        // yet.
        if (mIsFirstShow) {
            return ret;
        }

        // A second finger ends the gesture as if released: a scrub commits its seek, a still hold
        // is restored, and a swipe is undone in whichever direction it went.
        if (ev.getPointerCount() >= 2 && mCanHandleTouch) {
            mCanHandleTouch = false;
            releaseVelocityTracker();
            if (mIsDJing) {
                hideProgressTips();
                mIsDJing = false;
                isTurntableAnim = false;
                mInfoThread.escapeTurntableAnim();
                mMusicManager.seekTo((int) mDrawProgress);
                mLyricView.updateProgressDone((int) mDrawProgress);
                updateProgress(mMusicManager != null ? mMusicManager.isPlaying() : false);
                albumRotate(mMusicManager.isPlaying());
                return ret;
            }
            if (mDownInDJingArea) {
                isTurntableAnim = false;
                mInfoThread.escapeTurntableAnim();
                updateProgress(mMusicManager != null ? mMusicManager.isPlaying() : false);
                albumRotate(mMusicManager.isPlaying());
                return ret;
            } else {
                mAlbumShade.setVisibility(View.GONE);
                if (!isLongPress && !isClickAlbum) {
                    boolean animated = false;
                    int deltY = y - downY;
                    int distance = TURNTABLE_ANIMATOR_MAX_DISTANCE;
                    // Undo is animated only for a drag that moved and is less than MAX; at MAX or
                    // more the layer is already at its end position.
                    if (deltY < distance && deltY > -distance && deltY != 0) {
                        animated = true;
                    } else {
                        animated = false;
                    }

                    boolean up = false;
                    boolean reset = false;
                    if (deltY >= 0) {
                        up = false;
                        reset = true;
                        doTurntableAnimation(animated, up, reset);
                    } else {
                        up = true;
                        reset = true;
                        doTurntableAnimation(animated, up, reset);
                    }
                }
            }
            return ret;
        }

        // The tracker collects every event of a handled gesture and is released when the gesture
        // ends or changes mode.
        acquireVelocityTrackerAndAddMovement(ev);

        boolean animated = false;
        boolean isFling = false;
        int deltY = 0;
        boolean up = false;
        boolean reset = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mCanHandleTouch = true;
                // Returning false here means this frame gets no further events of this gesture.
                if (!inTurntable(x, y)) {
                    ret = false;
                    releaseVelocityTracker();
                    break;
                }
                mWidgetLauncherAdapter.setWidgetIntercept(true);

                downX = x;
                downY = y;
                isLongPress = false;
                touchTime = System.currentTimeMillis();

                // Album press: schedule the long press, show the shade and stay out of swipe or
                // scrub mode.
                if (isInAlbumArea(x, y)) {
                    isClickAlbum = true;
                    // LONG_CLICK_ALBUM_TIME后转到音乐播放器
                    mHandler.sendEmptyMessageDelayed(GOTO_MUSIC, LONG_CLICK_ALBUM_TIME);
                    mAlbumShade.setVisibility(View.VISIBLE);
                    mDownInDJingArea = false;
                    mIsDJing = false;
                    break;
                }

                // Disc press: stop spin and fade, set the gate, drop any pending auto-advance,
                // choose the next spare layer and remember the cover rotation for a possible undo.
                clearAlbumRotate();
                clearAlbumAnim();
                isClickAlbum = false;
                isTurntableAnim = true;
                if (mHandler.hasMessages(RESET_AUTOPLAY_FLAG)) {
                    mHandler.removeMessages(RESET_AUTOPLAY_FLAG);
                }
                mAutoPlayNext = false;
                mFirstMove = true;
                mLastAnimTurntable = (mLastAnimTurntable + 1) % MAX_ANIM;
                mDownTurntableRotation = mTurntableLayoutAnim.getRotation();
                mDownInDJingArea = true;
                mIsDJing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLongPress) {
                    ret = false;
                    releaseVelocityTracker();
                    break;
                }
                // Still hold on the disc: leaving the 50 px box turns it into a swipe measured
                // from here; staying inside for more than 400 ms starts scrubbing at the current
                // play position with haptic feedback.
                if (mDownInDJingArea) {
                    if (!isAround(downX, downY, x, y)) {
                        releaseVelocityTracker();
                        mDownInDJingArea = false;
                        mIsDJing = false;
                        downX = x;
                        downY = y;
                    } else {
                        // The 400 ms is only checked when a move arrives, so a finger held
                        // perfectly still does not start scrubbing.
                        if (System.currentTimeMillis() - touchTime > 400) {
                            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                            releaseVelocityTracker();
                            mDownInDJingArea = false;
                            mIsDJing = true;
                            mDrawProgress = mMusicManager != null
                                    ? mMusicManager.getCurrentPosition() : 0;
                            downX = x;
                            downY = y;

                            lastX = downX;
                            lastY = downY;
                        }
                    }
                    return ret;
                }
                if (mIsDJing) {
                    // Shows the upper tip when the finger is in the lower half of the turntable
                    // and the lower tip otherwise.
                    showProgressTips(y >= mTurntableMarginTop + mTurntableHeight / 2);
                    doDJing(x, y);
                    return ret;
                }
                if (isClickAlbum) {
                    // An album press that leaves the album or its 50 px box becomes a swipe: the
                    // long press is cancelled and the same setup as a disc press is done from the
                    // current point.
                    if (!isInAlbumArea(x, y) || !isAround(downX, downY, x, y)) {
                        clearAlbumRotate();
                        clearAlbumAnim();
                        downX = x;
                        downY = y;
                        isClickAlbum = false;
                        mHandler.removeMessages(GOTO_MUSIC);
                        isTurntableAnim = true;

                        if (mHandler.hasMessages(RESET_AUTOPLAY_FLAG)) {
                            mHandler.removeMessages(RESET_AUTOPLAY_FLAG);
                        }
                        mAutoPlayNext = false;
                        mFirstMove = true;
                        mLastAnimTurntable = (mLastAnimTurntable + 1) % MAX_ANIM;
                        mDownTurntableRotation = mTurntableLayoutAnim.getRotation();
                    } else {
                        break;
                    }
                }
                if (isClickAlbum) {
                    break;
                }
                if (mIsDJing) {
                    break;
                }
                // Swipe moves are only drawn when the gesture began on the turntable.
                if (inTurntable(downX, downY)) {
                    mAlbumShade.setVisibility(View.GONE);
                    drawTurntable(downY, y);
                }
                break;
            // A tap on the album under 700 ms toggles play; a PLAY user action is recorded only
            // when starting playback.
            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(GOTO_MUSIC);
                mAlbumShade.setVisibility(View.GONE);
                if (isLongPress) {
                    ret = false;
                    releaseVelocityTracker();
                    break;
                }
                if (isClickAlbum && (System.currentTimeMillis() - touchTime < 700)) {
                    boolean isplaying = false;
                    if (mMusicManager != null) {
                        isplaying = mMusicManager.isPlaying();
                        mMusicManager.playOrPauseMusic(!isplaying);
                        if (!isplaying) {
                            mWidgetLauncherAdapter.addUserAction(USER_ACTION_PLAY_MUSIC);
                        }
                    }
                    ret = true;
                    releaseVelocityTracker();
                    break;
                }
            // Other releases fall through to here and share the cancel handling.
            case MotionEvent.ACTION_CANCEL:

                mHandler.removeMessages(GOTO_MUSIC);
                mAlbumShade.setVisibility(View.GONE);
                if (isLongPress) {
                    ret = false;
                    releaseVelocityTracker();
                    break;
                }
                if (isClickAlbum) {
                    ret = false;
                    releaseVelocityTracker();
                    break;
                }
                if (!inTurntable(downX, downY)) {
                    ret = false;
                    break;
                }
                // Ending a scrub seeks to mDrawProgress, tells the lyric view, lifts the gate and
                // restarts progress and spin.
                if (mIsDJing) {
                    releaseVelocityTracker();
                    hideProgressTips();
                    mIsDJing = false;
                    isTurntableAnim = false;
                    mInfoThread.escapeTurntableAnim();
                    mMusicManager.seekTo((int) mDrawProgress);
                    mLyricView.updateProgressDone((int) mDrawProgress);
                    updateProgress(mMusicManager != null ? mMusicManager.isPlaying() : false);
                    albumRotate(mMusicManager.isPlaying());
                    return ret;
                }
                // A hold that became neither swipe nor scrub just lifts the gate and resumes.
                if (mDownInDJingArea) {
                    releaseVelocityTracker();
                    isTurntableAnim = false;
                    mInfoThread.escapeTurntableAnim();
                    updateProgress(mMusicManager != null ? mMusicManager.isPlaying() : false);
                    albumRotate(mMusicManager.isPlaying());
                    return ret;
                } else {
                    // Swipe release: a vertical speed of at least 300 px/s switches the track in
                    // the drag direction; otherwise a drag of at least MIN switches it and a
                    // shorter one is undone.
                    animated = false;
                    isFling = false;
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(mContext)
                            .getScaledMaximumFlingVelocity());
                    int pointerId = ev.getPointerId(0);
                    int vtY = (int) velocityTracker.getYVelocity(pointerId);
                    if (Math.abs(vtY) >= 300) {
                        isFling = true;
                    } else {
                        isFling = false;
                    }
                    deltY = y - downY;
                    int distance = TURNTABLE_ANIMATOR_MAX_DISTANCE;
                    if (deltY < distance && deltY > -distance && deltY != 0) {
                        animated = true;
                    } else {
                        animated = false;
                    }

                    up = false;
                    reset = true;
                    if (isFling) {
                        if (deltY >= 0) {
                            up = false;
                            reset = false;
                            doTurntableAnimation(animated, up, reset);
                        } else {
                            if (deltY < 0) {
                                up = true;
                                reset = false;
                                doTurntableAnimation(animated, up, reset);
                            }
                        }
                    } else {
                        // With MIN 60: deltY 80 switches with up false, 30 undoes downward, -40
                        // undoes upward, and -80 switches with up true.
                        if (deltY >= TURNTABLE_ANIMATOR_MIN_DISTANCE) {
                            up = false;
                            reset = false;
                            doTurntableAnimation(animated, up, reset);
                        } else {
                            if (deltY >= 0) {
                                up = false;
                                reset = true;
                                doTurntableAnimation(animated, up, reset);
                            } else {
                                if (deltY > -TURNTABLE_ANIMATOR_MIN_DISTANCE) {
                                    up = true;
                                    reset = true;
                                    doTurntableAnimation(animated, up, reset);
                                } else {
                                    up = true;
                                    reset = false;
                                    doTurntableAnimation(animated, up, reset);
                                }
                            }
                        }
                    }
                }
                releaseVelocityTracker();
                break;
        }
        return ret;
    }

    /**
     * Opens the activity named by MUSICPACKAGE as a new task, which is needed when the context is
     * not an Activity; a launch failure is only logged and records no user action.
     */
    private void gotoMusicApp() {
        final ComponentName componentName = ComponentName
                .unflattenFromString(MUSICPACKAGE);
        final Intent intent = Intent.makeMainActivity(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            mWidgetLauncherAdapter.addUserAction(USER_ACTION_ENTER_APP_FROM_MUSICPAGE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to start music apk. e = " + e);
        } catch (SecurityException e) {
            Log.e(TAG, "Unable to start music apk. e = " + e);
        }
    }

    /**
     * While shown, key code 504 toggles playback with haptic feedback, and every key is reported
     * handled; while hidden, keys pass through.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {

        boolean ret = false;
        if (isShown) {
            switch (keyCode) {
                case 504:
                    if (mMusicManager != null) {
                        boolean isplaying = mMusicManager.isPlaying();
                        mMusicManager.playOrPauseMusic(!isplaying);
                        if (!isplaying) {
                            mWidgetLauncherAdapter.addUserAction(USER_ACTION_PLAY_MUSIC);
                        }
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                    }
                    break;
            }
            ret = true;
        }
        return ret;
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * True when the point lies in the wedge around the vertical through the turntable centre,
     * judged by the integer slope (y - y0) / (x - x0). Centre (200,200): (300,250) gives 0 and is
     * outside; (250,320) gives 2 and is inside; points straight above or below are inside.
     */
    private boolean isInDJingArea(final int x, final int y) {

        boolean isArea = true;
        int x0 = mTurntableMarginLeft + mTurntableWidth / 2;
        int y0 = mTurntableMarginTop + mTurntableHeight / 2;

        if (x0 != x) {
            int value = (y - y0) / (x - x0);
            if (value < 1 && value > -1) {
                isArea = false;
            }
        }
        return isArea;
    }

    /**
     * True when the move from (x1, y1) to (x, y) points within 25 degrees of either tangent to the
     * disc at (x1, y1), or within 25 degrees of horizontal.
     */
    private boolean tangentToTouch(int x1, int y1, int x, int y) {
        int x0 = mTurntableMarginLeft + mTurntableWidth / 2;
        int y0 = mTurntableMarginTop + mTurntableHeight / 2;

        // Angles use getAngle's -90..270 range, with the wrapped variant folding sums and
        // differences back into it.
        int angle0 = getAngle((x1 - x0), (y1 - y0));
        int maxAngle = getAngle(angle0 + 90);
        int minAngle = getAngle(angle0 - 90);
        int angle = getAngle(x - x1, y - y1);
        if (angle >= getAngle(maxAngle - 25) && angle <= getAngle(maxAngle + 25)
                || (angle >= getAngle(minAngle - 25) && angle <= getAngle(minAngle + 25))) {
            return true;
        } else if (angle >= getAngle(155) && angle <= getAngle(205)
                || (angle >= getAngle(-25) && angle <= getAngle(25))) {
            return true;
        }
        return false;
    }

    /**
     * Direction of (deltx, delty) in degrees within -90..270, with y pointing down the screen: (0,
     * 5) gives 90, (0, -5) gives -90, (-1, 0) gives 180. atan covers the right half and 180 is
     * added for the left half.
     */
    private int getAngle(int deltx, int delty) {
        if (deltx == 0) {
            if (delty >= 0) {
                return 90;
            } else {
                if (delty < 0) {
                    return -90;
                }
            }
        }
        double angle = Math.toDegrees(Math.atan((double) delty / (double) deltx));
        if (deltx < 0) {
            angle = angle + 180;
        }
        return (int) angle;
    }

    /**
     * Folds one turn into -90..270: 300 becomes -60 and -120 becomes 240; values already in range
     * are returned unchanged.
     */
    private int getAngle(int angle) {
        int value = angle;
        if (value >= 270) {
            value = value - 360;
        }
        if (value < -90) {
            value = value + 360;
        }
        return value;
    }

    /**
     * Rotates the disc by the change in finger angle about the turntable centre and moves the
     * scrub target 200 ms per degree, so a 15 degree clockwise turn adds 3000 ms.
     */
    private void doDJing(int x, int y) {
        final float turntableRotation = mTurntableLayoutAnim.getRotation();

        int x0 = mTurntableMarginLeft + mTurntableWidth / 2;
        int y0 = mTurntableMarginTop + mTurntableHeight / 2;

        int lastAngle = getAngle(lastX - x0, lastY - y0);
        int curAngle = getAngle(x - x0, y - y0);
        // The wrap keeps a small move across the -90 seam small: from 265 to -85 the raw
        // difference -350 becomes 10.
        int deltAngle = getAngle(curAngle - lastAngle);
        mTurntableLayoutAnim.setRotation(deltAngle + turntableRotation);
        lastX = x;
        lastY = y;

        mDrawProgress = mDrawProgress + deltAngle * 200;
        drawProgress(mDrawProgress);
    }

    /**
     * Clamps the scrub target to 0..duration-100 and writes the clamp back to mDrawProgress, so
     * turning further does not build up beyond the ends; then draws the ring and the time tips.
     */
    private void drawProgress(long progress) {
        long duration = mMusicManager != null ? mMusicManager.getDuration() : 0;
        if (progress > (duration - 100)) {
            progress = duration - 100;
            mDrawProgress = duration - 100;
        }
        if (progress < 0) {
            progress = 0;
            mDrawProgress = 0;
        }
        // With no known duration the earlier clamps leave 0, the ring is emptied and the tips keep
        // their previous text.
        if (duration <= 0) {
            mTurntable.setProgress(0);
            mTurntable.postInvalidate();
            return;
        }
        // With duration 180000 ms and progress 45000 ms the ring shows 90 degrees and the tips
        // read 0'45" / 3'0".
        float progressf = 360f * progress / duration;
        mTurntable.setProgress(progressf);
        mTurntable.postInvalidate();
        String time = transformToTime(progress) + " / " + transformToTime(duration);
        mProgressTipsViewUp.setText(time);
        mProgressTipsViewDown.setText(time);

    }

    /**
     * Whole minutes and seconds without zero padding: 65000 ms gives 1'5".
     */
    private String transformToTime(long ms) {
        long time = ms / 1000;
        int min = (int) (time / 60);
        int sec = (int) (time - min * 60);
        return min + "'" + sec + "\"";
    }

    /**
     * Shows exactly one tip view, or none when the play list is empty.
     */
    private void showProgressTips(boolean up) {
        if (mMusicManager != null && mMusicManager.isPlayListNull()) {
            hideProgressTips();
            return;
        }
        if (up) {
            if (mProgressTipsViewUp.getVisibility() != View.VISIBLE) {
                mProgressTipsViewUp.setVisibility(View.VISIBLE);
            }
            if (mProgressTipsViewDown.getVisibility() == View.VISIBLE) {
                mProgressTipsViewDown.setVisibility(View.GONE);
            }
        } else {
            if (mProgressTipsViewUp.getVisibility() == View.VISIBLE) {
                mProgressTipsViewUp.setVisibility(View.GONE);
            }
            if (mProgressTipsViewDown.getVisibility() != View.VISIBLE) {
                mProgressTipsViewDown.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both tip views.
     */
    private void hideProgressTips() {

        if (mProgressTipsViewUp.getVisibility() == View.VISIBLE) {
            mProgressTipsViewUp.setVisibility(View.GONE);
        }

        if (mProgressTipsViewDown.getVisibility() == View.VISIBLE) {
            mProgressTipsViewDown.setVisibility(View.GONE);
        }
    }

}

/*
 * Base class for the widget tests. Before each test the Choreographer is paused; start then points
 * the music service at a playlist, binds the music app, builds and sets up a LauncherActivity, and
 * takes its widget. After each test the launcher is destroyed unless a test already did so. Time
 * moves only through idle. The helpers find views, send touches, compare shown bitmaps and read
 * private fields.
 */
package com.oppo.widget.musicpage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.oppo.music.IMusicService;
import com.oppo.music.MusicService;

import launcher.LauncherActivity;
import launcher.LauncherStart;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;

/** The widget in the launcher stand-in, against the music app stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The widget times its touches with System.currentTimeMillis(): instrumented, that follows the looper's clock.
@Config(instrumentedPackages = "com.oppo.widget")
public abstract class WidgetTestBase {
    /**
     * This path is relative to the working directory; start makes it absolute.
     */
    protected static final String SAMPLE = "stubs/sample/sample.m3u";

    protected IMusicService music;
    protected ActivityController<LauncherActivity> controller;
    protected LauncherActivity launcher;
    protected MusicPageFrame widget;

    @Before
    public void pauseChoreographer() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeLauncher() {
        if (controller != null && !launcher.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected void start(String playlist) {
        // The property must be set before binding, since MusicService reads it in onCreate.
        System.setProperty(MusicService.PLAYLIST_SETTING, new File(playlist).getAbsolutePath());
        music = LauncherStart.bindMusicApp();
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher = controller.get();
        widget = launcher.getWidget();
        // The 2 s let the first broadcasts, the binding and the track load finish before a test
        // looks.
        idle(2000);
    }

    protected static void idle(long millis) {
        LauncherStart.idle(millis);
    }

    /** Draws the launcher's window once, as the screen does. */
    protected void drawFrame() {
        View window = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out;
        // Bitmap.createBitmap throws on a zero width.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment, and a missing
        // id gives null.
        return (T) widget.findViewById(id);
    }

    protected static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The event is recycled after
        // dispatch, so the target must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag from (x, y0) to (x, y1) in that many 16 ms moves. */
    protected static void drag(View target, float x, float y0, float y1, int moves) {
        touch(target, MotionEvent.ACTION_DOWN, x, y0);
        for (int i = 1; i <= moves; i++) {
            idle(16);
            // Each move covers an equal share of the drag. For example, 4 moves from 0 to 100 go
            // to 25, 50, 75 and 100.
            touch(target, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / moves);
        }
        touch(target, MotionEvent.ACTION_UP, x, y1);
    }

    protected boolean shows(ImageView image, int drawableId) {
        Drawable drawable = image.getDrawable();
        Bitmap expected = BitmapFactory.decodeResource(widget.getResources(), drawableId);
        // sameAs compares pixel data. A drawable that is not a BitmapDrawable gives false.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().sameAs(expected);
    }

    protected static Object field(Object object, String name) throws ReflectiveOperationException {
        // The walk goes up the superclass chain, so fields declared in a superclass are found, and
        // the first class that declares the name wins.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

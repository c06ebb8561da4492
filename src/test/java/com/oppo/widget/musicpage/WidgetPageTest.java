/*
 * Robolectric tests that start the music page widget in LauncherActivity with a sample playlist,
 * drive playback through the IMusicService binder and the activity controller, and check what the
 * widget's views show. Each test calls start from WidgetTestBase and then moves time forward with
 * idle, so broadcasts, animations and the service's clock-based position all advance together.
 * Views are looked up by id. Private state such as mCurLyricNodeIndex, mProgressThread or
 * TextView's mMarquee is read by reflection through field.
 */
package com.oppo.widget.musicpage;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.widget.musicpage.lyric.LyricView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetPageTest extends WidgetTestBase {

    @Test
    public void launcherAddsTheWidgetFromItsProvider() throws Exception {
        start(SAMPLE);
        PackageManager pm = launcher.getPackageManager();
        // GET_META_DATA fills activityInfo.metaData, which the asserts below read; exactly one
        // receiver in this package may answer APPWIDGET_UPDATE.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(launcher.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        ActivityInfo provider = receivers.get(0).activityInfo;
        assertEquals(MusicPageWidgetProvider.class.getName(), provider.name);
        assertEquals(R.xml.widget_info, provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // A second meta-data key names another XML resource, whose root element carries the
        // privatepage attributes.
        XmlResourceParser privateInfo = launcher.getResources().getXml(
                provider.metaData.getInt("com.oppo.widget.privatepage"));
        // Xml.asAttributeSet reads the attributes at the parser's current position, so the parser
        // must first stop on the root start tag.
        while (privateInfo.next() != XmlPullParser.START_TAG) {
            // to the root
        }
        TypedArray page = launcher.obtainStyledAttributes(Xml.asAttributeSet(privateInfo), R.styleable.privatepage);
        // The default of 0 makes a missing pointIndicatorFocus attribute fail the assert instead
        // of matching by chance.
        assertEquals(R.drawable.private_icon_focus, page.getResourceId(R.styleable.privatepage_pointIndicatorFocus, 0));
        assertNotNull(page.getString(R.styleable.privatepage_dockIntent1));
        // A TypedArray must be recycled once read.
        page.recycle();

        // These instanceof checks prove that the inflated layout built the custom view classes,
        // not plain framework views.
        assertTrue(view(R.id.turntable) instanceof TurntableLayout);
        assertTrue(view(R.id.songname) instanceof ScrollTextView);
        assertTrue(view(R.id.artist) instanceof TextView);
        assertTrue(view(R.id.lrc_view) instanceof LyricView);
        // shows compares pixels with the decoded default_album bitmap, so a different drawable
        // with the same size still fails.
        assertTrue(shows((ImageView) view(R.id.album_anim), R.drawable.default_album));
        assertTrue(view(R.id.stylus) instanceof ImageView);
        assertTrue(view(R.id.playmode) instanceof ImageView);
    }

    @Test
    public void everyResourceOfRResolvesUnderItsName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Class<?>[] types = { R.attr.class, R.color.class, R.dimen.class, R.drawable.class, R.id.class,
                R.integer.class, R.layout.class, R.string.class, R.xml.class };
        for (Class<?> type : types) {
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Only static fields are resource ids. The loop skips any other field.
                    continue; // Robolectric's own field in an instrumented class
                }
                int id = field.getInt(null);
                // Each id must map back to package:type/entry with its own field name, so two
                // fields sharing an id, or a stale id, fail here.
                assertEquals("com.oppo.widget.musicpage:" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourceName(id));
                if (type == R.drawable.class) {
                    // Drawables must also load. The field name is the failure message, so a
                    // failure names the broken entry.
                    assertNotNull(field.getName(), res.getDrawable(id, null));
                }
            }
        }
    }

    @Test
    public void showsTheTrackPlayingWithStylusProgressAndTurningRecord() throws Exception {
        start(SAMPLE);
        // These are the first sample track's title and artist, which the service parses from its
        // #EXTINF line.
        assertEquals("Morning Turntable", ((TextView) view(R.id.songname)).getText().toString());
        assertEquals("The Sample Band", ((TextView) view(R.id.artist)).getText().toString());
        assertTrue(shows((ImageView) view(R.id.playmode), R.drawable.repeat_off_icon));
        View stylus = view(R.id.stylus);
        View record = view(R.id.turntable_anim);
        // The progress ring's head is the turntable's first child.
        View progressHead = ((TurntableLayout) view(R.id.turntable)).getChildAt(0);

        music.play();
        idle(3000);
        // After 3 s of play, the stylus must have swung to 15 degrees, within 0.01.
        assertEquals(15f, stylus.getRotation(), 0.01f);
        assertEquals(View.VISIBLE, view(R.id.stylushead).getVisibility());
        // The head's rotation is only checked after a draw pass.
        drawFrame();
        // The ring's head sits at (sweep - 30) degrees: about 36 degrees of a 30 s track after 3 s.
        assertEquals(6f, progressHead.getRotation(), 4f);
        float rotation = record.getRotation();
        idle(1000);
        // The record must turn about 18 degrees per second (within 2), which is one turn in 20 s.
        assertEquals(18f, record.getRotation() - rotation, 2f);
    }

    @Test
    public void unknownArtistAndUnknownMusicTexts() throws Exception {
        start(SAMPLE);
        // The second sample track has no artist the widget shows, so the fallback text appears.
        music.next();
        idle(1500);
        assertEquals("Unknown artist", ((TextView) view(R.id.artist)).getText().toString());
        // Closing by hand lets the second start build a fresh activity. The @After call then skips
        // the destroyed launcher.
        closeLauncher();

        File empty = File.createTempFile("empty", ".m3u");
        empty.deleteOnExit();
        // Closing a new FileWriter leaves a zero-length playlist, so the service's queue is empty
        // and its track name is "".
        new FileWriter(empty).close();
        start(empty.getPath());
        TextView songName = view(R.id.songname);
        // Up to five onShow calls are made, stopping early once text appears. If the text is still
        // empty after five, the assert below fails.
        for (int i = 0; i < 5 && songName.length() == 0; i++) {
            widget.onShow(false);
        }
        assertEquals("Unknown music", songName.getText().toString());
    }

    @Test
    public void albumCoverIsRoundAndScaledThenDefaultWithoutOne() throws Exception {
        start(SAMPLE);
        idle(1500);
        ImageView album = view(R.id.album_anim);
        // The cast fails with ClassCastException if the cover is not a BitmapDrawable.
        Bitmap cover = ((BitmapDrawable) album.getDrawable()).getBitmap();
        int size = widget.getResources().getDimensionPixelSize(R.dimen.album_width);
        assertEquals(size, cover.getWidth());
        assertEquals(size, cover.getHeight());
        // Shifting the ARGB pixel right by 24 leaves its alpha. A transparent corner at (1, 1)
        // shows the cover was masked round.
        assertEquals(0, cover.getPixel(1, 1) >>> 24);
        // The centre must keep a red channel of 0xC0, within 4, after scaling to album_width.
        assertEquals(0xC0, Color.red(cover.getPixel(size / 2, size / 2)), 4);

        music.next();
        idle(2500);
        // The next track has no cover, so the default album drawable comes back.
        assertTrue(shows(album, R.drawable.default_album));
    }

    @Test
    public void hideStopsAndShowOrUnlockResumes() throws Exception {
        start(SAMPLE);
        music.play();
        idle(1000);
        View record = view(R.id.turntable_anim);
        LyricView lyric = view(R.id.lrc_view);

        // Pausing the activity makes LauncherActivity call onHide. The music itself keeps playing.
        controller.pause();
        idle(100);
        float rotation = record.getRotation();
        int line = (Integer) field(lyric, "mCurLyricNodeIndex");
        // For 5 s while hidden, neither the record nor the lyric line may move.
        idle(5000);
        assertEquals(rotation, record.getRotation(), 0.01f);
        assertEquals(line, field(lyric, "mCurLyricNodeIndex"));

        // Resuming calls onShow, which must restart both.
        controller.resume();
        idle(1000);
        assertNotEquals(rotation, record.getRotation(), 0.01f);
        assertNotEquals(line, field(lyric, "mCurLyricNodeIndex"));

        widget.onHide();
        idle(100);
        rotation = record.getRotation();
        // ACTION_USER_PRESENT alone, without onShow, must restart the turning after onHide.
        launcher.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(1000);
        assertNotEquals(rotation, record.getRotation(), 0.01f);

        controller.pause().stop().destroy();
        // Destroying the launcher must leave exactly one connection in the shadow application's
        // unbound list.
        assertEquals(1, shadowOf(launcher.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void detachingWhileTheProgressIsReadDoesNotCrashIt() throws Exception {
        start(SAMPLE);
        music.play();
        idle(500);
        // The binder's outer instance is the MusicService. Its synchronized methods lock on it, so
        // holding its monitor stalls position().
        Object service = field(music, "this$0");
        Thread progress = (Thread) field(widget, "mProgressThread");
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The music app is slow to answer the position while the launcher detaches the page.
        Thread slowMusicApp = new Thread(() -> {
            synchronized (service) {
                held.countDown();
                try {
                    // The lock is held until released below, or for at most 300 ms.
                    release.await(300, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // let the position go
                }
            }
        });
        // An array lets the handler lambda store the throwable.
        Throwable[] crash = new Throwable[1];
        progress.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        slowMusicApp.start();
        // Waiting here ensures the monitor is held before the progress thread is woken.
        held.await();
        // What updateProgress(true) does, less asking the duration, which the slow app would hold up.
        Field playing = progress.getClass().getDeclaredField("mIsPlaying");
        playing.setAccessible(true);
        synchronized (progress) {
            playing.setBoolean(progress, true);
            progress.notifyAll();
        }
        // BLOCKED means the thread waits for a monitor, the service's being the one held. Only
        // then is the widget removed.
        while (progress.getState() != Thread.State.BLOCKED) {
            Thread.sleep(1);
        }
        ((ViewGroup) widget.getParent()).removeView(widget);
        // The progress thread now gets the position after the page was detached.
        release.countDown();
        progress.join(2000);
        assertFalse(progress.isAlive());
        // The thread must end within 2 s and throw nothing.
        assertNull(crash[0]);
    }

    @Test
    public void showsOnlyOnTheLauncherCurrentScreenAndDropsTheActionHandler() {
        start(SAMPLE);
        // onHide comes first so that isShowing starts false.
        widget.onHide();
        // Shifted one full width sideways, the widget is not on the current screen, so onShow must
        // be refused.
        widget.setTranslationX(widget.getWidth());
        widget.onShow(false);
        assertFalse(widget.isShowing());
        widget.setTranslationX(0);
        widget.setVisibility(View.INVISIBLE);
        widget.onShow(false);
        assertFalse(widget.isShowing());
        widget.setVisibility(View.VISIBLE);
        widget.onShow(false);
        assertTrue(widget.isShowing());

        // A null handler replaces the launcher's handler.
        widget.onCommand(WidgetLauncherAdapter.COMMAND_SET_USER_ACTION_HANDLER, null, null);
        launcher.onKeyDown(504, new KeyEvent(KeyEvent.ACTION_DOWN, 504));
        idle(100);
        // With no handler left, the key event must add nothing to the launcher's count.
        assertEquals(0, launcher.getUserActionCount(MusicPageFrame.USER_ACTION_PLAY_MUSIC));
    }

    @Test
    public void longSongNameScrollsWhileShown() throws Exception {
        start(SAMPLE);
        music.next();
        idle(1500);
        TextView songName = view(R.id.songname);
        // The second track's long title must scroll while the page is shown.
        assertTrue(songName.getText().toString().startsWith("An Evening Song"));
        assertTrue(marqueeRunning(songName));

        controller.pause();
        idle(500);
        // After onHide from the pause, the marquee must stop.
        assertFalse(marqueeRunning(songName));
    }

    private static boolean marqueeRunning(TextView text) throws Exception {
        // A null mMarquee means TextView never created a marquee. field searches superclasses, so
        // a TextView subclass also works.
        Object marquee = field(text, "mMarquee");
        if (marquee == null) {
            return false;
        }
        java.lang.reflect.Method isRunning = marquee.getClass().getDeclaredMethod("isRunning");
        isRunning.setAccessible(true);
        return (Boolean) isRunning.invoke(marquee);
    }
}

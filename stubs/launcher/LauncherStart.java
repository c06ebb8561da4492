/*
 * The start: runs, under Robolectric, the launcher stand-in with the music app stand-in over the
 * playlist given as the first argument (by default stubs/sample/sample.m3u). The music app is told
 * to play, as its user would; after a few seconds of music a PNG screenshot of the launcher's
 * window is written to target/launcher-screenshot.png.
 */
package launcher;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.RemoteException;
import android.view.View;

import com.oppo.music.IMusicService;
import com.oppo.music.MusicPlayer;
import com.oppo.music.MusicService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class LauncherStart {
    static final String SCREENSHOT = "target/launcher-screenshot.png";

    public static void main(String[] args) {
        String playlist = args.length > 0 ? args[0] : "stubs/sample/sample.m3u";
        System.setProperty(MusicService.PLAYLIST_SETTING, new File(playlist).getAbsolutePath());
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        if (result.wasSuccessful()) {
            System.out.println("Screenshot of the launcher: " + new File(SCREENSHOT).getAbsolutePath());
        }
        // The widget's worker threads outlive a failed start: end them with the program.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws IOException, RemoteException {
            ShadowChoreographer.setPaused(true);
            IMusicService music = bindMusicApp();
            ActivityController<LauncherActivity> launcher = Robolectric
                    .buildActivity(LauncherActivity.class).setup();
            idle(2000);
            music.play();
            idle(4000);
            View window = launcher.get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            launcher.pause().stop().destroy();
        }
    }

    /** Does the system's part of binding: the music app's service answers the player's Intent. */
    public static IMusicService bindMusicApp() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(MusicPlayer.MUSIC_PACKAGE, MusicPlayer.SERVICE_CLASS),
                service.onBind(null));
        return IMusicService.Stub.asInterface(service.onBind(null));
    }

    /** Lets the main looper run for that many milliseconds, frame by frame. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            awaitWidgetThreads();
        }
    }

    // The widget's worker threads run on the real clock: each frame lets them finish what it gave them.
    private static void awaitWidgetThreads() {
        for (int i = 0; i < 500 && widgetThreadBusy(); i++) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean widgetThreadBusy() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        int count = Thread.enumerate(threads);
        for (int i = 0; i < count; i++) {
            Thread.State state = threads[i].getState();
            if (threads[i].getClass().getName().startsWith("com.oppo.widget")
                    && state != Thread.State.WAITING && state != Thread.State.TERMINATED) {
                return true;
            }
        }
        return false;
    }
}

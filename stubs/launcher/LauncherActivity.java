/*
 * Stand-in for the launcher that hosts the music page widget. It holds one page, and on it the
 * widget inflated from the layout that the widget's provider names, as a launcher adds a widget.
 * Once the widget is attached it calls onWidgetAdded() and hands over its Handler through
 * onCommand (counting the user actions it gets); it shows the widget when it comes to the front,
 * hides it when it goes to the back, passes key events to the widget first, and passes a
 * vertical fling that reaches its page (one the widget did not take) to onBackFling.
 */
package launcher;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.oppo.widget.musicpage.MusicPageFrame;
import com.oppo.widget.musicpage.WidgetLauncherAdapter;

import org.xmlpull.v1.XmlPullParser;

public class LauncherActivity extends Activity {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private MusicPageFrame mWidget;
    private final SparseIntArray mUserActions = new SparseIntArray();

    private final Handler mUserActionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mUserActions.put(msg.what, mUserActions.get(msg.what) + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_NoActionBar);
        super.onCreate(savedInstanceState);
        Page page = new Page(this);
        mWidget = (MusicPageFrame) getLayoutInflater().inflate(findWidgetLayout(), page, false);
        mWidget.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mWidget.onWidgetAdded();
                mWidget.onCommand(WidgetLauncherAdapter.COMMAND_SET_USER_ACTION_HANDLER, null,
                        mUserActionHandler);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        page.addView(mWidget);
        setContentView(page);
    }

    // The initialLayout of the widget_info that the widget's provider names in the manifest.
    private int findWidgetLayout() {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(getPackageName());
        for (ResolveInfo info : getPackageManager().queryBroadcastReceivers(update,
                PackageManager.GET_META_DATA)) {
            XmlResourceParser parser = info.activityInfo.loadXmlMetaData(getPackageManager(),
                    AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            try {
                while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        return parser.getAttributeResourceValue(ANDROID_NS, "initialLayout", 0);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the widget's provider info", e);
            }
        }
        throw new IllegalStateException("No widget provider in " + getPackageName());
    }

    public MusicPageFrame getWidget() {
        return mWidget;
    }

    public int getUserActionCount(int action) {
        return mUserActions.get(action);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWidget.isAttachedToWindow()) {
            mWidget.onShow(false);
        }
    }

    @Override
    protected void onPause() {
        mWidget.onHide();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mWidget.onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private class Page extends FrameLayout {
        private final GestureDetector mDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        return Math.abs(vy) > Math.abs(vx) && mWidget.onBackFling(vy < 0);
                    }
                });

        Page(Context context) {
            super(context);
            setBackgroundColor(0xFF1E2630);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mDetector.onTouchEvent(event);
            return true;
        }
    }
}

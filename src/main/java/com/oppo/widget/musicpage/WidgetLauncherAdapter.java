package com.oppo.widget.musicpage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewParent;

/** The widget's side of the launcher: its page, its touches and its user actions. */
public class WidgetLauncherAdapter {
    /** onCommand: the launcher hands over the Handler that wants the user actions (null drops it). */
    public static final int COMMAND_SET_USER_ACTION_HANDLER = 1;

    private MusicPageFrame mFrame = null;
    private Handler mUserActionHandler = null;

    public void initAdapter(MusicPageFrame frame) {
        mFrame = frame;
    }

    public void unregisterInterests(Context context) {
        mFrame = null;
        mUserActionHandler = null;
    }

    public boolean isInCurrentScreen() {
        return mFrame != null && mFrame.isAttachedToWindow() && mFrame.isShown()
                && mFrame.getGlobalVisibleRect(new Rect());
    }

    public void setWidgetIntercept(boolean intercept) {
        ViewParent parent = mFrame != null ? mFrame.getParent() : null;
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(intercept);
        }
    }

    public Object onCommand(int action, int[] params, Object obj) {
        if (action == COMMAND_SET_USER_ACTION_HANDLER) {
            mUserActionHandler = (Handler) obj;
        }
        return null;
    }

    public void addUserAction(int action) {
        if (mUserActionHandler != null) {
            mUserActionHandler.sendEmptyMessage(action);
        }
    }
}

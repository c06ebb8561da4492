/*
 * Callbacks a launcher host sends to a widget page for key, back-fling, show, hide and added
 * events.
 */
package com.oppo.widget.musicpage;

import android.view.KeyEvent;

public interface IWidgetLauncher {
    
    public boolean onKeyEvent(int keyCode, KeyEvent event);
    
    public boolean onBackFling(boolean fingerLeft);

    public void onShow(boolean anim);

    public void onHide();

    public abstract void onWidgetAdded();
}

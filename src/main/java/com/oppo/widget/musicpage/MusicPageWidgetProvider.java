/*
 * Empty widget provider that relies entirely on AppWidgetProvider's default behaviour.
 */
package com.oppo.widget.musicpage;

import android.appwidget.AppWidgetProvider;

public class MusicPageWidgetProvider extends AppWidgetProvider {

}

package de.meldalio.hometalk.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's call list a WidgetFactory.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetFactory(getApplicationContext(), intent);
    }
}

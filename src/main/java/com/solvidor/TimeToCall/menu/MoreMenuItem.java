package com.solvidor.TimeToCall.menu;

import android.app.Activity;
import android.content.Intent;

/**
 * An entry of the More tab: a title, an icon (0 for none), its place in the list (lower first)
 * and the screen it opens, through its handler when it has one.
 */
public class MoreMenuItem {

    /**
     * Opens an item's screen in a way of its own.
     */
    public interface ClickHandler {
        void onItemClick(Activity activity, MoreMenuItem item);
    }

    private final String title;
    private final int icon;
    private final int order;
    private final Class<? extends Activity> activityClass;
    private final ClickHandler handler;

    public MoreMenuItem(String title, int icon, int order, Class<? extends Activity> activityClass, ClickHandler handler) {
        this.title = title;
        this.icon = icon;
        this.order = order;
        this.activityClass = activityClass;
        this.handler = handler;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getOrder() {
        return order;
    }

    public void click(Activity activity) {
        if (handler != null) {
            handler.onItemClick(activity, this);
        } else {
            activity.startActivity(new Intent(activity, activityClass));
        }
    }
}

package com.solvidor.TimeToCall.menu;

import android.content.Context;

import com.solvidor.TimeToCall.Activities.AboutActivity;
import com.solvidor.TimeToCall.Activities.HelpMenu;
import com.solvidor.TimeToCall.Activities.MyAccountActivity;
import com.solvidor.TimeToCall.Activities.Rates;
import com.solvidor.TimeToCall.Activities.SettingsActivity;
import com.solvidor.TimeToCall.Activities.ShareCenter;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The entries of the More tab: the app's own screens, and those that other parts add and remove
 * while the app runs (the roaming entry).
 */
public class MoreMenu {

    private static MoreMenu instance;
    private final List<MoreMenuItem> items = new ArrayList<MoreMenuItem>();
    private boolean screensAdded;

    private MoreMenu() {
    }

    public static synchronized MoreMenu getInstance() {
        if (instance == null) {
            instance = new MoreMenu();
        }
        return instance;
    }

    public synchronized void addItem(MoreMenuItem item) {
        items.add(item);
    }

    /**
     * Removes every entry with this title.
     */
    public synchronized void removeItem(String title) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (StringUtils.areEqual(items.get(i).getTitle(), title)) {
                items.remove(i);
            }
        }
    }

    /**
     * The entries in their order, the app's own screens first.
     */
    public synchronized List<MoreMenuItem> getItems(Context context) {
        if (!screensAdded) {
            screensAdded = true;
            items.add(new MoreMenuItem(context.getString(R.string.my_account_title), 0, 100, MyAccountActivity.class, null));
            items.add(new MoreMenuItem(AppStrings.get("RATES_TITLE"), 0, 200, Rates.class, null));
            items.add(new MoreMenuItem(AppStrings.get("ACCOUNT_BUTTON_SHARE"), 0, 300, ShareCenter.class, null));
            items.add(new MoreMenuItem(context.getString(R.string.settings_screen_title), 0, 400, SettingsActivity.class, null));
            items.add(new MoreMenuItem(AppStrings.get("HELP_MENU_TITLE"), 0, 500, HelpMenu.class, null));
            items.add(new MoreMenuItem(context.getString(R.string.about_screen_title), 0, 600, AboutActivity.class, null));
        }
        List<MoreMenuItem> sorted = new ArrayList<MoreMenuItem>(items);
        Collections.sort(sorted, new Comparator<MoreMenuItem>() {
            @Override
            public int compare(MoreMenuItem a, MoreMenuItem b) {
                return a.getOrder() - b.getOrder();
            }
        });
        return sorted;
    }
}

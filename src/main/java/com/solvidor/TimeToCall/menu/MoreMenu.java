package com.solvidor.TimeToCall.menu;

import com.solvidor.infrastructure.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The entries of the More tab: those that other parts add and remove while the app runs (Main's
 * screens, the roaming entry).
 */
public class MoreMenu {

    private static MoreMenu instance;
    private final List<MoreMenuItem> items = new ArrayList<MoreMenuItem>();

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
     * The entries in their order.
     */
    public synchronized List<MoreMenuItem> getItems() {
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

/*
 * An immutable card: all five fields are final and set once by the constructor. The icon is a
 * drawable resource id, since HomeCardListAdapter passes it to setImageResource.
 */
package com.qualerix.glass.mobileapp.home.bean;

/**
 * A card of the home list; a tap opens its router path.
 */
public class CardItem {
    private final int id;
    private final String title;
    private final String desc;
    private final int icon;
    private final String routerPath;

    public CardItem(int id, String title, String desc, int icon, String routerPath) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.routerPath = routerPath;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon() {
        return icon;
    }

    public String getRouterPath() {
        return routerPath;
    }
}

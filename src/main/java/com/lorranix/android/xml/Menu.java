/*
 * Holds a list of menu items parsed from inline menuItem elements, plus a menu type and a
 * reorganize flag that are not mapped to XML and change only through their setters.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Menu implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int MENU_TYPE_PLAIN = 0;
    public static final int MENU_TYPE_GROUP = 1;

    /**
     * Required by default, so a menu element with no menuItem child fails to parse.
     */
    @ElementList(inline = true, name = "menuItem")
    protected List<MenuItem> menuItems;

    /**
     * Defaults to MENU_TYPE_PLAIN.
     */
    protected int menuType = 0;

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    private boolean reorganizeDone = false;

    public void setReorganizeDone(boolean reorganizeDone) {
        this.reorganizeDone = reorganizeDone;
    }

    public boolean isReorganizeDone() {
        return reorganizeDone;
    }
}

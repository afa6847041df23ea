/*
 * An ordered list of MenuEntry items that a bottom bar turns into buttons, one per entry in add
 * order.
 */
package net.brinetia.fzair.util.checkbox;

import java.util.ArrayList;
import java.util.List;

public class MenuModel {
    
    private List<MenuEntry> items = new ArrayList<MenuEntry>();

    public MenuEntry add(int key, int tag, int title, int icon) {
        MenuEntry item = new MenuEntry(key, tag, title, icon);
        items.add(item);
        return item;
    }

    public void clear() {
        items.clear();
    }
    
    public int size() {
        return items.size();
    }
    /**
     * 获取指定位置的MenuEntry
     * @param index index
     * @return index位置的MenuEntry或null
     */
    public MenuEntry get(int index) {
        if (items != null) {
            // An index outside 0 to size()-1 makes ArrayList.get throw IndexOutOfBoundsException.
            return items.get(index);
        }
        return null;
    }
}

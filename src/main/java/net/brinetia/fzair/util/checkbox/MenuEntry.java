/*
 * Holds one bottom-bar button's key and tag plus the string and drawable resource ids used for its
 * title and icon.
 */
package net.brinetia.fzair.util.checkbox;

public class MenuEntry {

    public MenuEntry(int key, int tag, int titleRes, int iconRes) {
        this.key = key;
        this.tag = tag;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    int key;
    int tag;
    int titleRes;
    /**
     * An iconRes of -1 makes MenuItemView hide the icon; the fields are package-private, so
     * classes in this package can read them directly.
     */
    int iconRes;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

}

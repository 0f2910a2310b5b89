// Stand-in for the SpaceItem of the irbottomnavigation library (com.irfaan008.irbottomnavigation), which is not served here.
package com.irfaan008.irbottomnavigation;

/** One tab of the bar: its name and icon. */
public class SpaceItem {

    final String itemName;
    final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}

// Stand-in for the SpaceOnClickListener of the irbottomnavigation library (com.irfaan008.irbottomnavigation), which is not served here.
package com.irfaan008.irbottomnavigation;

/** Told about taps on the bar's centre button and tabs. */
public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}

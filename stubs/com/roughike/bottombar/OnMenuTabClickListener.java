// Stand-in for the BottomBar library's tab listener: a tab selected, or the selected tab tapped again.
package com.roughike.bottombar;

public interface OnMenuTabClickListener {
    void onMenuTabSelected(int menuItemId);

    void onMenuTabReSelected(int menuItemId);
}

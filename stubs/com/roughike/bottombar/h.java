// Stand-in for the BottomBar library's tab listener: a tab selected, or the selected tab tapped again.
package com.roughike.bottombar;

public interface h {
    void a(int menuItemId);

    void b(int menuItemId);
}

// Stand-in for the tab navigation library's controller: only its transaction listener is used.
package com.tabs.navigation;

import android.support.v4.app.Fragment;

public class TabController {
    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment);
    }
}

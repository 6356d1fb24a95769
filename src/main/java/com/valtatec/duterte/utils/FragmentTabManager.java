/*
 * Keeps a back stack of fragments for each tab, each stack seeded with that tab's root fragment,
 * and shows the active tab's top fragment in one container view. switchTab detaches whatever is
 * showing. If the FragmentManager still knows the new tab's top fragment by its tag, it is
 * re-attached; otherwise it is added under a fresh tag. popToRoot removes everything above the
 * current tab's root in one transaction. currentTab starts at -1, so switchTab must run before
 * popToRoot. currentFragment records what was last shown, and the listener, if set, hears about
 * each change after commit.
 */
package com.valtatec.duterte.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tabs.navigation.TabController;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragmentTabManager {

	private final FragmentManager fragmentManager;
	/**
	 * One stack per tab, in the order of the root list given to the constructor; the bottom
	 * element of each stack is that tab's root.
	 */
	private final List<Stack<Fragment>> tabStacks;

	private Fragment currentFragment;
	private int containerId;

	/**
	 * Only ever incremented, so each tag from generateTag gets a new suffix.
	 */
	private int tagCounter;

	/**
	 * -1 means no tab is selected yet, so the first switchTab call with a valid index always runs
	 * its body.
	 */
	int currentTab = -1;

	private TabController.TransactionListener tabListener;

	public FragmentTabManager(FragmentManager fragmentManager,
			int containerId, List<Fragment> rootFragments) {
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;

		tabStacks = new ArrayList<Stack<Fragment>>(
				rootFragments.size());

		// Create a new Stack for each tab and add the root fragment
		for (Fragment fragment : rootFragments) {
			Stack<Fragment> stack = new Stack<Fragment>();
			stack.add(fragment);
			tabStacks.add(stack);
		}
	}

	/**
	 * If the fragment on top of the current tab's stack is still known to the
	 * fragment manager, attach it and return it. Otherwise return null.
	 */
	private Fragment attachTopFragment(FragmentTransaction transaction) {
		Fragment fragmentToAttach = null;
		Stack<Fragment> tabStack = tabStacks.get(currentTab);

		if (!tabStack.isEmpty()) {
			// The lookup goes by tag rather than using the stacked object, so only a fragment the
			// manager has already added is attached; a fragment never added yields null, and the
			// caller must add it instead.
			fragmentToAttach = fragmentManager.findFragmentByTag(tabStack.peek()
					.getTag());

			if (fragmentToAttach != null) {
				transaction.attach(fragmentToAttach);
			}
		}

		return fragmentToAttach;
	}

	private String generateTag(Fragment fragment) {
		// Pre-increment makes the first suffix 1: with tagCounter at 2, a fragment of class
		// a.b.Home gets tag "a.b.Home3".
		return fragment.getClass().getName() + ++tagCounter;
	}

	private Fragment getCurrentFragment() {
		// Prefers the fragment this manager last showed; before anything is shown, it falls back
		// to the manager's fragment tagged like the current tab's top.
		if (currentFragment != null) {
			return currentFragment;
		} else if (!tabStacks.get(currentTab).isEmpty()) {
			String tag = tabStacks.get(currentTab).peek().getTag();
			return fragmentManager.findFragmentByTag(tag);
		} else {
			return null;
		}
	}

	private void detachCurrentFragment(FragmentTransaction transaction) {
		Fragment currentFragment = this.getCurrentFragment();

		if (currentFragment != null) {
			transaction.detach(currentFragment);
		}
	}

	public void popToRoot() {
		Stack<Fragment> tabStack = tabStacks
				.get(currentTab);

		// With only the root left there is nothing to pop, so no transaction is started and the
		// listener is not called.
		if (tabStack.size() <= 1) {
			return;
		}

		FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		while (tabStack.size() > 1) {
			Fragment fragment = fragmentManager
					.findFragmentByTag(tabStack.peek()
							.getTag());
			if (fragment != null) {
				tabStack.pop();

				transaction.remove(fragment);
			}
		}

		// Removals and re-attaching the root go into the same transaction, so the container
		// changes in a single commit.
		Fragment fragmentToAttach = attachTopFragment(transaction);

		if (fragmentToAttach != null) {
			transaction.commit();

		} else if (!tabStack.isEmpty()) {
			fragmentToAttach = tabStack.peek();

			transaction.add(containerId,
					fragmentToAttach, fragmentToAttach.getTag());
			transaction.commit();

		}

		// Update the stack in the list of stacks
		tabStacks.set(currentTab, tabStack);

		currentFragment = fragmentToAttach;

		if (tabListener != null) {
			tabListener.onFragmentTransaction(currentFragment);
		}
	}

	public void switchTab(int index) {
		if (index >= tabStacks.size()) {
			throw new IndexOutOfBoundsException(
					"Can't switch to a tab that hasn't been hasn't been initialized. Make sure to create all of the tabs you need in the Constructor");
		}

		// Choosing the tab already shown does nothing, not even a listener call.
		if (currentTab != index) {
			currentTab = index;
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			// Detaching keeps the old tab's fragment in the FragmentManager, so a later switch
			// back can find it by tag and re-attach it with its state.
			detachCurrentFragment(transaction);

			Fragment fragmentToAttach = attachTopFragment(transaction);

			if (fragmentToAttach != null) {
				// Restore fragment from the stack
				transaction.commit();

			} else {
				// The top fragment has not been added yet, so it is added under a new tag; later
				// tag lookups read that tag back through getTag.
				fragmentToAttach = tabStacks.get(
						currentTab).peek();

				transaction.add(containerId,
						fragmentToAttach,
						generateTag(fragmentToAttach));
				transaction.commit();
			}

			currentFragment = fragmentToAttach;

			if (tabListener != null) {
				tabListener.onTabTransaction(currentFragment,
						currentTab);
			}
		}
	}
}

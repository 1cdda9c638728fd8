package com.zendafen.saphira.musicplayer

import android.content.Intent
import android.util.SparseArray
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Gives every bottom-navigation tab its own NavHostFragment, so each tab keeps its own back stack.
 * Menu item ids must equal the graphs' ids (android:id of each <navigation>).
 *
 * The first tab's host stays at the bottom of the activity's back stack. Opening another tab is a
 * transaction named after the first tab, so Back from any other tab's root returns to the first
 * tab. The returned LiveData holds the controller of the tab on screen.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
): LiveData<NavController> {

    // Graph id (= menu item id) to the tag of its NavHostFragment.
    val graphIdToTagMap = SparseArray<String>()
    val selectedNavController = MutableLiveData<NavController>()

    var firstFragmentGraphId = 0

    navGraphIds.forEachIndexed { index, navGraphId ->
        val fragmentTag = getFragmentTag(index)
        val navHostFragment = obtainNavHostFragment(fragmentManager, fragmentTag, navGraphId, containerId)
        val graphId = navHostFragment.navController.graph.id

        if (index == 0) {
            firstFragmentGraphId = graphId
        }
        graphIdToTagMap.put(graphId, fragmentTag)

        if (this.selectedItemId == graphId) {
            selectedNavController.value = navHostFragment.navController
            attachNavHostFragment(fragmentManager, navHostFragment, index == 0)
        } else {
            detachNavHostFragment(fragmentManager, navHostFragment)
        }
    }

    var selectedItemTag = graphIdToTagMap.get(this.selectedItemId)
    val firstFragmentTag = graphIdToTagMap.get(firstFragmentGraphId)
    var isOnFirstFragment = selectedItemTag == firstFragmentTag

    // Tab taps go through each menu item's click listener: returning false lets the bar check the
    // item, true refuses the tap. setSelectedItemId runs the same path.
    for (i in 0 until menu.size()) {
        menu.getItem(i).setOnMenuItemClickListener { item ->
            val newlySelectedItemTag = graphIdToTagMap.get(item.itemId)
            if (newlySelectedItemTag == null || fragmentManager.isStateSaved) {
                true
            } else if (selectedItemTag == newlySelectedItemTag) {
                // Tapping the selected tab again returns that tab to its start destination.
                val navController = (fragmentManager.findFragmentByTag(newlySelectedItemTag) as NavHostFragment).navController
                navController.popBackStack(navController.graph.startDestination, false)
                false
            } else {
                // Back to the first tab: drop the transaction that covered it.
                fragmentManager.popBackStack(firstFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val selectedFragment = fragmentManager.findFragmentByTag(newlySelectedItemTag) as NavHostFragment

                if (firstFragmentTag != newlySelectedItemTag) {
                    // After the pop only the first tab's host is attached, so it is the one to
                    // detach; the back stack entry re-attaches it when popped.
                    fragmentManager.beginTransaction()
                        .attach(selectedFragment)
                        .setPrimaryNavigationFragment(selectedFragment)
                        .detach(fragmentManager.findFragmentByTag(firstFragmentTag)!!)
                        .addToBackStack(firstFragmentTag)
                        .setReorderingAllowed(true)
                        .commit()
                }
                selectedItemTag = newlySelectedItemTag
                isOnFirstFragment = selectedItemTag == firstFragmentTag
                selectedNavController.value = selectedFragment.navController
                false
            }
        }
    }

    setupDeepLinks(navGraphIds, fragmentManager, containerId, intent)

    // A tab host's view is created when the host is attached: on first display, on a tab switch,
    // and when Back pops the tab transaction and re-attaches the first tab.
    for (i in 0 until graphIdToTagMap.size()) {
        val tag = graphIdToTagMap.valueAt(i)
        val navHostFragment = fragmentManager.findFragmentByTag(tag) as NavHostFragment
        navHostFragment.viewLifecycleOwnerLiveData.observeForever { owner ->
            if (owner == null) return@observeForever
            // Back from another tab's root popped the tab transaction (the only kind of entry on
            // this back stack): show the first tab as selected. Checked once pending transactions
            // have run, since a tab switch committed at start-up (deep link) is still pending here.
            if (tag == firstFragmentTag) {
                post {
                    if (!isOnFirstFragment && !navHostFragment.isDetached && fragmentManager.backStackEntryCount == 0) {
                        this.selectedItemId = firstFragmentGraphId
                    }
                }
            }

            // A controller restored without a destination is sent to its graph's start.
            val controller = navHostFragment.navController
            if (controller.currentDestination == null) {
                controller.navigate(controller.graph.id)
            }
        }
    }
    return selectedNavController
}

/**
 * Lets the tab that owns a deep link (a NavDeepLinkBuilder intent, forwarded by the splash) handle
 * it, and selects that tab.
 */
private fun BottomNavigationView.setupDeepLinks(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
) {
    navGraphIds.forEachIndexed { index, navGraphId ->
        val fragmentTag = getFragmentTag(index)
        val navHostFragment = obtainNavHostFragment(fragmentManager, fragmentTag, navGraphId, containerId)
        if (navHostFragment.navController.handleDeepLink(intent)
            && selectedItemId != navHostFragment.navController.graph.id
        ) {
            this.selectedItemId = navHostFragment.navController.graph.id
        }
    }
}

private fun detachNavHostFragment(fragmentManager: FragmentManager, navHostFragment: NavHostFragment) {
    fragmentManager.beginTransaction()
        .detach(navHostFragment)
        .commitNow()
}

private fun attachNavHostFragment(
    fragmentManager: FragmentManager,
    navHostFragment: NavHostFragment,
    isPrimaryNavFragment: Boolean
) {
    fragmentManager.beginTransaction()
        .attach(navHostFragment)
        .apply {
            if (isPrimaryNavFragment) {
                setPrimaryNavigationFragment(navHostFragment)
            }
        }
        .commitNow()
}

/**
 * Returns the tab's NavHostFragment, restored by the FragmentManager or added now.
 */
private fun obtainNavHostFragment(
    fragmentManager: FragmentManager,
    fragmentTag: String,
    navGraphId: Int,
    containerId: Int
): NavHostFragment {
    val existingFragment = fragmentManager.findFragmentByTag(fragmentTag) as NavHostFragment?
    existingFragment?.let { return it }

    val navHostFragment = NavHostFragment.create(navGraphId)
    fragmentManager.beginTransaction()
        .add(containerId, navHostFragment, fragmentTag)
        .commitNow()
    return navHostFragment
}

private fun getFragmentTag(index: Int) = "bottomNavigation#$index"

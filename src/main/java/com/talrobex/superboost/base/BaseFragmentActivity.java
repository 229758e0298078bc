/*
 * Shows one fragment at a time in a subclass-chosen container using the platform FragmentManager.
 * replaceFragment swaps out whatever the container holds. switchFragment hides the current
 * fragment and adds or re-shows the new one, so earlier fragments keep their state. Both record
 * the shown fragment in currentFragment.
 */
package com.talrobex.superboost.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

public abstract class BaseFragmentActivity extends BaseActivity {
    protected FragmentManager fragmentManager;
    protected Fragment currentFragment;

    /**
     * 替换Fragment
     */
    public void replaceFragment(Fragment newFragment) {
        fragmentManager.beginTransaction().replace(getFragmentContainerId(), newFragment).commit();
        currentFragment = newFragment;
    }

    public abstract int getFragmentContainerId();

    /**
     * 切换Fragment
     */
    public void switchFragment(Fragment newFragment) {
        // Same instance: nothing happens. currentFragment must already be set, e.g. by
        // replaceFragment, because it is passed to hide.
        if (currentFragment != newFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!newFragment.isAdded()) {
                transaction.hide(currentFragment).add(getFragmentContainerId(), newFragment).commit();
            } else {
                transaction.hide(currentFragment).show(newFragment).commit();
            }
            currentFragment = newFragment;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so replace and switch work in the onAfterCreate hook that it
        // calls.
        fragmentManager = getFragmentManager();
        super.onCreate(savedInstanceState);
    }
}

// Stands in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * An activity holding a stack of support fragments in one container: a root fragment, then each
 * started fragment on the back stack. The back key goes to the top fragment first.
 */
public class SupportActivity extends FragmentActivity {

    private FragmentAnimator fragmentAnimator;
    int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentAnimator = onCreateFragmentAnimator();
    }

    /** The transition animations of the stack. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator;
    }

    /** Puts the root fragment into the container. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        this.containerId = containerId;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** The fragment of the class in the stack, or null. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** The fragment on top of the stack, or null. */
    ISupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) {
                return (ISupportFragment) f;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        ISupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /** Back key not consumed by a fragment: pop the stack, or finish at the root. */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }
}

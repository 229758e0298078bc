// Stands in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
package me.yokeyword.fragmentation;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/** A fragment of a {@link SupportActivity} stack. */
public class SupportFragment extends Fragment implements ISupportFragment {

    /** The hosting activity, set on attach. */
    protected FragmentActivity _mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _mActivity = (FragmentActivity) activity;
    }

    /** Starts a fragment on top of this one in the same container. */
    public void start(ISupportFragment toFragment, int launchMode) {
        if (launchMode == SINGLETOP && _mActivity instanceof SupportActivity) {
            ISupportFragment top = ((SupportActivity) _mActivity).getTopFragment();
            if (top != null && top.getClass() == toFragment.getClass()) {
                return;
            }
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (_mActivity instanceof SupportActivity) {
            FragmentAnimator anim = ((SupportActivity) _mActivity).getFragmentAnimator();
            if (anim != null) {
                ft.setCustomAnimations(anim.getEnter(), anim.getExit(), anim.getPopEnter(), anim.getPopExit());
            }
        }
        ft.add(getId(), (Fragment) toFragment, toFragment.getClass().getName())
                .hide(this)
                .addToBackStack(toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Removes the top fragment of the stack. */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    /** Not consumed by default, so the activity pops the stack. */
    @Override
    public boolean onBackPressedSupport() {
        return false;
    }
}

/*
 * Hosts CloneAppFragment inside a Fragmentation SupportActivity. start opens it from another
 * activity, the layout supplies the fl_container slot, and the fragment is loaded there as the
 * root once, with horizontal slide animations for fragment transitions.
 */
package com.talrobex.superboost.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrobex.superboost.R;
import com.talrobex.superboost.ui.fragment.CloneAppFragment;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class CloneAppActivity extends SupportActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CloneAppActivity.class));
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clone_apps);
        // After recreation the fragment manager restores the fragment itself, so a new root is
        // loaded only when none is found.
        if (findFragment(CloneAppFragment.class) == null) {
            loadRootFragment(R.id.fl_container, CloneAppFragment.newInstance());
        }
    }
}

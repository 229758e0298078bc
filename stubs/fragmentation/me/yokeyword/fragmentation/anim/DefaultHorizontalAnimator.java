// Stands in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
package me.yokeyword.fragmentation.anim;

/** Horizontal slide transitions. */
public class DefaultHorizontalAnimator extends FragmentAnimator {

    public DefaultHorizontalAnimator() {
        super(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}

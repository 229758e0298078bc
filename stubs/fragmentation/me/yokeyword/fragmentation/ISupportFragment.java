// Stands in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
package me.yokeyword.fragmentation;

/** A fragment that the support stack can start, pop and ask about the back key. */
public interface ISupportFragment {
    /** Launch mode: a new instance every time. */
    int STANDARD = 0;
    /** Launch mode: no new instance when one of the same class is on top. */
    int SINGLETOP = 1;

    /** Handles the back key; true when consumed. */
    boolean onBackPressedSupport();
}

package com.talrobex.superboost.applock.i;

/**
 * One row of the lock settings list. type 1 shows a checkbox (checked), type 2 an arrow, any other
 * type the text; an empty detail hides the detail line.
 */
public class AppLockItem {

    public CharSequence title;
    public String detail;
    public int type;
    public boolean checked;
    public CharSequence text;
}

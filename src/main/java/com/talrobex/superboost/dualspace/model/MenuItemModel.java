/*
 * Plain holder for a menu entry: title and icon ints plus a VIP flag.
 */
package com.talrobex.superboost.dualspace.model;

/**
 * 菜单显示的item
 */
public class MenuItemModel {

    // vip标志
    public boolean isVip;

    public int titleId;
    public int iconId;
}

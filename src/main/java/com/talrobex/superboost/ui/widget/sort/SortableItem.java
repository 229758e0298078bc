/*
 * Supplies the string whose first letter decides an item's index group.
 */
package com.talrobex.superboost.ui.widget.sort;

/**
 * 排序item接口
 */
public interface SortableItem {
    String key();
}

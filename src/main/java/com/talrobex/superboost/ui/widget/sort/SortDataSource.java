package com.talrobex.superboost.ui.widget.sort;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 排序列表数据源
 */
public interface SortDataSource<D extends SortableItem> {
    /**
     * 索引条数据
     */
    List<String> getKeys();

    /**
     * 返回适配器
     */
    @NonNull
    RecyclerView.Adapter<?> getAdapter();
}

/*
 * Lists in-app purchase products (HMS IAP ProductInfo) as rows. Each row shows the price, a title
 * looked up by product ID through VipProductIds, and a content area that is visible only for the
 * product whose ID equals VipProductIds.getServiceProductId. The listener given to the constructor
 * is handed to every holder, and a tap on a row's purchase container reports that row's product to
 * it.
 */
package com.talrobex.superboost.ui.adapter.vip;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.iap.entity.ProductInfo;
import com.talrobex.superboost.R;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.util.adapter.BaseRecyclerAdapter;

public class VipProductAdapter extends BaseRecyclerAdapter<ProductInfo, VipProductAdapter.ProductViewHolder> {

    private OnProductClickListener listener;

    public VipProductAdapter(OnProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    protected ProductViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup group) {
        View view = inflater.inflate(R.layout.item_vip_product_layout, group, false);
        return new ProductViewHolder(view, listener);
    }

    @Override
    protected void onBindViewHolder(@NonNull ProductViewHolder holder, @NonNull ProductInfo info) {
        holder.bind(info);
    }

    public interface OnProductClickListener {
        void onProductClick(@NonNull ProductInfo product);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        private OnProductClickListener listener;

        private LinearLayout container;
        private TextView priceView;
        private TextView periodView;
        private FrameLayout contentContainer;

        public ProductViewHolder(@NonNull View view, OnProductClickListener listener) {
            super(view);
            this.listener = listener;
            container = (LinearLayout) view.findViewById(R.id.purchase_container);
            priceView = (TextView) view.findViewById(R.id.purchase_price);
            periodView = (TextView) view.findViewById(R.id.purchase_period);
            contentContainer = (FrameLayout) view.findViewById(R.id.content_container);
        }


        public void bind(@NonNull final ProductInfo info) {
            priceView.setText(info.getPrice());
            periodView.setText(VipProductIds.getProductTitle(info.getProductId()));
            // INVISIBLE rather than GONE keeps the hidden area's space, so all rows keep the same
            // layout.
            contentContainer.setVisibility(TextUtils.equals(info.getProductId(), VipProductIds.getServiceProductId()) ? View.VISIBLE : View.INVISIBLE);
            // The click listener is set again on each bind so that it captures the product
            // currently shown; only the purchase container reacts, not the whole row.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener, which the constructor accepts, makes taps do nothing.
                    if (listener != null) {
                        listener.onProductClick(info);
                    }

                }
            });
        }
    }
}

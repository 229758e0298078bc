/*
 * Row view for one purchase option. The constructor inflates item_ad_purchase into this
 * LinearLayout and caches its child views. setData then fills those views from a PurchaseSku. A
 * recommended SKU gets the highlighted background, the hot icon, the header and the VIP text
 * colour. Any other SKU gets the plain background and white text, with the icon and header hidden.
 */
package com.talrobex.superboost.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talrobex.superboost.R;
import com.talrobex.superboost.billing.PurchaseSku;

public class PurchaseAdItemView extends LinearLayout {
    private Context context;
    private TextView titleText;
    private TextView priceText;
    private ImageView hotFlagIcon;
    private TextView headerText;
    private LinearLayout itemContainer;

    public PurchaseAdItemView(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setClickable(true);
        // Passing attachToRoot as true makes the inflated views children of this layout, so the
        // findViewById calls below can find them and must run after this line.
        LayoutInflater.from(this.context).inflate(R.layout.item_ad_purchase, this, true);
        
        titleText = findViewById(R.id.tv_title);
        priceText = findViewById(R.id.tv_price_desc);
        hotFlagIcon = findViewById(R.id.iv_hot_flag);
        headerText = findViewById(R.id.tv_title_header);
        itemContainer = findViewById(R.id.ll_container);
        
    }

    /**
     * sku must not be null. Both branches set the background, visibility and text colour, so a
     * view rebound from a recommended SKU to a plain one is fully reset. The hot icon image is
     * only set where the icon is shown.
     */
    public void setData(PurchaseSku sku) {
        titleText.setText(sku.title);
        priceText.setText(sku.priceDesc);
        if (sku.recommended) {
            itemContainer.setBackgroundResource(R.drawable.selector_recommend_sku_item_bg);
            hotFlagIcon.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            hotFlagIcon.setImageResource(R.drawable.icon_vip_hot);
            titleText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_vip_text, null));
        } else {
            itemContainer.setBackgroundResource(R.drawable.selector_sku_item_bg);
            hotFlagIcon.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            titleText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        }
    }
}

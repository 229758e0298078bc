/*
 * Shows one subscription product as a purchase row and switches it between states: priced and
 * clickable, active with an expiry date, free, loading, or error. The row inflates its own layout
 * in the constructor. Each state method then sets the title, price and purchased-time views and
 * the enabled flag from SubscriptionCache and AppSettings. bindProduct chooses among these states
 * for a given ProductInfo and product type. A click listener is installed only on bindProduct's
 * path for a product that is neither active nor free, and a tap on that path passes the product to
 * OnItemClickListener.
 */
package com.talrobex.superboost.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.iap.entity.ProductInfo;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.pay.SubscriptionCache;
import com.talrobex.superboost.pay.VipProductIds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VipCategoryLayout extends LinearLayout {
    private Context mContext;
    private TextView titleView;
    private TextView priceView;
    private FrameLayout purchasedContainer;
    private TextView purchasedTimeView;

    /**
     * Does nothing when the cache has no expiration time (-1). Otherwise it formats the time as
     * day/month/year, shows it in the purchased container and disables the row. Unlike
     * bindProduct's active branch, it leaves the price view's visibility unchanged.
     */
    public void showExpiryTime(SubscriptionCache.ProductType productType) {
       long expiredTime = SubscriptionCache.getInstance().getExpirationTime(productType);
        if (expiredTime != -1) {
            String str = new SimpleDateFormat("dd/MM/yyyy").format(new Date(expiredTime));
            purchasedTimeView.setText(String.format(getResources().getString(R.string.expired_on_v2), str));
            purchasedTimeView.setVisibility(View.VISIBLE);
            purchasedContainer.setVisibility(View.VISIBLE);
            setEnabled(false);
        }
    }

    /**
     * Only MULTIPLE, while AppSettings.isMultipleFeatureEnabled() is false, is shown as free and
     * disabled. Returns true when this happens so callers can stop. View visibility is not touched
     * here.
     */
    public boolean applyFreeState(SubscriptionCache.ProductType productType) {
        if (productType == SubscriptionCache.ProductType.MULTIPLE && !AppSettings.isMultipleFeatureEnabled()) {
            setEnabled(false);
            priceView.setText(R.string.now_free);
            return true;
        }
        return false;
    }

    /**
     * Shows the title together with the icon that belongs to it.
     *
     * @param titleResId string resource of the title
     */
    public void setTitleWithIcon(int titleResId) {
        // Only the remove-ads and multi-accounts titles have their own icons, and any other
        // resource id gets the password-lock icon. Each branch places the icon 4 dp from the text,
        // converted to pixels.
        if (titleResId == R.string.vip_remove_ads) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_remove_ads);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 4.0F));
        } else if (titleResId == R.string.vip_multi_accounts) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_multiple_accounts);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 4.0F));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_password_lock);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 4.0F));
        }
        titleView.setText(titleResId);
    }


    /**
     * Receives the product when an unpurchased row is tapped; while it is null, taps do nothing.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public VipCategoryLayout(Context context) {
        this(context, null);
    }

    public VipCategoryLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The other two constructors chain here, so the child views are inflated and looked up before
     * any other method can use them.
     */
    public VipCategoryLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;
        // With attachToRoot set to true, the inflated children are added directly to this
        // LinearLayout, so the findViewById calls below search this layout's own subtree.
        LayoutInflater.from(context).inflate(R.layout.item_vip_category_purchase_layout, this, true);

        purchasedContainer = findViewById(R.id.purchased_container);
        purchasedTimeView = findViewById(R.id.purchased_time);

        titleView = findViewById(R.id.title);
        priceView = findViewById(R.id.price);
    }


    public void bindProduct(@NonNull final ProductInfo product, SubscriptionCache.ProductType productType) {
        // An active subscription with a known expiry shows that date and disables the row. Without
        // an expiry time (-1), it falls back to the free check, which changes the row only for
        // MULTIPLE while the feature is off.
        if (SubscriptionCache.getInstance().isActive(productType)) {
            priceView.setText(product.getPrice());
            titleView.setText(VipProductIds.getProductDescription(product.getProductId()));
            long expiredTime = SubscriptionCache.getInstance().getExpirationTime(productType);
            if (expiredTime != -1) {
                String str = new SimpleDateFormat("dd/MM/yyyy").format(new Date(expiredTime));
                purchasedTimeView.setText(String.format(getResources().getString(R.string.expired_on_v2), str));
                // The price is removed from the layout so the expiry text takes its place.
                priceView.setVisibility(View.GONE);
                purchasedTimeView.setVisibility(View.VISIBLE);
                purchasedContainer.setVisibility(View.VISIBLE);
                setEnabled(false);
            } else {
                applyFreeState(productType);
            }
        } else {
            // A free MULTIPLE row stops here, keeps whatever title and visibility it already had,
            // and gets no click listener.
            if (applyFreeState(productType)) {
                return;
            }
            priceView.setText(product.getPrice());
            titleView.setText(VipProductIds.getProductDescription(product.getProductId()));
            priceView.setVisibility(View.VISIBLE);
            purchasedContainer.setVisibility(View.GONE);
            purchasedTimeView.setVisibility(View.GONE);
            setEnabled(true);
            // mListener is read when the click happens, so a listener set after binding is still
            // used.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(product);
                    }
                }
            });
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the price's space in the layout, so the row holds its size
     * while loading. The purchased container is shown while its time text stays hidden.
     */
    public void showLoadingState() {
        priceView.setVisibility(View.INVISIBLE);
        purchasedTimeView.setVisibility(View.GONE);
        purchasedContainer.setVisibility(View.VISIBLE);
        setEnabled(false);
    }

    /**
     * Free rows are handled by applyFreeState alone. Any other row shows the error text in the
     * price slot, hides the purchased container and is disabled.
     */
    public void showErrorState(SubscriptionCache.ProductType productType) {
        if (applyFreeState(productType)) {return;}
        priceView.setText(R.string.error);
        priceView.setVisibility(View.VISIBLE);
        purchasedContainer.setVisibility(View.GONE);
        setEnabled(false);
    }


    /**
     * Receives the ProductInfo captured when bindProduct installed the click listener.
     */
    public interface OnItemClickListener {
        void onItemClick(@NonNull final ProductInfo product);
    }
}

package com.talrobex.superboost.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrobex.superboost.R;

/**
 * Five-star rating prompt hosted by FiveStarActivity. Five stars label the positive button
 * {@code R.string.submit} (rate in the store); fewer stars label it {@code R.string.feedback}
 * (write to us). The host tells the two paths apart by that label.
 */
public class RatingDialog extends Dialog {
    private static final int MAX_STARS = 5;

    private final LinearLayout starsLayout;
    private final TextView positiveButton;

    public RatingDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_rating);
        starsLayout = findViewById(R.id.ll_rating_stars);
        positiveButton = findViewById(R.id.tv_rating_positive);
        for (int i = 0; i < MAX_STARS; i++) {
            final int rating = i + 1;
            starsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(rating);
                }
            });
        }
        setRating(MAX_STARS);
    }

    /**
     * Lights the first {@code rating} stars and relabels the positive button.
     */
    public void setRating(int rating) {
        for (int i = 0; i < MAX_STARS; i++) {
            starsLayout.getChildAt(i).setSelected(i < rating);
        }
        positiveButton.setText(rating == MAX_STARS ? R.string.submit : R.string.feedback);
    }

    /**
     * The listener receives the positive TextView, whose text tells the chosen path.
     */
    public void setOnPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        findViewById(R.id.iv_rating_close).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_rating_cancel).setOnClickListener(listener);
    }
}

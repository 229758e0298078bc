/*
 * Shows a share prompt whose share button dismisses the dialog and then calls
 * ShareListener.onShare, while the close icon only dismisses. Whenever the content changes, the
 * window is centred and set to the display width minus 30dp.
 */
package com.talrobex.superboost.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrobex.framework.util.DensityUtils;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;

public class ShareDialog extends Dialog {
    private ShareListener listener;

    public interface ShareListener {
        public void onShare();
    }

    public ShareDialog(Context context, ShareListener listener) {
        super(context, R.style.dialog);
        initView();
        // The listener is stored after initView, which works because it is only read from a click,
        // after construction has finished.
        this.listener = listener;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Display display =
                ((WindowManager) SuperBoostApplication.getInstance().getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = display.getWidth()
                - DensityUtils.dpToPx(SuperBoostApplication.getInstance(), 30f);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    void initView() {
        setContentView(R.layout.dialog_share);
        findViewById(R.id.image_close).setOnClickListener(clickListener);
        findViewById(R.id.text_share).setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_close:
                    ShareDialog.this.dismiss();
                    break;
                case R.id.text_share:
                    // Dismisses before notifying, so the callback runs with the dialog already
                    // closed.
                    ShareDialog.this.dismiss();
                    listener.onShare();
                    break;
                default:
                    break;
            }
        }
    };

}

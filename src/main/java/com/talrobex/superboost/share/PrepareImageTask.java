/*
 * Background step for when the share picture is missing: it writes the bundled picture to the
 * image directory and, only if that write succeeds, posts ShareAfterSaveTask to the UI thread to
 * send it.
 */
package com.talrobex.superboost.share;

import android.graphics.Bitmap;

import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;

import java.io.File;

class PrepareImageTask implements Runnable {
    final ShareManager shareManager;

    final ShareTarget target;

    final File imageFile;

    PrepareImageTask(ShareManager shareManager, ShareTarget target, File imageFile) {
        this.shareManager = shareManager;
        this.target = target;
        this.imageFile = imageFile;
    }

    @Override
    public void run() {
        boolean ret = shareManager.saveResourceImage(R.drawable.share_pic, "dualspace.jpg", Bitmap.CompressFormat.JPEG);
        if (ret) {
            ThreadHelper.runOnUiThread(new ShareAfterSaveTask(this));
        }
    }
}

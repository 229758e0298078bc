/*
 * Posted to the UI thread after saving; sends the waiting task's target and file.
 */
package com.talrobex.superboost.share;

//分享操作在主线程
class ShareAfterSaveTask implements Runnable {
    final PrepareImageTask task;

    ShareAfterSaveTask(PrepareImageTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.shareManager.shareToChannel(task.target, task.imageFile);
    }
}

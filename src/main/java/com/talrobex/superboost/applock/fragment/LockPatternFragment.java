/*
 * Handles pattern entry for the lock, in the same way as the digit fragment: in STATUS_PATTERN the
 * first drawing is kept and status moves to STATUS_NUMBER, a matching second drawing is saved as
 * the pattern password, and STATUS_CONFIRM checks a drawing against the saved one. Unlike the
 * digit flow, the first drawing already sends notifyResult. Errors switch the view to the Wrong
 * display mode and clear the grid after the configured resetDelay.
 */
package com.talrobex.superboost.applock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talrobex.superboost.R;
import com.talrobex.superboost.applock.AppLockDataManager;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.applock.view.pattern.LockPatternView;
import com.talrobex.superboost.util.PatternCodec;

import java.util.List;

public class LockPatternFragment extends BaseLockFragment implements LockPatternView.PatternListener {
    private String pattern;
    private LockPatternView patternView;
    /**
     * There is no isAdded check here; instead, onDetach removes any pending run of this callback.
     */
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public void onPatternStart() {
        notifyReset();
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternProgress(List<LockPatternView.PatternCell> pattern) {
    }

    /**
     * A null or 3-cell drawing is rejected in STATUS_PATTERN and STATUS_CONFIRM before any
     * comparison.
     */
    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // The length check is skipped only while confirming a new pattern
        if ((pattern == null || pattern.size() < 4) && status != STATUS_NUMBER) {
            showError(getString(R.string.draw_at_least_four_dots));
            return;
        }

        switch (status) {
            case STATUS_PATTERN:
                this.pattern = PatternCodec.joinCells(pattern);
                notifyResult();
                // status changes only after the result is sent, so the host receives
                // STATUS_PATTERN with this result and then the new status through notifyStatus.
                status = STATUS_NUMBER;
                notifyStatus();
                patternView.clearPattern();
                break;
            case STATUS_NUMBER:
                String currentPassword = PatternCodec.joinCells(pattern);
                if (TextUtils.equals(this.pattern, currentPassword)) {
                    AppLockDataManager.getInstance().setPatternPassword(this.pattern);
                    notifyResult();
                } else {
                    showError(getString(R.string.pattern_do_not_match));
                }
                break;
            case STATUS_CONFIRM:
                this.pattern = PatternCodec.joinCells(pattern);
                String correctPassword = AppLockDataManager.getInstance()
                        .getPatternPassword();
                // An empty saved pattern falls back to previousPatternPassword.
                correctPassword = TextUtils.isEmpty(correctPassword)
                        ? AppLockDataManager.getInstance().previousPatternPassword : correctPassword;
                if (TextUtils.equals(this.pattern, correctPassword)) {
                    notifyResult();
                } else {
                    showError(getString(R.string.pattern_do_not_match));
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        patternView = new LockPatternView(getActivity(), supportSkin);
        patternView.setTactileFeedbackEnabled(AppLockDataManager.getInstance().isAutoLockEnabled());
        patternView.setOnPatternListener(this);
        return patternView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        patternView.removeCallbacks(clearRunnable);
    }

    private void showError(String message) {
        // The message goes out before the view changes; removing the pending clear first restarts
        // the delay, so rapid errors leave one clear scheduled.
        notifyResultMessage(message);
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        patternView.removeCallbacks(clearRunnable);
        patternView.postDelayed(clearRunnable, AppLockManager.getInstance().getConfig().resetDelay);
    }

    @Override
    protected int getLockType() {
        // This returns 1 and the digit fragment returns 2, which tells the host which kind of
        // secret a result belongs to.
        return 1;
    }
}

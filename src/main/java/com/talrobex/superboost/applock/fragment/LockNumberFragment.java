/*
 * Handles digit-code entry for the lock, either setting a new code in two rounds or checking a
 * code against the saved one. Digits gather in inputDigits through the keypad callbacks; when the
 * count reaches the configured passwordLength, the keypad is locked and checkInput runs 200 ms
 * later. In STATUS_PATTERN the first entry is kept and status moves to STATUS_NUMBER, where a
 * matching second entry is saved; STATUS_CONFIRM compares the entry with the stored code. A
 * mismatch shows an error, and clearRunnable wipes the entry a second later.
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
import com.talrobex.superboost.applock.view.numpad.LockNumberView;
import com.talrobex.superboost.util.PatternCodec;

import java.util.LinkedList;
import java.util.List;

public class LockNumberFragment extends BaseLockFragment implements LockNumberView.NumPadListener {
    private List<Integer> inputDigits = new LinkedList<>();
    private String password;

    private LockNumberView numberView;
    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against running after the fragment was removed during the 1000 ms delay.
            if (isAdded()) {
                inputDigits.clear();
                numberView.reset();
                notifyStatus();
            }
        }
    };

    private void checkInput() {
        switch (status) {
            case STATUS_PATTERN:
                // The first entry is kept only in memory; nothing is saved until the second entry
                // matches it.
                password = PatternCodec.joinIntegers(inputDigits);
                inputDigits.clear();
                status = STATUS_NUMBER;
                notifyStatus();
                numberView.reset();
                break;
            case STATUS_NUMBER:
                String currentPassword = PatternCodec.joinIntegers(inputDigits);
                if (TextUtils.equals(password, currentPassword)) {
                    AppLockDataManager.getInstance().setNumberPassword(password);
                    notifyResult();
                } else {
                    // status and password are left as they are, so only the second entry has to be
                    // typed again.
                    showError(getString(R.string.number_password_do_not_match));
                }
                break;
            case STATUS_CONFIRM:
                String numberPassword = AppLockDataManager.getInstance().getNumberPassword();
                // When getNumberPassword is empty, the entry is checked against
                // previousNumberPassword instead.
                String correctPassword = TextUtils.isEmpty(numberPassword)
                        ? AppLockDataManager.getInstance().previousNumberPassword : numberPassword;
                password = PatternCodec.joinIntegers(inputDigits);
                if (TextUtils.equals(password, correctPassword)) {
                    notifyResult();
                } else {
                    showError(getString(R.string.number_password_do_not_match));
                }
                break;
        }
    }

    @Override
    public void onDelete() {
        if (inputDigits.size() > 0) {
            inputDigits.remove(inputDigits.size() - 1);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        numberView = (LockNumberView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.view_lock_number, null);
        numberView.setTactileFeedbackEnabled(AppLockDataManager.getInstance().isAutoLockEnabled());
        numberView.setOnNumPadListener(this);
        return numberView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        numberView.removeCallbacks(clearRunnable);
    }

    @Override
    public void onNumberClick(int number) {
        // The first digit of each entry triggers notifyReset, which reaches the host's onUnlock.
        if (inputDigits.size() == 0) {
            notifyReset();
        }
        // Taps past the configured length add nothing. With passwordLength 4, the fourth tap fills
        // the list and schedules the check; the first three taps return early.
        if (inputDigits.size() < AppLockManager.getInstance().getConfig().passwordLength) {
            inputDigits.add(Integer.valueOf(number));
        }
        if (inputDigits.size() != AppLockManager.getInstance().getConfig().passwordLength) {
            return;
        }
        numberView.lock();
        numberView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    checkInput();
                }
            }
        }, 200);
    }

    @Override
    public void onClear() {
        if (inputDigits.size() > 0) {
            inputDigits.clear();
        }
    }

    private void showError(String message) {
        numberView.showError();
        numberView.removeCallbacks(clearRunnable);
        numberView.postDelayed(clearRunnable, 1000);
        notifyResultMessage(message);
    }

    @Override
    protected int getLockType() {
        return 2;
    }
}

package com.torrator.qingyan.core.widget.badge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.core.widget.R;

/**
 * Shown once a reward payment is confirmed; a tap closes it. tradeOrderNumber holds the order that
 * was sent to Alipay, for the status check after returning.
 */
public class RewardSuccessDialog extends DialogFragment {

    public static String tradeOrderNumber;

    private static RewardSuccessDialog instance;

    public static RewardSuccessDialog getInstance() {
        if (instance == null) {
            instance = new RewardSuccessDialog();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_reward_success, container, false);
        root.setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }
}

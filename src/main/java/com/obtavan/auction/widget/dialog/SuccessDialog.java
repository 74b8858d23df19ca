/*
 * Centered result dialog with continue and finish buttons. Each button notifies the optional
 * ResultListener and then dismisses, so the dialog closes whether or not a listener is set.
 */
package com.obtavan.auction.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.obtavan.auction.R;

public class SuccessDialog extends BaseDialog {

    private Button continueButton;
    private Button finishButton;

    /**
     * Public and also set through setListener; it is read at click time, so it can be assigned
     * after the dialog is shown.
     */
    public ResultListener listener;

    private Context context;

    public SuccessDialog(Context context) {
        super(context, R.layout.auction_success_dialog);
        this.context = context;
    }

    @Override
    public void initViews() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Fixed width from a dimen resource; params exist because BaseDialog attached the content
        // first.
        layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.auction_success_dialog_width);
        contentView.setLayoutParams(layoutParams);
        getWindow().setGravity(Gravity.CENTER);

        continueButton = (Button) findViewById(R.id.auction_success_continue);
        finishButton = (Button) findViewById(R.id.auction_success_finish);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        continueButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onContinue();
            }
            // Dismissed after the callback, so the listener runs while the dialog is still
            // showing.
            dismiss();
        });

        finishButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onFinish();
            }
            dismiss();
        });
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {
        void onContinue();
        void onFinish();
    }
}

/*
 * Confirms leaving the app: confirm closes the dialog, finishes the host Activity and then calls
 * SelfUpdateHelper.installCachedUpdate, while cancel only closes.
 */
package com.obtavan.auction.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.obtavan.auction.R;
import com.obtavan.auction.selfUpdate.SelfUpdateHelper;

public class ExitDialog extends BaseDialog {

    private Button confirmButton;
    private Button cancelButton;

    private Context context;

    public ExitDialog(Context context) {
        super(context, R.layout.auction_exit_dialog);
        this.context = context;
    }

    @Override
    public void initViews() {
        // Width comes from a dimen resource; params exist because BaseDialog has already attached
        // the content.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.auction_exit_dialog_width);
        contentView.setLayoutParams(layoutParams);

        confirmButton = (Button) findViewById(R.id.auction_exit_left);
        cancelButton = (Button) findViewById(R.id.auction_exit_right);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        confirmButton.setOnClickListener(view -> {
            // Acts only when built with an Activity context; with any other context, confirm does
            // nothing and the dialog stays open.
            if (context != null && context instanceof Activity) {
                // Dismissed before the Activity finishes, so the dialog window is not still
                // attached when its Activity goes away.
                dismiss();
                ((Activity) context).finish();
                SelfUpdateHelper.installCachedUpdate();
            }
        });

        cancelButton.setOnClickListener(view -> {
            // Guard keeps a repeated tap from dismissing twice.
            if (isShowing()) {
                dismiss();
            }
        });
    }

}

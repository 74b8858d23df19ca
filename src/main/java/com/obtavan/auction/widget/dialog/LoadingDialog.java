/*
 * Progress dialog that swaps the stock look for a custom layout and sends setMessage text to that
 * layout's message view.
 */
package com.obtavan.auction.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtavan.auction.R;

public class LoadingDialog extends ProgressDialog {
    private TextView messageView = null;
    private View contentView = null;

    public LoadingDialog(Context context) {
        super(context, R.style.auction_loading_progress);
        contentView = LayoutInflater.from(context).inflate(R.layout.auction_loading_dialog, null);
        // Looked up in the constructor, so setMessage works even before the dialog is created or
        // shown.
        messageView = (TextView) contentView.findViewById(R.id.auction_loading_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}

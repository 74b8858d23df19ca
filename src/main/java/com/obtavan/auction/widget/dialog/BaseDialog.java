/*
 * Base for dialogs that inflate their layout in the constructor, install it in onCreate and then
 * call initViews, initData and bindListeners in that order, so subclasses look up views, fill them
 * and then wire clicks.
 */
package com.obtavan.auction.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.obtavan.auction.R;

public abstract class BaseDialog extends Dialog {
    /**
     * Inflated with no parent, so it has no layout params until setContentView attaches it;
     * subclasses read those params in initViews, which relies on the order in onCreate.
     */
    public View contentView;
    public BaseDialog(Context context, int layoutId) {
        super(context, R.style.auction_surface_dialog);
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        initViews();
        initData();
        bindListeners();
    }

    public abstract void initViews();
    public abstract void initData();
    public abstract void bindListeners();
}

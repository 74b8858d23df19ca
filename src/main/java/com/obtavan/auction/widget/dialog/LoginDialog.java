/*
 * Bottom sheet offering three login choices, sized to the full screen width and shown with its own
 * window animation. The layout is inflated in the constructor. onCreate then sets the content,
 * sizes the window, finds the three options and makes this dialog their click handler. Each tap
 * shows a toast naming the choice and leaves the dialog open.
 */
package com.obtavan.auction.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtavan.auction.R;

public class LoginDialog extends Dialog implements View.OnClickListener {

    private LinearLayout wxLoginLayout;
    private LinearLayout qqLoginLayout;
    private LinearLayout wbLoginLayout;

    private Context context;
    private View contentView;

    public LoginDialog(Context context) {
        super(context, R.style.auction_login_dialog);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(R.layout.auction_login_layout, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it gives contentView layout params for initWindow and makes findViewById
        // work for initViews.
        setContentView(contentView);
        initWindow();
        initViews();
        bindClicks();
    }

    private void initWindow(){
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Full device width in pixels from the display metrics, so the sheet spans the screen edge
        // to edge.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.auction_login_animation);
    }

    private void initViews() {
        wxLoginLayout = (LinearLayout) findViewById(R.id.auction_wx_login);
        qqLoginLayout = (LinearLayout) findViewById(R.id.auction_qq_login);
        wbLoginLayout = (LinearLayout) findViewById(R.id.auction_wb_login);
    }

    private void bindClicks() {
        wxLoginLayout.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        wbLoginLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids other than the three options fall through to
        // default and do nothing.
        switch (view.getId()) {
            case R.id.auction_wx_login:
                Toast.makeText(context, "微信登录", Toast.LENGTH_SHORT).show();
                break;

            case R.id.auction_qq_login:
                Toast.makeText(context, "QQ登录", Toast.LENGTH_SHORT).show();
                break;

            case R.id.auction_wb_login:
                Toast.makeText(context, "微博登录", Toast.LENGTH_SHORT).show();
                break;

                default:
                    break;
        }
    }
}

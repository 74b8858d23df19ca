/*
 * Promotional dialog with an animated login button and an ignore button, built on the BaseDialog
 * lifecycle. Login defers to a LoginListener when one is set and otherwise just closes. Each
 * button press and each show logs an analytics event, and showing also stores false for
 * isShowGuide under userInfo in preferences.
 */
package com.obtavan.auction.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.obtavan.auction.R;
import com.obtavan.auction.util.PreferenceUtil;

public class BonusDialog extends BaseDialog {
    private ImageView loginButton;
    private View ignoreButton;
    private Animation bonusAnimation;
    private LoginListener loginListener;

    public BonusDialog(Context context) {
        super(context, R.layout.auction_bonus_dialog);
    }

    @Override
    public void initViews() {
        loginButton = (ImageView) findViewById(R.id.bonus_dialog_login_btn);
        ignoreButton = findViewById(R.id.ignore_bonus_btn);
    }

    @Override
    public void initData() {
        bonusAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.auction_login_bonus_anim);
        // Starts during onCreate, before the dialog is on screen, so the animation is running when
        // it appears.
        loginButton.startAnimation(bonusAnimation);
    }

    @Override
    public void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "click_bonus_login");
                // With a listener the dialog stays open, so dismissing is left to the listener.
                if (loginListener != null) {
                    loginListener.onLogin();
                } else {
                    dismiss();
                }
            }
        });
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "ignore_bonus_dialog");
                dismiss();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                MobclickAgent.onEvent(getContext(), "show_bonus_dialog");
                // Written on every show, not only the first.
                PreferenceUtil.putValue("userInfo", "isShowGuide", false);
            }
        });
    }

    /**
     * May be called before or after showing, since the click reads the field at tap time.
     */
    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public interface LoginListener {
        void onLogin();
    }
}

/*
 * Opens the login screen from the registration screen. It passes the given mobile number in the
 * "mobile" extra and marks the intent with the mobile-to-login action.
 */
package com.sytetec.music.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sytetec.music.api.UriRouter;

/**
 * 带上手机号跳转到登录页
 */
class MobileLoginClickListener implements DialogInterface.OnClickListener {
    final Register register;
    /**
     * Fixed at construction, so the number sent is the one passed in then, not any later edit of
     * the input.
     */
    private final String mobile;

    MobileLoginClickListener(Register register, String mobile) {
        this.register = register;
        this.mobile = mobile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(register, Login.class);
        intent.setAction("com.sytetec.music.action.mobiletologin");
        intent.putExtra("mobile", mobile);
        UriRouter.getInstance().startActivity(register, intent);
    }
}

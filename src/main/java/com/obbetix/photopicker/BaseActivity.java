/*
 * Gives the picker screens their activity as a Context, and a one-call toast through ToastUtils.
 */
package com.obbetix.photopicker;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.obbetix.photopicker.util.ToastUtils;

/**
 * Base of the photo picker screens.
 */
public class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }

    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }
}

/*
 * Base of one wizard page. The constructor stores the host activity, held in three fields that all
 * point to the same object, and the page's root view, then calls setupViews and then
 * setupListeners. Subclasses look up their widgets inside that page through findChildView.
 */
package com.obbetix.eim.activity.regist;

import android.content.Context;
import android.view.View;

/**
 * 手机号注册/登录向导的步骤
 */
public abstract class RegisterStep {
    protected RegisterBaseActivity activity;
    protected Context context;
    protected View rootView;
    protected boolean isGroup;
    protected RegisterBaseActivity host;

    public RegisterStep(RegisterBaseActivity activity, View rootView, boolean isGroup) {
        this.activity = activity;
        this.host = activity;
        this.context = activity;
        this.rootView = rootView;
        this.isGroup = isGroup;
        // Subclass hooks run from this constructor, before the subclass's own field initializers.
        setupViews();
        setupListeners();
    }

    public View findChildView(int viewId) {
        return rootView.findViewById(viewId);
    }

    public boolean isValidPhone(String phone) {
        // Accepts exactly eleven digits starting with 1, e.g. "12345678901" passes, while a
        // ten-digit number, a "+86" prefix or null fails.
        return phone != null && phone.matches("1\\d{10}");
    }

    public abstract void setupViews();

    public abstract void setupListeners();
}

/*
 * Abstract base for one step of the login wizard. The constructor stores the owning activity (used
 * as the Context too), the root view and the flow flag, then calls initViews() and bindListeners()
 * in that order. Subclasses find widgets with findView and report completion through the
 * StepListener.
 */
package com.obbetix.eim.activity.login;

import android.content.Context;
import android.view.View;

/**
 * 登录向导的步骤
 */

public abstract class BaseLoginStep {
    protected BaseLoginActivity activity;
    protected Context context;
    protected View rootView;
    protected boolean isNewFlow;
    protected StepListener stepListener;

    public BaseLoginStep(BaseLoginActivity activity, View rootView, Boolean isNewFlow) {
        this.activity = activity;
        this.context = activity;
        this.rootView = rootView;
        // The parameter is a boxed Boolean, so passing null throws here when it is unboxed.
        this.isNewFlow = isNewFlow;
        // These run inside the subclass's super() call, before the subclass's field initializers
        // and constructor body, so fields assigned there are not yet set.
        initViews();
        bindListeners();
    }

    public View findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    public interface StepListener {
        void onStepDone();
    }

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    public Context getContext() {
        return context;
    }



    public abstract void initViews();

    public abstract void bindListeners();

    public abstract boolean checkInput();

    public abstract void submit();


}

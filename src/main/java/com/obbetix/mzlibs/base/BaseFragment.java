package com.obbetix.mzlibs.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment base of the app screens. Subclasses inflate their layout into rootView in onCreateView
 * and return it; findView looks up views under rootView.
 */
public class BaseFragment extends Fragment {
    /**
     * Simple name of the runtime subclass, not of BaseFragment.
     */
    protected final String tag = getClass().getSimpleName();
    protected View rootView;
    protected LayoutInflater layoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Returns null unless a subclass set rootView before calling this. A null view leaves the
        // fragment without a view.
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        // Valid only once rootView is set; before that this throws NullPointerException.
        return (V) rootView.findViewById(id);
    }
}

package cn.rongcloud.im.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Inflates {@link #getLayoutResId()}, then lets the subclass set up its views and view models. */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        onInitView(savedInstanceState, getActivity().getIntent());
        onInitViewModel();
        return rootView;
    }

    protected abstract int getLayoutResId();

    protected abstract void onInitView(Bundle savedInstanceState, Intent intent);

    protected abstract void onInitViewModel();

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /** With clickable true, clicks on the view go to {@link #onClick(View, int)}. */
    protected <T extends View> T findView(int id, boolean clickable) {
        T view = findView(id);
        if (clickable) {
            view.setOnClickListener(v -> onClick(v, v.getId()));
        }
        return view;
    }

    protected void onClick(View v, int id) {
    }
}

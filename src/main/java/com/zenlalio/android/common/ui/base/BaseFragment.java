package com.zenlalio.android.common.ui.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.widget.NavigationBar;
import com.zenlalio.android.health.R;

/**
 * A fragment with a title bar (NavigationBar) above its content, the way BaseActivity
 * builds a screen.
 */
public class BaseFragment extends Fragment {

    private NavigationBar mActionBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.base_frame, container, false);
        mActionBarView = (NavigationBar) frame.findViewById(R.id.action_bar);

        onCreateContentView(inflater, (ViewGroup) frame.findViewById(R.id.base_content),
                savedInstanceState);
        onBindActionBar();
        return frame;
    }

    /**
     * Creates the views of the fragment into container.
     */
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    }

    /**
     * Sets up the title bar.
     */
    public void onBindActionBar() {
    }

    public void setTitle(CharSequence title) {
        mActionBarView.setTitle(title);
    }

    public void setUpCallback(ActionBar.OnUpCallback callback) {
        mActionBarView.setUpCallback(callback);
    }
}

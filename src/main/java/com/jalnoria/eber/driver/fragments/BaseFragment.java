/*
 * Base class for the drawer screens' fragments. onCreate caches the host activity cast to
 * MainDrawerActivity, so a subclass hosted by any other activity fails with ClassCastException,
 * and tag holds the subclass's simple name for logging.
 */
package com.jalnoria.eber.driver.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnoria.eber.driver.MainDrawerActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected MainDrawerActivity mainActivity;
    public String tag = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainDrawerActivity) getActivity();
    }
}

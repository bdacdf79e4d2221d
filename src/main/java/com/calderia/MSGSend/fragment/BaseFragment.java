/*
 * Base class for the app's fragments. onViewCreated fills licenseManager, so a subclass must call
 * super.onViewCreated before reading it. Each helper shows a Toast in the host activity: short for
 * showToast, long for showSnackbar and showMessage.
 */
package com.calderia.MSGSend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.calderia.MSGSend.util.PreferenceStore;

/**
 * The app's fragments: the stored settings in licenseManager, ready once onViewCreated has run,
 * and short messages to the user.
 */
public class BaseFragment extends Fragment {

    /**
     * Null until onViewCreated runs, and replaced each time a new view is created.
     */
    protected PreferenceStore licenseManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        licenseManager = new PreferenceStore().getInstance(getActivity());
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showSnackbar(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}

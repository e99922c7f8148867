/*
 * Shows screen 0. On creation it records 0 as the current screen number in MyImageMap and keeps
 * its host as a MainCallBack, and building its view sets the activity title and inflates the
 * screen's layout.
 */
package org.veltelix.planets2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MainFrag0 extends Fragment {
    private static final String TAG = "MainFrag0";

    private View myView;
    /**
     * The hosting activity, set in onCreate; it goes with this instance.
     */
    private MainCallBack callback;

    // Creates a new instance
    static MainFrag0 newInstance() {
        return new MainFrag0();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyImageMap.setCurrentScreenNo(0);

        // The cast requires the host activity to implement MainCallBack, otherwise
        // ClassCastException is thrown.
        callback = (MainCallBack) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getContext().getResources().getString(R.string.app_title));
        // With no parent given, the view is returned unattached, and the fragment manager adds it
        // to the container.
        myView = inflater.inflate(R.layout.mainpanel0, null);

        return myView;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}

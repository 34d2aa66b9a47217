package com.valtelor.megasplash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support fragment that createUI adds to the Unity view layout. Its view is the Unity
 * player's view.
 */
public class MSUnityPlayerFragment extends Fragment {
    /**
     * This returns the shared player's view instead of inflating one, so sUnityPlayer must exist
     * before the fragment is added.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MegaSplashUnityPlayerActivity.sUnityPlayer.getView();
    }
}

/*
 * Shows a fixed about screen by inflating one layout, with no data or state of its own.
 */
package mx.velvatec.interschool.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.velvatec.interschool.R;

/**
 * About screen: the app's name and a short text.
 */
public class AcercaDeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_acerca_de, container, false);
    }
}

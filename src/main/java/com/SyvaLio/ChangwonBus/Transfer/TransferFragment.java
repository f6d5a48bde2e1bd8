/*
 * Inflates fragment_transfer for this tab without attaching it, because the fragment manager adds
 * the returned view to the container itself.
 */
package com.SyvaLio.ChangwonBus.Transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.SyvaLio.ChangwonBus.R;

/**
 * 경로 tab.
 */
public class TransferFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer, container, false);
    }
}

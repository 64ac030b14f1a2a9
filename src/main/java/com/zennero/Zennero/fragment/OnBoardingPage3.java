/*
 * Supplies one static onboarding page: onCreateView inflates its layout without attaching it, and
 * the container then adds it.
 */
package com.zennero.Zennero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennero.Zennero.R;

public class OnBoardingPage3 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_on_boarding_page3, container, false);
    }
}

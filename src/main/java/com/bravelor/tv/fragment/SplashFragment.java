/*
 * A launch screen: it creates the activity-scoped HomeViewModel, then navigates to home after a
 * delay.
 */
package com.bravelor.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.bravelor.tv.viewmodel.HomeViewModel;

public class SplashFragment extends BaseFragment {
    private final Handler handler = new Handler();

    @Override
    int getLayoutResId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned instance is not kept. The call only makes the provider create the model in
        // the activity's scope, where later fragments get the same instance.
        new ViewModelProvider(getActivity()).get(HomeViewModel.class);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Home opens 2000 ms after the view is created, unless the view is destroyed first.
        handler.postDelayed(()->{
            navigateTo(R.id.homeFragment2);
        },2000);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}

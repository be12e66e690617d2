/*
 * Shows the intro pages supplied by StatusAdapter in a ViewPager2, with a dots indicator that
 * follows the current page, and removes itself when its back button is pressed.
 */
package com.branelin.aifitfinder_type_b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.branelin.aifitfinder_type_b.adapter.StatusAdapter;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

public class OnboardingFragment extends Fragment {
    ViewPager2 introPager;
    StatusAdapter introAdapter;
    DotsIndicator dotsIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);

        ImageButton backButton = rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this fragment with the enter and exit animations, then pops the top
                // back-stack entry. The fragment must still be attached to an activity when the
                // button is clicked, because getActivity() is dereferenced here.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim)
                        .remove(OnboardingFragment.this)
                        .commit();
                fragmentManager.popBackStack();
            }
        });

        dotsIndicator = rootView.findViewById(R.id.dots_indicator);
        introPager = rootView.findViewById(R.id.intro_pager);
        introAdapter = new StatusAdapter();
        // The adapter is set before the indicator is attached, so the indicator can read the page
        // count from it.
        introPager.setAdapter(introAdapter);
        dotsIndicator.setViewPager2(introPager);

        return rootView;
    }
}

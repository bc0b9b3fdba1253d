/*
 * Shows a single AppIntro slide with the app name, a short description, the launcher icon and the
 * primary colour; the skip, done and slide-change callbacks only hand off to AppIntro.
 */
package com.app.ehkko;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(AppIntroFragment.newInstance(getString(R.string.app_name), "Messages and files for the people you choose, sent now or when you set.", R.drawable.ic_launcher, getResources().getColor(R.color.colorPrimary)));

        // With skip hidden and the progress button disabled, the slide offers no skip, next or
        // done control.
        showSkipButton(false);
        setProgressButtonEnabled(false);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}

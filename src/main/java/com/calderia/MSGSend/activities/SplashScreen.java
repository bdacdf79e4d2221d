/*
 * Shows the logo with a two-second bouncing animation. When the animation ends, it opens
 * MainActivity and closes itself, so back does not return here.
 */
package com.calderia.MSGSend.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.calderia.MSGSend.R;
import com.calderia.MSGSend.util.DampedCosineInterpolator;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView logo = findViewById(R.id.app_logo);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.splash_anim);

        myAnim.setInterpolator(new LinearInterpolator());
        myAnim.setDuration(2000);
        // Replaces the linear interpolator set above. Progress is 1 - e^(-t/0.2)·cos(20t): 0 at
        // the start, about 1.46 at t ≈ 0.157, and about 0.997 at t = 1 (e^-5 ≈ 0.0067, cos 20 ≈
        // 0.41).
        myAnim.setInterpolator(new DampedCosineInterpolator(0.2, 20.0));
        logo.startAnimation(myAnim);

        myAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(SplashScreen.this, MainActivity.class));
                // Finishing removes the splash from the back stack.
                finish();
            }
        });
    }
}

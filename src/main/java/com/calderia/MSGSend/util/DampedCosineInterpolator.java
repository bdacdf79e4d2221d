package com.calderia.MSGSend.util;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    private double damping = 1.0;
    private double frequency = 10.0;

    // damping   time constant of the exponential decay (smaller decays faster)
    // frequency angular frequency of the oscillation (2 * PI is one full swing)
    public DampedCosineInterpolator(double damping, double frequency) {
        this.damping   = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // Returns 0 at input 0 and settles toward 1, and can overshoot 1 on the way. With damping
        // 0.2 and frequency 20, input 1 gives 1 - e^-5·cos(20) ≈ 1 - 0.0067·0.41 ≈ 0.997.
        return (float)(-1.0 * Math.pow(Math.E, -input/this.damping) *
                Math.cos(this.frequency * input) + 1.0);
    }
}

/*
 * Counts down once after a radar query starts. When it ends without being cancelled, it tells the
 * owning fragment so the timeout view can appear.
 */
package io.newfaces.radar;

import android.os.CountDownTimer;

class RadarTimeoutTimer extends CountDownTimer {

    final RadarFragment owner;

    RadarTimeoutTimer(RadarFragment owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // not used
    }

    @Override
    public void onFinish() {
        owner.onCountdownFinished();
    }
}

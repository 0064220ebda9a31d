/*
 * Reports shakes from accelerometer readings. A reading counts when total acceleration exceeds 2.7
 * g. Shakes within 500 ms of the last counted one are ignored, and a gap over 3 s restarts the
 * count, so the listener gets a running count 1, 2, 3 for one burst.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测: 加速度超过阈值计为一次摇动, 3秒内的连续摇动累计次数
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_RESET_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTime;
    private int mShakeCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Without a listener readings are skipped, so no count builds up.
        if (mListener == null) {
            return;
        }
        // Each axis is divided by Earth gravity, so a device at rest reads about 1 g in total.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            if (mShakeTime + SHAKE_SLOP_MS > now) {
                return;
            }
            // Shakes at 0, 800 and 4500 ms give counts 1, 2, then 1 again, since 800 + 3000 <
            // 4500.
            if (mShakeTime + SHAKE_RESET_MS < now) {
                mShakeCount = 0;
            }
            mShakeTime = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake(int count);
    }
}

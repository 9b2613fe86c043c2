package shakedetection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Accelerometer listener that emits an event each time the phone is shaken. */
public class ShakeDetector implements SensorEventListener {

    /** Acceleration, in g, above which a reading counts as a shake. */
    public static final float SHAKE_THRESHOLD_G = 2.7f;
    /** Readings closer together than this count as the same shake. */
    public static final long SHAKE_SLOP_MS = 500;

    private final Subject<String> shakes = PublishSubject.create();
    private long lastShakeTime;

    public Observable<String> shakeEvents() {
        return shakes;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_G) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastShakeTime < SHAKE_SLOP_MS) {
            return;
        }
        lastShakeTime = now;
        shakes.onNext("shake");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

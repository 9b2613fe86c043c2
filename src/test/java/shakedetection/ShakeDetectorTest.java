package shakedetection;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import io.reactivex.observers.TestObserver;

/** A shake is a reading above the g threshold; readings within the slop time count as one shake. */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    @Test
    public void onlyStrongReadingsCountAndOneShakeEmitsOnce() {
        ShakeDetector detector = new ShakeDetector();
        TestObserver<String> shakes = detector.shakeEvents().test();

        detector.onSensorChanged(reading(0f, 9.81f, 0f));   // at rest: 1 g
        detector.onSensorChanged(reading(30f, 9.81f, 0f));  // about 3.2 g: a shake
        detector.onSensorChanged(reading(30f, 9.81f, 0f));  // the same shake, within the slop time

        assertEquals(1, shakes.valueCount());
    }

    private static SensorEvent reading(float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build();
    }
}

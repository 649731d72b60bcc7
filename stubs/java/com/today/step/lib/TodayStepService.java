/** Stand-in for the step-counter library's TodayStepService (not served by the registry): counts today's steps from the step sensor and serves them through ISportStepInterface. */
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayStepService extends Service implements SensorEventListener {

    private static final String SP_NAME = "today_step_lib";
    private static final String KEY_DATE = "date";
    private static final String KEY_STEPS = "steps";
    private static final String KEY_OFFSET = "offset"; //TYPE_STEP_COUNTER value at the first event of the day

    private SensorManager sensorManager;
    private SharedPreferences sp;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return today().equals(sp.getString(KEY_DATE, "")) ? sp.getInt(KEY_STEPS, 0) : 0;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String today = today();
        boolean newDay = !today.equals(sp.getString(KEY_DATE, ""));
        int steps = newDay ? 0 : sp.getInt(KEY_STEPS, 0);
        SharedPreferences.Editor editor = sp.edit().putString(KEY_DATE, today);
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float value = event.values[0];
            float offset = sp.getFloat(KEY_OFFSET, value);
            if (newDay) {
                offset = value;
            } else if (value < offset) {
                //the counter restarted from 0 (reboot): keep what was counted today
                offset = value - steps;
            }
            steps = (int) (value - offset);
            editor.putFloat(KEY_OFFSET, offset);
        } else {
            steps++;
        }
        editor.putInt(KEY_STEPS, steps).apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}

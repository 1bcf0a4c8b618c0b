/*
 * Detects a shake from magnetic field readings. The constructor registers for those readings at
 * game rate. onSensorChanged stores the change from the previous reading as a timestamped point,
 * and at most every 200 ms calls detectShake. detectShake keeps only the last 1.5 seconds of
 * points and counts direction swings per axis; enough swings on one axis notify every listener and
 * reset all state. stopListening and resume unregister and re-register the same sensor.
 */
package com.meltavex.estate.android.widget.swipetodelete.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇sensor
 */
public class ShakeDetectActivity implements SensorEventListener {

    /**
     * Listeners are notified in the order they were added; adding the same listener twice makes it
     * fire twice.
     */
    ArrayList<ShakeDetectActivityListener> listeners = new ArrayList<>();
    SensorManager sensorManager;
    // 用于存放采样的数据的集合
    private List<DataPoint> dataPoints = new ArrayList<DataPoint>();

    /**
     * 采集点
     */
    private class DataPoint {
        //x, y, z 轴 位移
        public float dx;
        public float dy;
        public float dz;
        // 该点时间
        public long time;

        public DataPoint(float dx, float dy, float dz, long time) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.time = time;
        }
    }

    /**
     * Zero means no shake yet; otherwise onSensorChanged drops readings for 1000 ms after a shake.
     */
    private long lastShakeTime = 0;
    /**
     * Starts at zero, so the first recorded point passes the 200 ms check and runs detectShake at
     * once.
     */
    private long lastSampleTime;

    /**
     * Zero marks "no previous reading", so after a reset the next reading only becomes the
     * baseline and produces no point.
     */
    private float lastX = 0, lastY = 0, lastZ = 0;


    public ShakeDetectActivity(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //监听磁场传感器
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void addListener(ShakeDetectActivityListener listener) {
        this.listeners.add(listener);
    }

    public void detectShake() {
        // 1.5秒内采样
        long range = 1500;
        // 各轴正向、反向位移的次数
        int xPositive = 0, xNegative = 0;
        int yPositive = 0, yNegative = 0;
        int zPositive = 0, zNegative = 0;
        long now = System.currentTimeMillis();
        long through = now - range;

        // 将所有不符合时间区间的点移出集合
        while (dataPoints.size() > 0 && dataPoints.get(0).time < through) {
            dataPoints.remove(0);
        }

        // Holds the direction last counted: 0 none, 1 positive, -1 negative. A swing is counted
        // only when it reverses, so dx values 3, 3, -3, 3 give xPositive 2 and xNegative 1.
        int currentXDirection = 0;
        int currentYDirection = 0;
        int currentZDirection = 0;

        // 检查位移是否超过阈值
        for (DataPoint dataPoint : dataPoints) {
            // 检查X轴的位移
            if (dataPoint.dx > 2.0 && currentXDirection < 1) {
                currentXDirection = 1;
                xPositive++;
            } else if (dataPoint.dx < -2.0 && currentXDirection > -1) {
                currentXDirection = -1;
                xNegative++;
            }
            // 检查Y轴的位移
            if (dataPoint.dy > 2.0 && currentYDirection < 1) {
                currentYDirection = 1;
                yPositive++;
            } else if (dataPoint.dy < -2.0 && currentYDirection > -1) {
                currentYDirection = -1;
                yNegative++;
            }

            // 检查Z轴的位移
            if (dataPoint.dz > 2.0 && currentZDirection < 1) {
                currentZDirection = 1;
                zPositive++;
            } else if (dataPoint.dz < -2.0 && currentZDirection > -1) {
                currentZDirection = -1;
                zNegative++;
            }
        }
        // 任一轴正、反方向的位移各超过阈值3次，认定为一次摇晃
        if (xPositive >= 3 && xNegative >= 3 || yPositive >= 3 && yNegative >= 3 || zPositive >= 3 && zNegative >= 3) {
            lastShakeTime = System.currentTimeMillis();
            lastX = 0;
            lastY = 0;
            lastZ = 0;
            // Clearing the points stops the same swings from triggering again once the 1000 ms
            // block ends.
            dataPoints.clear();
            notifyShake();
        }
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    public void resume() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
    }

    protected void notifyShake() {
        for (ShakeDetectActivityListener listener : listeners) {
            listener.onShake();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            long currentTime = System.currentTimeMillis();
            // While the block is active the method returns before updating the last values, which
            // stay zero after a reset.
            if (lastShakeTime != 0) {
                if (currentTime - lastShakeTime < 1000) {
                    return;
                }
            }

            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];

            // A point needs all three previous values to be non-zero, so a previous reading with
            // any axis exactly zero yields no point. Each delta is previous minus current, so a
            // positive value means the reading dropped.
            if (lastX != 0 && lastY != 0 && lastZ != 0) {
                if (lastX != x  || lastY != y  || lastZ != z) {
                    DataPoint dataPoint = new DataPoint(lastX - x, lastY - y, lastZ - z, currentTime);
                    dataPoints.add(dataPoint);

                    // if duration is bigger than 200ms we apply the calculation.
                    if (currentTime - lastSampleTime > 200) {
                        lastSampleTime = currentTime;
                        detectShake();
                    }
                }
            }

            // Updated on every processed reading, including ones that produced no point, so the
            // next delta is always taken against the latest value.
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

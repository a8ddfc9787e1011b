/*
 * Blinks the camera torch through the legacy android.hardware.Camera API on whichever thread runs
 * it. One lazily created shared instance holds the on time, off time and repeat count; callers set
 * them through getInstance or the setters, then pass the instance to a new Thread. run opens the
 * camera, switches the torch on and off with sleeps in between, then releases the camera and any
 * preview texture. stop only raises a volatile flag that the loop checks between cycles, so the
 * current on/off cycle finishes before the loop exits.
 */
package com.belterex.flashnotification.alert;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class FlashManager implements Runnable {

    /**
     * Last flash mode applied, so turnOnFlash and turnOffFlash skip repeated setParameters calls;
     * a call that throws leaves it unchanged.
     */
    private boolean torchOn = false;
    private Camera camera;
    private Camera.Parameters parameters;
    private SurfaceTexture surfaceTexture;
    /**
     * True while idle: run clears it at start and sets it back after cleanup, and stop sets it
     * from another thread, hence volatile.
     */
    private volatile boolean isStopping = true;
    public volatile boolean done = true;
    public static FlashManager instance;
    private int time_on = 200, time_off = 200, repeat = 0;
    private boolean normalMode;
    /**
     * Only increaseCountNormalMode raises this and stop resets it to 0; the blink loop never reads
     * it.
     */
    private int count;

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return normalMode;
    }

    public void setNormalMode(boolean normalMode) {
        this.normalMode = normalMode;
    }

    public void increaseCountNormalMode() {
        this.count++;
    }

    public int getCountNormalMode() {
        return this.count;
    }

    /**
     * Creates the instance if needed and overwrites all four settings on every call, so the last
     * caller's values apply to everyone sharing it.
     */
    public static FlashManager getInstance(int time_on, int time_off, int repeat, boolean normalMode) {
        if (instance == null) {
            instance = new FlashManager();
        }
        instance.setNormalMode(normalMode);
        instance.setTime_on(time_on);
        instance.setTime_off(time_off);
        instance.setRepeat(repeat);
        return instance;
    }

    public static FlashManager getInstance() {
        if (instance == null) {
            instance = new FlashManager();
        }
        return instance;
    }

    private FlashManager() {
        time_on = 500;
        time_off = 500;
        repeat = 0;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Skips the whole body when a run is already active, because isStopping is false then.
        if (isStopping) {
            isStopping = false;
            openCamera();
            // repeat == 0 means blink until stop() is called
            if(repeat == 0) {
                while (!isStopping) {
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            } else {
                // A positive repeat gives that many flashes, e.g. 3 with 500/500 ms lasts about 3
                // s; stop is checked before each flash.
                for(int i = 0; i < repeat; i ++) {
                    if(isStopping)
                        break;
                    turnOnFlash();
                    SystemClock.sleep(time_on);
                    turnOffFlash();
                    SystemClock.sleep(time_off);
                }
            }
            // Both loops already end with the torch off, so this only acts if the last
            // turnOffFlash threw and left torchOn true.
            turnOffFlash();

            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (RuntimeException e) {

                }
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
            isStopping = true;
        }
    }

    /**
     * Does nothing until openCamera has succeeded; if setParameters throws, torchOn stays false
     * and the next cycle tries again.
     */
    public void turnOnFlash() {
        if (!torchOn && camera != null && parameters != null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                torchOn = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void turnOffFlash() {
        if (torchOn && camera != null && parameters != null) {
            try {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                torchOn = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Releases any camera still held, since the device camera can't be opened twice, then opens
	 * the default camera and starts its preview. If Camera.open throws, camera stays null and the
	 * loop only sleeps.
	 */
	private void openCamera() {
		if (camera != null) {
			try {
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (camera == null) {
			try {
				camera = Camera.open();
				parameters = camera.getParameters();

                // Nexus devices need a preview surface for the torch to work
                if(Build.MODEL.contains("Nexus")){
                    try {
                        surfaceTexture = new SurfaceTexture(100);
                        camera.setPreviewTexture(surfaceTexture);
                    } catch (IOException e) {
                    }
                }
                camera.startPreview();

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without waiting for the blink thread; isRunning reports false from here even while
     * run is still cleaning up.
     */
    public void stop() {
        Log.d("BIN", "state stop flashmanager");
        isStopping = true;
        count = 0;
    }

    public boolean isRunning() {
        return !isStopping;
    }

}

/*
 * Replaces Robolectric's camera shadow to record the torch. It counts each setParameters call that
 * asks for torch mode, keeps the last flash mode set, and notes whether the camera was released.
 * The fields are static, so reset() must clear them between checks. They are atomic or volatile
 * because the camera may be driven on another thread than the one that reads them.
 */
package com.belterex.flashnotification;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.atomic.AtomicInteger;

/** Robolectric's camera, recording what FlashManager does with the torch. */
@Implements(Camera.class)
public class TorchShadow extends ShadowCamera {
    static final AtomicInteger torchOn = new AtomicInteger();
    static volatile String lastMode;
    static volatile boolean released;

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(parameters);
        lastMode = parameters.getFlashMode();
        // Only a change into torch mode counts, so torchOn counts flashes and not every parameter
        // update.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(lastMode)) {
            torchOn.incrementAndGet();
        }
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        released = true;
    }

    static void reset() {
        torchOn.set(0);
        lastMode = null;
        released = false;
    }
}

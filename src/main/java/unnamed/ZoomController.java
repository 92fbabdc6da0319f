/*
 * Manages digital zoom for a capture pipeline: setZoomRatio validates and records the ratio,
 * publishes it to LiveData, sets a centered crop on the camera, and returns a future that
 * completes when a capture result carries that crop. One pending completer and its expected crop
 * are shared under zoomLock between the request path and the capture listener, and a newer request
 * cancels the older future. activeLock guards the active flag: while inactive, requests fail at
 * once, and going inactive cancels the pending future and resets the ratio to 1 and the camera
 * crop to null.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Looper;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

public final class ZoomController {
    public final Object zoomLock;
    public final CaptureControl camera;
    public final ZoomValues currentZoomState;

    /**
     * Only the latest zoom request has a completer; it is set and cleared together with cropRegion
     * under zoomLock.
     */
    public CallbackToFutureAdapter.Completer<Void> pendingZoomCompleter;
    public Rect cropRegion;
    public final MutableLiveData<ZoomInfo> zoomStateLiveData;
    public final Object activeLock;
    public boolean isActive;

    public CaptureControl.CaptureResultListener captureCallback;

    public ZoomController(CaptureControl camera, CameraCharacteristics cameraCharacteristics) {
        this.zoomLock = new Object();
        this.cropRegion = null;
        this.activeLock = new Object();
        this.isActive = false;
        this.captureCallback = new CaptureControl.CaptureResultListener() {
            @Override
            public boolean onCaptureResult(TotalCaptureResult result) {
                CallbackToFutureAdapter.Completer<Void> completerToUpdate = null;
                synchronized(ZoomController.this.zoomLock) {
                    if (ZoomController.this.pendingZoomCompleter != null) {
                        CaptureRequest request = result.getRequest();
                        Rect cropRegion = null;
                        if (request != null) {
                            cropRegion = request.get(CaptureRequest.SCALER_CROP_REGION);
                        }

                        // Completes only when the result's crop equals the expected one exactly;
                        // results for older crops leave the future pending.
                        if (ZoomController.this.cropRegion != null && ZoomController.this.cropRegion.equals(cropRegion)) {
                            completerToUpdate = ZoomController.this.pendingZoomCompleter;
                            ZoomController.this.pendingZoomCompleter = null;
                            ZoomController.this.cropRegion = null;
                        }
                    }
                }

                // The completer is set after zoomLock is released, so callbacks on the future
                // never run while holding it.
                if (completerToUpdate != null) {
                    completerToUpdate.set(null);
                }

                return false;
            }
        };
        this.camera = camera;
        this.currentZoomState = new ZoomValues(readMaxDigitalZoom(cameraCharacteristics), 1.0F);
        this.currentZoomState.setZoomRatio(1.0F);
        this.zoomStateLiveData = new MutableLiveData<>(ZoomInfoSnapshot.copyOf(this.currentZoomState));
        camera.addCaptureResultListener(this.captureCallback);
    }

    /**
     * Example: a 4000x3000 sensor at ratio 2 gives a 2000x1500 crop centered at Rect(1000, 750,
     * 3000, 2250); coordinates ignore the sensor rect's own left and top and are truncated to int.
     */
    public static Rect cropRectForZoom(Rect sensorRect, float ratio) {
        float cropWidth = sensorRect.width() / ratio;
        float cropHeight = sensorRect.height() / ratio;
        float left = (sensorRect.width() - cropWidth) / 2.0F;
        float top = (sensorRect.height() - cropHeight) / 2.0F;
        return new Rect((int)left, (int)top, (int)(left + cropWidth), (int)(top + cropHeight));
    }

    public static float readMaxDigitalZoom(CameraCharacteristics cameraCharacteristics) {
        Float maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // Without this characteristic the maximum zoom falls back to 1.0.
        return maxZoom == null ? 1.0F : maxZoom;
    }

    /**
     * Acts as the CallbackToFutureAdapter resolver: it replaces any pending request with this crop
     * and completer, then fails the replaced future outside the lock; the returned string serves
     * as the future's debug tag.
     */
    private Object applyZoomCrop(Rect cropRect, CallbackToFutureAdapter.Completer<Void> completer) throws Exception {
        CallbackToFutureAdapter.Completer<Void> existingCompleter;
        synchronized(this.zoomLock) {
            existingCompleter = this.pendingZoomCompleter;
            if (existingCompleter != null) {
                this.pendingZoomCompleter = null;
            }

            this.cropRegion = cropRect;
            this.pendingZoomCompleter = completer;
        }

        if (existingCompleter != null) {
            existingCompleter.setException(new CameraControlErrors.OperationCanceledException("There is a new zoomRatio being set"));
        }

        return "setZoomRatio";
    }

    public LiveData<ZoomInfo> getZoomState() {
        return this.zoomStateLiveData;
    }

    public void setActive(final boolean isActive) {
        CallbackToFutureAdapter.Completer<Void> completerToCancel = null;
        boolean needReset = false;
        synchronized(this.activeLock) {
            // Repeated calls with the current state return early with no side effects.
            if (this.isActive == isActive) {
                return;
            }

            this.isActive = isActive;
            if (!this.isActive) {
                // zoomLock is taken inside activeLock here and on the setZoomRatio path, so any
                // code holding both must keep that order.
                synchronized(this.zoomLock) {
                    if (this.pendingZoomCompleter != null) {
                        completerToCancel = this.pendingZoomCompleter;
                        this.pendingZoomCompleter = null;
                        this.cropRegion = null;
                    }
                }

                needReset = true;
                this.currentZoomState.setZoomRatio(1.0F);
                this.postZoomState(ZoomInfoSnapshot.copyOf(this.currentZoomState));
            }
        }

        // Resetting the camera crop and cancelling the future both happen after the locks are
        // released.
        if (needReset) {
            this.camera.setCropRegion(null);
        }

        if (completerToCancel != null) {
            completerToCancel.setException(new CameraControlErrors.OperationCanceledException("Camera is not active."));
        }

    }

    public ListenableFuture<Void> setZoomRatio(final float ratio) {
        synchronized(this.activeLock) {
            // Checking the flag and applying the ratio under activeLock keeps setActive(false)
            // from running between the two.
            if (!this.isActive) {
                return ResultFutures.immediateFailed(new CameraControlErrors.OperationCanceledException("Camera is not active."));
            } else {
                try {
                    // A rejected ratio throws IllegalArgumentException; the state is then not
                    // posted and the returned future fails with that exception.
                    this.currentZoomState.setZoomRatio(ratio);
                } catch (IllegalArgumentException e) {
                    return ResultFutures.immediateFailed(e);
                }

                this.postZoomState(ZoomInfoSnapshot.copyOf(this.currentZoomState));
                return this.applyZoomRatio(ratio);
            }
        }
    }

    public final ListenableFuture<Void> applyZoomRatio(float ratio) {
        // Checks neither isActive nor the ratio; setZoomRatio does both before calling this.
        final Rect rect = cropRectForZoom(this.camera.getSensorRect(), ratio);
        this.camera.setCropRegion(rect);
        return CallbackToFutureAdapter.getFuture(completer -> ZoomController.this.applyZoomCrop(rect, completer));
    }

    public final void postZoomState(ZoomInfo zoomState) {
        // LiveData.setValue must run on the main thread, so other threads use postValue, whose
        // queued values may be merged so that only the latest is delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.zoomStateLiveData.setValue(zoomState);
        } else {
            this.zoomStateLiveData.postValue(zoomState);
        }

    }
}

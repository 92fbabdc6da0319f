package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class ZoomController {
    public final Object zoomLock;
    public final CaptureControl camera;
    public final ZoomValues zoomControl;

    public FutureAdapter.Completer<Void> pendingZoomCompleter;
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
                FutureAdapter.Completer<Void> completerToUpdate = null;
                synchronized(ZoomController.this.zoomLock) {
                    if (ZoomController.this.pendingZoomCompleter != null) {
                        CaptureRequest request = result.getRequest();
                        boolean hasZoomRatio = false;
                        Rect cropRegion = null;
                        if (request != null) {
                            cropRegion = request.get(CaptureRequest.SCALER_CROP_REGION);
                        }

                        if (ZoomController.this.cropRegion != null && ZoomController.this.cropRegion.equals(cropRegion)) {
                            hasZoomRatio = true;
                        }

                        if (hasZoomRatio) {
                            completerToUpdate = ZoomController.this.pendingZoomCompleter;
                            ZoomController.this.pendingZoomCompleter = null;
                            ZoomController.this.cropRegion = null;
                        }
                    }
                }

                if (completerToUpdate != null) {
                    completerToUpdate.set(null);
                }

                return false;
            }
        };
        this.camera = camera;
        this.zoomControl = new ZoomValues(readMaxDigitalZoom(cameraCharacteristics), 1.0F);
        this.zoomControl.setZoomRatio(1.0F);
        this.zoomStateLiveData = new MutableLiveData<>(ZoomInfoSnapshot.copyOf(this.zoomControl));
        camera.addCaptureResultListener(this.captureCallback);
    }

    public static Rect cropRectForZoom(Rect sensorRect, float ratio) {
        float cropWidth = (float)sensorRect.width() / ratio;
        float cropHeight = (float)sensorRect.height() / ratio;
        float left = ((float)sensorRect.width() - cropWidth) / 2.0F;
        float top = ((float)sensorRect.height() - cropHeight) / 2.0F;
        return new Rect((int)left, (int)top, (int)(left + cropWidth), (int)(top + cropHeight));
    }

    public static float readMaxDigitalZoom(CameraCharacteristics cameraCharacteristics) {
        Float maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        return maxZoom == null ? 1.0F : maxZoom;
    }

    private Object applyZoomCrop(Rect cropRect, FutureAdapter.Completer<Void> completer) throws Exception {
        FutureAdapter.Completer<Void> existingCompleter;
        synchronized(this.zoomLock) {
            existingCompleter = this.pendingZoomCompleter;
            if (existingCompleter != null) {
                this.pendingZoomCompleter = null;
            } else {
                existingCompleter = null;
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
        FutureAdapter.Completer<Void> completerToCancel = null;
        boolean needReset = false;
        synchronized(this.activeLock) {
            if (this.isActive == isActive) {
                return;
            }

            this.isActive = isActive;
            if (!this.isActive) {
                synchronized(this.zoomLock) {
                    if (this.pendingZoomCompleter != null) {
                        completerToCancel = this.pendingZoomCompleter;
                        this.pendingZoomCompleter = null;
                        this.cropRegion = null;
                    }
                }

                needReset = true;
                this.zoomControl.setZoomRatio(1.0F);
                this.postZoomState(ZoomInfoSnapshot.copyOf(this.zoomControl));
            }
        }

        if (needReset) {
            this.camera.setCropRegion((Rect)null);
        }

        if (completerToCancel != null) {
            completerToCancel.setException(new CameraControlErrors.OperationCanceledException("Camera is not active."));
        }

    }

    public ResultFuture<Void> setZoomRatio(final float ratio) {
        synchronized(this.activeLock) {
            if (!this.isActive) {
                return ResultFutures.immediateFailed(new CameraControlErrors.OperationCanceledException("Camera is not active."));
            } else {
                try {
                    this.zoomControl.setZoomRatio(ratio);
                } catch (IllegalArgumentException e) {
                    return ResultFutures.immediateFailed(e);
                }

                this.postZoomState(ZoomInfoSnapshot.copyOf(this.zoomControl));
                return this.applyZoomRatio(ratio);
            }
        }
    }

    public final ResultFuture<Void> applyZoomRatio(float ratio) {
        final Rect rect = cropRectForZoom(this.camera.getSensorRect(), ratio);
        this.camera.setCropRegion(rect);
        return FutureAdapter.getFuture(completer -> ZoomController.this.applyZoomCrop(rect, completer));
    }

    public final void postZoomState(ZoomInfo zoomState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.zoomStateLiveData.setValue(zoomState);
        } else {
            this.zoomStateLiveData.postValue(zoomState);
        }

    }
}

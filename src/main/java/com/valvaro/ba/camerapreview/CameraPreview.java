package com.valvaro.ba.camerapreview;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

// shows the preview of one camera, fitted into the size it is given
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public enum LayoutMode {
        FitToParent // keeps the camera's aspect ratio inside the given size
    }

    protected Activity mActivity;
    protected Camera mCamera;
    private Camera.Size mDefaultSize; // the preview size the camera opens with

    // opens the camera at once, so its preview sizes can be asked for right after construction;
    // startPreview fits it as FitToParent, the only mode
    public CameraPreview(Activity activity, int cameraId, LayoutMode mode) {
        super(activity);
        mActivity = activity;
        getHolder().addCallback(this);
        mCamera = Camera.open(cameraId);
        mDefaultSize = mCamera.getParameters().getPreviewSize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
        }
    }

    // the size spinner's blank entry calls this with no holder to go back to the default size;
    // the surface's own calls keep the size in use
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder == null ? mDefaultSize : mCamera.getParameters().getPreviewSize(),
                width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // restarts the preview at the given size, fitted into width x height
    protected void startPreview(Camera.Size size, int width, int height) {
        mCamera.stopPreview();
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewSize(size.width, size.height);
        mCamera.setParameters(params);
        float scale = Math.min((float) width / size.width, (float) height / size.height);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = Math.round(size.width * scale);
        layoutParams.height = Math.round(size.height * scale);
        setLayoutParams(layoutParams);
        mCamera.startPreview();
    }

    // stops the preview and releases the camera
    public void stop() {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }
}

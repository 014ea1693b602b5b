package com.valvaro.ba.camerapreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// camera preview whose size can be picked from the camera's preview sizes, and that takes the
// before and after pictures
public class ResizableCameraPreview extends CameraPreview {

    // addReversedSizes is not used: the sizes listed are the camera's own
    public ResizableCameraPreview(Activity activity, int cameraId, LayoutMode mode,
                                  boolean addReversedSizes) {
        super(activity, cameraId, mode);
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return mCamera.getParameters().getSupportedPreviewSizes();
    }

    // uses preview size number index, fitted into width x height
    public void setPreviewSize(int index, int width, int height) {
        startPreview(getSupportedPreviewSizes().get(index), width, height);
    }

    /**
     * @param orientation EXIF orientation code of the phone's turn
     * @param beforeAfter state of CameraPreviewAct the shot is taken in
     */
    public void takePicture(final int orientation, final String beforeAfter) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
                CameraPreviewAct.rotatedImg = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(),
                        picture.getHeight(), matrix, true);
                if (beforeAfter.equals("before")) {
                    saveBeforeImg(CameraPreviewAct.rotatedImg);
                }
                ((CameraPreviewAct) mActivity).setTakenImg(CameraPreviewAct.rotatedImg, beforeAfter);
                camera.startPreview();
            }
        });
    }

    // saves the before picture in testgallery/before, the folder the gallery's first tab lists
    private void saveBeforeImg(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "testgallery/before");
        dir.mkdirs();
        String fileName = "before" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(mActivity, "Image not saved", Toast.LENGTH_SHORT).show();
        }
    }
}

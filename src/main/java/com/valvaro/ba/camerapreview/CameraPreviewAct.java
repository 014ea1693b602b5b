package com.valvaro.ba.camerapreview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valvaro.ba.R;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.settings.SettingsAct;
import com.valvaro.ba.utils.ConstClass;
import com.valvaro.ba.utils.MyApplication;
import com.valvaro.ba.utils.SharedPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// class to handle preview of camera along with controls
// can switch between front and back camera and take before and afters live photo.
public class CameraPreviewAct extends AppCompatActivity implements AdapterView.OnItemSelectedListener, SensorEventListener {

    /**
     * Static fields outlive the activity, so the camera id, bitmaps and texts carry over into the
     * new CameraPreviewAct started from the camera menu button.
     */
    private static ImageView beforeIv, afterIv;//imageViews of top before and after images
    private RelativeLayout mLayout;// layout containing camera preview
    private ArrayAdapter<String> mAdapter;//adapter for spinner
    private ResizableCameraPreview mPreview; // camera preview module
    //id of camera to be used for preview
    private static int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    static String beforeText, afterText;// texts drawn on the combined image
    private SensorManager sensorManager = null; // for detecting device orientation
    ImageView switchCam, snapFab, retakeFab;
    FloatingActionsMenu camPrevMenuFam;
    Button continuebtn;
    Spinner spinnerSize;
    Uri imgUri;// uri of the last saved combined image
    static Bitmap imgbitmap/*img decoded from file*/, rotatedImg; //after rotating the image from sensor
    private int degrees = -1;
    static Bitmap beforeImgBitmap, afterImgBitmap;
    static String bImgUriStr;
    String dir = "/testgallery/";// parent folder of group gallery folders
    File sdRoot = Environment.getExternalStorageDirectory();//root of external storage
    /**
     * States: "before" (waiting for before shot), "beforeTaken" (waiting for after shot),
     * "afterTaken" (pair done), "onlyAfter" (before image came from the intent).
     */
    String beforeAfter = "before";// current before after state whether to take before or afters
    int orientation;// current orientation of the screen
    static boolean enableText;//take from sharedprefrences

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_camera_prev);
        camPrevMenuFam = findViewById(R.id.cam_prev_fam);
        snapFab = findViewById(R.id.snap_fab);
        retakeFab = findViewById(R.id.retake_fab);
        switchCam = findViewById(R.id.switch_cam);
        if (!hasDualCam()) {
            switchCam.setVisibility(View.GONE);//if no front cam, hide switchCam button
        }
        continuebtn = findViewById(R.id.continue_btn);
        spinnerSize = findViewById(R.id.spinner_size);
        beforeIv = findViewById(R.id.before_iv);
        afterIv = findViewById(R.id.after_iv);
        // setting adapter for default camera sizes spinner
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSize.setAdapter(mAdapter);
        spinnerSize.setOnItemSelectedListener(this);
        sdRoot = Environment.getExternalStorageDirectory();
        // initializing sensor manager for detecting orientation of phone
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mLayout = findViewById(R.id.cam_root_rl); //layout containing camera preview
        //getting before img path sent by intent and setting it to beforeIv
        setBeforeImgFromIntent();
        // listener on continue button handling to goto gallery
        continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(CameraPreviewAct.this, GalleryAct.class);
                galleryIntent.putExtra("imgByteArr", bitmapToByteArr(rotatedImg));
                startActivity(galleryIntent);
            }
        });
        // on click listener on take photo button
        snapFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retakeFab.setVisibility(View.VISIBLE);
                //take image using camera with the current orientation
                mPreview.takePicture(orientation, beforeAfter);
                // changing state of before after flag
                if (beforeAfter.equals("before")) {
                    // restart the preview after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This resets mCameraId to the back-facing camera, so a switch to
                            // the front camera is undone for the next shot.
                            restartPreview(Camera.CameraInfo.CAMERA_FACING_BACK);
                            afterIv.setVisibility(View.GONE);
                        }
                    }, 2000);
                    // Changed only after takePicture has been given the old state, so the shot is
                    // handled under the state it was taken in. Any state other than "before",
                    // including "onlyAfter", makes this shot the after.
                    beforeAfter = "beforeTaken";
                } else {
                    beforeAfter = "afterTaken";// after taken, show the menu and hide the size spinner
                    camPrevMenuFam.setVisibility(View.VISIBLE);
                    spinnerSize.setVisibility(View.GONE);
                }
                if (hasDualCam()) {
                    if (beforeAfter.equals("afterTaken")) {
                        switchCam.setVisibility(View.GONE);// hide switchCam button once the after is taken
                    } else {
                        switchCam.setVisibility(View.VISIBLE);// set visible if two (using hasDualCaam method)
                    }
                }
            }
        });
        // onclick listener on retake button
        retakeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerSize.setVisibility(View.VISIBLE);
                // Retaking the before shot returns to "before". Retaking the after shot returns to
                // "beforeTaken" and keeps the existing before bitmap.
                if (beforeAfter.equals("beforeTaken")) {
                    // retaking the before photo
                    restartPreview(Camera.CameraInfo.CAMERA_FACING_BACK);
                    snapFab.setVisibility(View.VISIBLE);
                    spinnerSize.setVisibility(View.VISIBLE);
                    retakeFab.setVisibility(View.GONE);
                    // after a delay changing to before layout
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            afterIv.setVisibility(View.VISIBLE);
                            beforeIv.setVisibility(View.GONE);
                        }
                    }, 500);
                    // chaning before after state var
                    beforeAfter = "before";
                } else {
                    // retaking the after photo
                    restartPreview(Camera.CameraInfo.CAMERA_FACING_BACK);
                    snapFab.setVisibility(View.VISIBLE);
                    spinnerSize.setVisibility(View.VISIBLE);
                    retakeFab.setVisibility(View.GONE);
                    afterIv.setVisibility(View.GONE);// hiding after and displaying before again
                    beforeIv.setVisibility(View.VISIBLE);
                    beforeAfter = "beforeTaken"; // back to waiting for the after photo
                }
                if (hasDualCam()) {
                    if (beforeAfter.equals("afterTaken")) {
                        switchCam.setVisibility(View.GONE);// hide switchCam button once the after is taken
                    } else {
                        switchCam.setVisibility(View.VISIBLE);// set visible if two (using hasDualCaam method)
                    }
                }
            }
        });
        //cam switch button clickListener
        switchCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        setMenuButtonListeners();
        initSettings();// initialize the enableText whether text to be shown on imgs and get text abt and after from sp
        keepScreenOn();// keeps the screen awake so it does not go to sleep while taking before and after
    }

    private void initSettings() {
        //initialize the enableText whether text to be shown on imgs and get text abt and after from sp
        enableText = SharedPref.getBoolean(CameraPreviewAct.this, ConstClass.ENABLE_TEXT, true);
        // if enable text in settings enabled then fetch befdore and after texts from sharedpref
        if (enableText) {
            // Read only when text is enabled; otherwise these keep their previous values, which
            // drawBeforeOnImg does not use.
            beforeText = SharedPref.getString(CameraPreviewAct.this, ConstClass.BEFORE_TEXT, "before");
            afterText = SharedPref.getString(CameraPreviewAct.this, ConstClass.AFTER_TEXT, "after");
        }
    }

    private void setMenuButtonListeners() {
        FloatingActionButton camGallaryFab = findViewById(R.id.cam_gall_fab);
        camGallaryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraPreviewAct.this, GalleryAct.class));
            }
        });
        FloatingActionButton camSettingFab = findViewById(R.id.cam_setting_fab);
        camSettingFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraPreviewAct.this, SettingsAct.class));
            }
        });
        FloatingActionButton camCameraFab = findViewById(R.id.cam_camera_fab);
        camCameraFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraPreviewAct.this, CameraPreviewAct.class));
            }
        });
    }

    // compresses the bitmap to PNG bytes
    public byte[] bitmapToByteArr(Bitmap bitmapImg) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored.
        bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * @return boolean whether the device has both front and back cam
     */
    private boolean hasDualCam() {
        PackageManager packageManager = getPackageManager();
        // true only if the device has both front and back cam
        return ((packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) && (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)));
    }

    //method used to set the image from the path passed in the intent as before image
    public void setBeforeImgFromIntent() {
        try {
            // Without a "picture" extra the state stays "before". With one, the file becomes the
            // before image and the state is "onlyAfter", so the first shot is the after.
            if (!getIntent().hasExtra("picture")) {
                bImgUriStr = "";
            } else {
                bImgUriStr = getIntent().getStringExtra("picture");
                imgbitmap = BitmapFactory.decodeFile(bImgUriStr);
                beforeImgBitmap = imgbitmap;
                beforeIv.setImageBitmap(imgbitmap);
                beforeIv.setVisibility(View.VISIBLE);
                afterIv.setVisibility(View.GONE);
                beforeAfter = "onlyAfter";
            }
        } catch (Exception e) {
        }
    }

    // on resume creating the camera preview and activating the sensor
    @Override
    protected void onResume() {
        super.onResume();
        createCameraPreview();
        initSettings();// the text settings may have changed in SettingsAct meanwhile
        wl.acquire();

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    //method to create the camera preview
    private void createCameraPreview() {
        mPreview = new ResizableCameraPreview(this, mCameraId, CameraPreview.LayoutMode.FitToParent,
                false);
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the preview under the other children, so the buttons and image views stay
        // visible on top of it.
        mLayout.addView(mPreview, 0, previewLayoutParams);
        mAdapter.clear();
        // The blank first entry means "default size", so spinner position n maps to supported size
        // n-1; position 3 selects size index 2.
        mAdapter.add("");
        //Populating the spinner in the screen
        List<Camera.Size> sizes = mPreview.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            mAdapter.add(size.width + " x " + size.height);
        }
    }

    // callback when some item on spinner is selected for e.g. the camera size selected
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) view).setTextColor(Color.TRANSPARENT);
        switch (parent.getId()) {
            case R.id.spinner_size:
                Rect rect = new Rect();
                mLayout.getDrawingRect(rect);
                if (position == 0) {
                    mPreview.surfaceChanged(null, 0, rect.width(), rect.height());
                } else {
                    mPreview.setPreviewSize(position - 1, rect.width(), rect.height());
                }
                break;
        }
    }

    // method to switch between front and back camera
    public void switchCamera() {
        // The facing constants double as camera ids for the preview.
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            restartPreview(mCameraId);
        } else {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            restartPreview(mCameraId);
        }
    }

    // restarts the preview with the given camera id
    public void restartPreview(int cameraId) {
        // mPreview is null between onPause and onResume, and then this does nothing.
        if (mPreview != null) {
            mPreview.stop();//stop the preview
            mLayout.removeView(mPreview);// remove the preview from layout
            mCameraId = cameraId;// set the camera id to selected id
            createCameraPreview(); // create a new camera Preview
        }
    }

    /**
     * @param takenImg   img taken to be displayed in imgview after
     * @param takenState whether the given is before img or after img
     */
    public void setTakenImg(final Bitmap takenImg, String takenState) {
        if (takenState.equals("before")) {
            // The before image appears after an 800 ms delay; the after image is shown at once and
            // combined right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    beforeIv.setImageBitmap(takenImg);
                    beforeIv.setVisibility(View.VISIBLE);
                    beforeImgBitmap = takenImg;
                }
            }, 800);
        } else {
            afterIv.setVisibility(View.VISIBLE);
            afterIv.setImageBitmap(takenImg);
            afterImgBitmap = takenImg;
            // Combines with the static beforeImgBitmap, which comes either from the intent or from
            // the earlier shot.
            combineImages(beforeImgBitmap, afterImgBitmap);
        }
    }

    // puts before and after side by side with the watermark, then draws the texts and saves it
    public void combineImages(Bitmap bBitmap, Bitmap aBitmap) {
        // If either bitmap is null, the empty catch ends the method, so nothing is drawn or saved.
        try {
            int bWidth = bBitmap.getWidth();
            int bHeight = bBitmap.getHeight();
            int aWidth = aBitmap.getWidth();
            int aHeight = aBitmap.getHeight();
            if ((bWidth != aWidth) || (bHeight != aHeight)) {
                // The after shot is scaled up only if the before shot is at least as large in both
                // dimensions; otherwise the before shot takes the after shot's size. Example:
                // before 640x800 and after 800x600 give two 800x600 halves.
                if ((bWidth >= aWidth) && (bHeight >= aHeight)) {
                    aBitmap = Bitmap.createScaledBitmap(aBitmap, bWidth, bHeight, false);
                } else {
                    bBitmap = Bitmap.createScaledBitmap(bBitmap, aWidth, aHeight, false);
                }
            }
            // Both halves are the same size here, so the canvas is twice as wide, e.g. two 640x480
            // shots give 1280x480.
            Bitmap cs = Bitmap.createBitmap(bBitmap.getWidth() + aBitmap.getWidth(), bBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas comboImage = new Canvas(cs);
            //sign image resource for merging with image change if u have different sign image
            Bitmap logoSignBitmap = BitmapFactory.decodeResource(MyApplication.getMyContext().getResources(), R.drawable.ba_watermark);
            comboImage.drawBitmap(bBitmap, 0f, 0f, null);
            comboImage.drawBitmap(aBitmap, bBitmap.getWidth(), 0f, null);
            // The logo is scaled to 50x50 and placed 60 px from the right and 55 px from the
            // bottom, leaving a 10 px right margin and a 5 px bottom margin.
            comboImage.drawBitmap(Bitmap.createScaledBitmap(logoSignBitmap, 50, 50, false), comboImage.getWidth() - 60, bBitmap.getHeight() - 55, null);
            drawBeforeOnImg(cs);
        } catch (NullPointerException e) {
        }
    }

    public void drawBeforeOnImg(Bitmap img) {
        int dispWidth = img.getWidth();
        int dispHeight = img.getHeight();
        Canvas canvas = new Canvas(img);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        textPaint.setTypeface(ConstClass.getAliquamTypeFace());
        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAlpha(45);
        // Translucent band 60 px high across the full bottom edge; alpha 45 of 255 keeps the
        // photos visible under it.
        Rect r = new Rect(0, dispHeight - 60, dispWidth, dispHeight);
        canvas.drawRect(r, blackPaint);

        if (enableText) {
            canvas.drawText(beforeText, 10, dispHeight - 20, textPaint);
            // The halves are equal, so the midpoint is the seam; on a 1280 wide image the after
            // label starts at x=650. Both labels sit on a baseline 20 px above the bottom.
            canvas.drawText(afterText, (dispWidth / 2) + 10, dispHeight - 20, textPaint);
        }
        saveCombinedImg(img);
    }

    public void saveCombinedImg(Bitmap savebitmap) {
        // Names are unique only to the second; a second save within the same second overwrites the
        // earlier file.
        String datePostfix = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "combined" + datePostfix + ".jpeg";
        // Saves under /testgallery/after/ on external storage, making the folder on first use. If
        // the file cannot be written, a toast says so.
        File resultpath = new File(sdRoot, dir + "after/" + fileName);
        resultpath.getParentFile().mkdirs();
        // imgUri is set before writing, so it holds the path even if the write fails.
        imgUri = Uri.fromFile(resultpath);
        try {
            FileOutputStream fileOut = new FileOutputStream(resultpath);
            ByteArrayOutputStream combinedarrystream = new ByteArrayOutputStream();
            savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, combinedarrystream);
            byte[] combinedarry = combinedarrystream.toByteArray();
            fileOut.write(combinedarry);
            fileOut.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
        }
    }

    // callback on nothing selected on spinner
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is torn down here and rebuilt in onResume; nulling it lets restartPreview
        // tell the two states apart.
        mPreview.stop();
        mLayout.removeView(mPreview);
        mPreview = null;
        wl.release();// the screen may sleep while this screen is not shown
        // Pairs with the registration in onResume so sensor updates stop while paused.
        sensorManager.unregisterListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    }

    PowerManager.WakeLock wl;

    // method to keep the screen awake so when the phone is held in hand for taking photos it does not go to sleep
    private void keepScreenOn() {
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while shots are taken.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BeforeAfter");
        // Not counted, so the acquire in onResume adds nothing to this one and one release frees it.
        wl.setReferenceCounted(false);
        wl.acquire();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; then the gallery is opened.
        super.onBackPressed();
        startActivity(new Intent(CameraPreviewAct.this, GalleryAct.class));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // for detecting phone angle change and tracking the current orientation
    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                RotateAnimation animation = null;
                // x within ±4 means gravity lies mostly along y (upright or upside down);
                // otherwise y within ±4 means it lies along x. If both exceed 4, e.g. x=5 and y=5,
                // neither branch runs and the last orientation is kept.
                if (event.values[0] < 4 && event.values[0] > -4) {
                    // The != checks make repeated readings in the same pose change nothing; only a
                    // change of pose sets new values.
                    if (event.values[1] > 0 && orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                        // UP
                        orientation = ExifInterface.ORIENTATION_ROTATE_90;
                        animation = getRotateAnimation(270);
                        degrees = 270;
                    } else if (event.values[1] < 0 && orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                        // UP SIDE DOWN
                        orientation = ExifInterface.ORIENTATION_ROTATE_270;
                        animation = getRotateAnimation(90);
                        degrees = 90;
                    }
                } else if (event.values[1] < 4 && event.values[1] > -4) {
                    if (event.values[0] > 0 && orientation != ExifInterface.ORIENTATION_NORMAL) {
                        // LEFT
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                        animation = getRotateAnimation(0);
                        degrees = 0;
                    } else if (event.values[0] < 0 && orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                        // RIGHT
                        orientation = ExifInterface.ORIENTATION_ROTATE_180;
                        animation = getRotateAnimation(180);
                        degrees = 180;
                    }
                }
                // turns the icon buttons with the phone
                if (animation != null) {
                    snapFab.startAnimation(animation);
                    retakeFab.startAnimation(animation);
                    switchCam.startAnimation(animation);
                }
            }
        }
    }

    // create a rotate animation from the current degrees to the given angle
    private RotateAnimation getRotateAnimation(float toDegrees) {
        float compensation = 0;
        // Rotates the short way round. From 270 to 0 the gap is 270, so the end becomes 360 and
        // the turn is 90 degrees; from 0 to 270 the end becomes -90. Between 90 and 270 the gap is
        // exactly 180, so no compensation is applied.
        if (Math.abs(degrees - toDegrees) > 180) {
            compensation = 360;
        }
        if (toDegrees == 0) {
            compensation = -compensation;
        }
        RotateAnimation animation = new RotateAnimation(degrees, toDegrees - compensation,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        // Keeps the rotated end angle once the 250 ms animation finishes.
        animation.setFillAfter(true);
        return animation;
    }//getRotate Animation
}

/*
 * Drives the camera screen under Robolectric, with the camera shadowed so that taking a picture
 * hands back a JPEG the test builds from two solid-colour halves. Each test starts the activity
 * and then taps buttons, moves the size spinner or feeds it accelerometer readings. It then checks
 * the views, the files that land in the before and after folders under testgallery, and which
 * activity is started next. Helpers build the photos, move the main looper's clock forward for
 * delayed work, and compare pixels with a tolerance because JPEG shifts colours slightly. The
 * static photo is shared between tests: makeFolders resets it to grey before each test, and a test
 * may swap it before a shot.
 */
package com.valvaro.ba.camerapreview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.valvaro.ba.R;
import com.valvaro.ba.TestGallery;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.settings.SettingsAct;
import com.valvaro.ba.utils.ConstClass;
import com.valvaro.ba.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Config puts PhotoCamera in place of Robolectric's camera shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPreviewActTest.PhotoCamera.class)
public class CameraPreviewActTest {

    /** Hands the jpeg callback the photo the test made, where Robolectric's camera hands none. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static because Robolectric, not the test, creates the shadow instance, so the test can
         * only reach the photo through the class.
         */
        static byte[] photo;
        /**
         * Robolectric injects the Camera this shadow belongs to, which is then passed on as the
         * callback's camera argument.
         */
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // The callback runs at once on the calling thread, so by the time a click returns the
            // shot has been turned, and a before shot has been saved. The shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(photo, camera);
        }
    }

    /**
     * Mid grey sits far from red, blue and white on every channel, so near never mistakes it for
     * any of them.
     */
    static final int GREY = Color.rgb(128, 128, 128);
    File beforeDir, afterDir;

    // the folders the gallery, the app's launcher, makes
    @Before
    public void makeFolders() {
        // folder creates the directories if they are missing, so listing them later returns an
        // empty array rather than null.
        beforeDir = TestGallery.folder("before");
        afterDir = TestGallery.folder("after");
        // The reset is needed because tests replace the static photo and statics outlive the test
        // instance; the default shot is 200x150 grey.
        PhotoCamera.photo = jpeg(photo(200, 150, GREY, GREY));
    }

    // a photo whose left half has one colour and right half another
    static Bitmap photo(int width, int height, int left, int right) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is first filled with the left colour, then the right half is painted over it;
        // for example, a width of 40 repaints columns 20 to 39.
        photo.eraseColor(left);
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, right);
            }
        }
        return photo;
    }

    static byte[] jpeg(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops alpha and shifts colours a little; quality 95 keeps them within near's
        // tolerance.
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static CameraPreviewAct start(Intent intent) {
        // setup runs create, start and resume and makes the activity visible, so its views are
        // laid out and can be clicked.
        return Robolectric.buildActivity(CameraPreviewAct.class, intent).setup().get();
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward and runs every task posted with a delay that falls
        // due in that time. Tests wait 3 seconds after a shot before they check views that change
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void click(CameraPreviewAct camera, int id) {
        camera.findViewById(id).performClick();
    }

    static String started(CameraPreviewAct camera) {
        // Each call removes one started intent from the shadow's queue, so consecutive calls check
        // consecutive launches.
        return shadowOf(camera).getNextStartedActivity().getComponent().getClassName();
    }

    static int shown(CameraPreviewAct camera, int id) {
        return camera.findViewById(id).getVisibility();
    }

    static void tilt(CameraPreviewAct camera, float x, float y) {
        // Calls the activity's sensor listener directly with an accelerometer reading; 9.8 on one
        // axis is gravity along that axis and z stays 0.
        camera.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, 0}).setTimestamp(1).setAccuracy(3).build());
    }

    static boolean near(int pixel, int colour) {
        // Each channel must be within 40. For example, 230,20,10 is near red at 255,0,0, but grey
        // at 128,128,128 is not.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    /**
     * Counts near-white pixels in the half-open box from left to right and from top to bottom,
     * with the right and bottom edges excluded.
     */
    static int whitePixels(Bitmap image, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += near(image.getPixel(x, y), Color.WHITE) ? 1 : 0;
            }
        }
        return count;
    }

    // the one combined image in testgallery/after
    Bitmap combined() {
        // Exactly one file must exist, so a test that combines twice must call this in between.
        File[] files = afterDir.listFiles();
        assertEquals(1, files.length);
        // The name must be combined, then eight digits, an underscore, six digits and .jpeg.
        assertTrue(files[0].getName(), files[0].getName().matches("combined\\d{8}_\\d{6}\\.jpeg"));
        Bitmap image = BitmapFactory.decodeFile(files[0].getPath());
        // Deleting the file empties the folder again for the next combine in the same test.
        files[0].delete();
        return image;
    }

    @Test
    public void previewSitsUnderTheControlsAndSizesRefitIt() {
        CameraPreviewAct camera = start(new Intent());
        ViewGroup root = camera.findViewById(R.id.cam_root_rl);
        ResizableCameraPreview preview = (ResizableCameraPreview) root.getChildAt(0);
        Spinner spinner = camera.findViewById(R.id.spinner_size);
        List<Camera.Size> sizes = preview.getSupportedPreviewSizes();
        // The spinner has one entry more than the camera has sizes: a blank entry at position 0
        // that returns to the default size.
        assertEquals(sizes.size() + 1, spinner.getCount());
        assertEquals("", spinner.getItemAtPosition(0));
        for (int i = 0; i < sizes.size(); i++) {
            assertEquals(sizes.get(i).width + " x " + sizes.get(i).height, spinner.getItemAtPosition(i + 1));
        }
        Camera.Size defaultSize = preview.mCamera.getParameters().getPreviewSize();
        // Uses the first listed size unless it is the default, in which case it uses the second,
        // so the selection really changes the size; if sizes[0] is the default, index is 1.
        int index = sizes.get(0).equals(defaultSize) ? 1 : 0;

        // Spinner positions are size indices plus one because of the blank first entry.
        spinner.setSelection(index + 1);
        // The spinner delivers its selection through the looper, so the listener has only run
        // after idling.
        idle(1);
        Camera.Size size = sizes.get(index);
        assertEquals(size, preview.mCamera.getParameters().getPreviewSize());
        ViewGroup.LayoutParams fitted = preview.getLayoutParams();
        assertTrue(fitted.width <= root.getWidth() && fitted.height <= root.getHeight());
        // Fitting scales by the smaller of the two ratios, so one side fills the root exactly and
        // the other fits inside it.
        assertTrue(fitted.width == root.getWidth() || fitted.height == root.getHeight());
        // The 0.02 allows for both sides being rounded to whole pixels.
        assertEquals((float) size.width / size.height, (float) fitted.width / fitted.height, 0.02f);

        spinner.setSelection(0);
        idle(1);
        assertEquals(defaultSize, preview.mCamera.getParameters().getPreviewSize());
    }

    @Test
    public void beforeShotIsTurnedSavedAndShown() {
        CameraPreviewAct camera = start(new Intent());
        // An upright phone (gravity along y) gives a quarter turn, so the 40x30 shot is saved as
        // 30x40.
        tilt(camera, 0, 9.8f);
        PhotoCamera.photo = jpeg(photo(40, 30, Color.RED, Color.BLUE));
        click(camera, R.id.snap_fab);

        File[] saved = beforeDir.listFiles();
        assertEquals(1, saved.length);
        Bitmap turned = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // After the quarter turn the red left half ends up on top, and (15, 5) lies in it.
        assertTrue(near(turned.getPixel(15, 5), Color.RED));
        // The state moves to beforeTaken as soon as the shot returns, before the delayed view
        // changes.
        assertEquals("beforeTaken", camera.beforeAfter);
        idle(3);
        ImageView beforeIv = camera.findViewById(R.id.before_iv);
        assertEquals(View.VISIBLE, beforeIv.getVisibility());
        // assertSame requires the view to show the very bitmap held in rotatedImg, not a decoded
        // copy.
        assertSame(CameraPreviewAct.rotatedImg, ((BitmapDrawable) beforeIv.getDrawable()).getBitmap());
        assertEquals(View.GONE, shown(camera, R.id.after_iv));
        assertEquals(View.VISIBLE, shown(camera, R.id.retake_fab));
    }

    @Test
    public void eachPoseTurnsTheShotAndTheIconButtons() {
        CameraPreviewAct camera = start(new Intent());
        PhotoCamera.photo = jpeg(photo(40, 30, Color.RED, Color.BLUE));
        // upright: a quarter turn, the red half on top; left: none; upside down: three quarters,
        // red at the bottom; right: a half turn, red on the right
        float[][] poses = {{0, 9.8f}, {9.8f, 0}, {0, -9.8f}, {-9.8f, 0}};
        // A quarter or three-quarter turn makes the image 30x40, so (15, 35) is near its bottom;
        // with no turn or a half turn it stays 40x30, so (35, 15) is on its right.
        int[][] redAt = {{15, 5}, {5, 15}, {15, 35}, {35, 15}};
        int[][] blueAt = {{15, 35}, {35, 15}, {15, 5}, {5, 15}};
        Animation last = null;
        for (int i = 0; i < poses.length; i++) {
            tilt(camera, poses[i][0], poses[i][1]);
            // The fab, retake and switch buttons must share one RotateAnimation, and each new pose
            // must create a fresh animation object.
            Animation turn = camera.findViewById(R.id.snap_fab).getAnimation();
            assertTrue(turn instanceof RotateAnimation);
            assertNotSame(last, turn);
            assertSame(turn, camera.findViewById(R.id.retake_fab).getAnimation());
            assertSame(turn, camera.findViewById(R.id.switch_cam).getAnimation());
            last = turn;

            // Whatever state the screen is in, a shot replaces rotatedImg, so only the turning is
            // checked here.
            click(camera, R.id.snap_fab);
            Bitmap shot = CameraPreviewAct.rotatedImg;
            assertTrue("pose " + i, near(shot.getPixel(redAt[i][0], redAt[i][1]), Color.RED));
            assertTrue("pose " + i, near(shot.getPixel(blueAt[i][0], blueAt[i][1]), Color.BLUE));
        }
    }

    @Test
    public void afterShotIsJoinedWithTheBeforeAndSaved() {
        CameraPreviewAct camera = start(new Intent());
        // The first shot uses the grey 200x150 photo that makeFolders set.
        click(camera, R.id.snap_fab);
        // Waits so the before shot's delayed view changes are done before the after shot.
        idle(3);
        PhotoCamera.photo = jpeg(photo(200, 150, Color.BLUE, Color.BLUE));
        click(camera, R.id.snap_fab);

        assertEquals("afterTaken", camera.beforeAfter);
        ImageView afterIv = camera.findViewById(R.id.after_iv);
        assertEquals(View.VISIBLE, afterIv.getVisibility());
        assertSame(CameraPreviewAct.rotatedImg, ((BitmapDrawable) afterIv.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, shown(camera, R.id.cam_prev_fam));
        assertEquals(View.GONE, shown(camera, R.id.spinner_size));
        Bitmap joined = combined();
        // The two 200x150 halves sit side by side, so the result is 400 wide.
        assertEquals(400, joined.getWidth());
        assertEquals(150, joined.getHeight());
        // Point (100, 40) lies in the left (before) half and point (300, 40) in the right (after)
        // half.
        assertTrue(near(joined.getPixel(100, 40), GREY));
        assertTrue(near(joined.getPixel(300, 40), Color.BLUE));
        // the watermark's light disc at the bottom right
        assertTrue(Color.red(joined.getPixel(365, 101)) > 100);
        // the dark band along the bottom
        assertTrue(Color.blue(joined.getPixel(330, 147)) < Color.blue(joined.getPixel(330, 40)) - 20);
        // the captions, one on each half
        assertTrue(whitePixels(joined, 0, 90, 200, 150) > 20);
        // The right half's box stops at x 330, which leaves the watermark area out of the caption
        // count.
        assertTrue(whitePixels(joined, 200, 90, 330, 150) > 20);
    }

    @Test
    public void combineScalesBothHalvesToOneSizeAndDrawsNoCaptionsWhenOff() {
        // Saved before start, so the activity reads captions as off when it starts.
        SharedPref.putBoolean(RuntimeEnvironment.getApplication(), ConstClass.ENABLE_TEXT, false);
        CameraPreviewAct camera = start(new Intent());

        // the before is narrower: it takes the after's size
        camera.combineImages(photo(640, 800, GREY, GREY), photo(800, 600, Color.BLUE, Color.BLUE));
        Bitmap joined = combined();
        // Both halves are scaled to the after's 800x600, giving 1600x600.
        assertEquals(1600, joined.getWidth());
        assertEquals(600, joined.getHeight());
        // The box stops at x 1530, leaving out the bottom-right corner where the watermark is
        // drawn.
        assertEquals(0, whitePixels(joined, 0, 520, 1530, 600));
        // the before is at least as large both ways: the after takes the before's size
        camera.combineImages(photo(800, 600, GREY, GREY), photo(400, 500, Color.BLUE, Color.BLUE));
        joined = combined();
        // The before stays 800x600 and the after is scaled up to it.
        assertEquals(1600, joined.getWidth());
        assertEquals(600, joined.getHeight());
    }

    @Test
    public void savingMakesTheFolderOrSaysTheImageWasNotSaved() throws IOException {
        CameraPreviewAct camera = start(new Intent());
        // Removing the empty folder forces the combine to create it again; combined then finds the
        // one file inside.
        afterDir.delete();
        camera.combineImages(photo(200, 150, GREY, GREY), photo(200, 150, Color.BLUE, Color.BLUE));
        assertEquals(400, combined().getWidth());

        afterDir.delete();
        // A plain file with the folder's name means the folder can be neither created nor written
        // into, so saving fails and the toast appears.
        afterDir.createNewFile();
        camera.combineImages(photo(200, 150, GREY, GREY), photo(200, 150, Color.BLUE, Color.BLUE));
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        afterDir.delete();
    }

    @Test
    public void captionsAreTheOnesSettingsSaved() {
        // The controller is kept so the same activity can be paused and resumed after settings
        // change.
        ActivityController<CameraPreviewAct> camera = Robolectric.buildActivity(CameraPreviewAct.class).setup();
        // With nothing saved yet, the before caption is "before".
        assertEquals("before", CameraPreviewAct.beforeText);
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        ((EditText) settings.findViewById(R.id.before_et)).setText("then");
        ((EditText) settings.findViewById(R.id.after_et)).setText("now");
        // Save stores the captions in preferences; the camera screen only picks them up when it
        // resumes.
        settings.findViewById(R.id.settings_save_btn).performClick();
        // back from the settings screen
        camera.pause().resume();
        assertTrue(CameraPreviewAct.enableText);
        assertEquals("then", CameraPreviewAct.beforeText);
        assertEquals("now", CameraPreviewAct.afterText);

        ((SwitchCompat) settings.findViewById(R.id.setting_text_enable_sc)).setChecked(false);
        camera.pause().resume();
        assertFalse(CameraPreviewAct.enableText);
    }

    @Test
    public void openedWithAPictureTheFirstShotIsTheAfter() throws IOException {
        // The chosen picture is placed in the before folder and passed as the picture extra.
        File picture = new File(beforeDir, "chosen.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg(photo(200, 150, GREY, GREY)));
        }
        CameraPreviewAct camera = start(new Intent().putExtra("picture", picture.getPath()));
        PhotoCamera.photo = jpeg(photo(200, 150, Color.BLUE, Color.BLUE));
        // Because a picture was supplied, this first shot is treated as the after shot.
        click(camera, R.id.snap_fab);

        // Only the chosen file is there, so no before shot was saved.
        assertEquals(1, beforeDir.list().length);
        Bitmap joined = combined();
        assertEquals(400, joined.getWidth());
        assertTrue(near(joined.getPixel(100, 40), GREY));
        assertTrue(near(joined.getPixel(300, 40), Color.BLUE));
    }

    @Test
    public void retakeRedoesTheBeforeOrTheAfterShot() {
        CameraPreviewAct camera = start(new Intent());
        click(camera, R.id.snap_fab);
        idle(3);
        // Retake from beforeTaken goes back to before and hides the before view and the retake
        // button.
        click(camera, R.id.retake_fab);
        idle(1);
        assertEquals("before", camera.beforeAfter);
        assertEquals(View.VISIBLE, shown(camera, R.id.after_iv));
        assertEquals(View.GONE, shown(camera, R.id.before_iv));
        assertEquals(View.GONE, shown(camera, R.id.retake_fab));

        click(camera, R.id.snap_fab);
        idle(3);
        // Kept so the test can check that retaking the after shot keeps this same before bitmap.
        Bitmap before = CameraPreviewAct.beforeImgBitmap;
        click(camera, R.id.snap_fab);
        combined();
        // Retake after the after shot returns to beforeTaken with the before view shown again.
        click(camera, R.id.retake_fab);
        assertEquals("beforeTaken", camera.beforeAfter);
        assertEquals(View.GONE, shown(camera, R.id.after_iv));
        assertEquals(View.VISIBLE, shown(camera, R.id.before_iv));
        assertSame(before, CameraPreviewAct.beforeImgBitmap);
        click(camera, R.id.snap_fab);
        // The retaken after is combined with the kept before, so the result is again 400 wide.
        assertEquals(400, combined().getWidth());
    }

    @Test
    public void switchCameraSwapsBackAndFrontWhereBothExist() {
        // By default the shadow package manager reports neither camera feature, so the switch
        // button stays hidden.
        assertEquals(View.GONE, shown(start(new Intent()), R.id.switch_cam));
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Both the back and the front camera features have to be reported before the switch
        // appears.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        CameraPreviewAct camera = start(new Intent());
        assertEquals(View.VISIBLE, shown(camera, R.id.switch_cam));
        ViewGroup root = camera.findViewById(R.id.cam_root_rl);
        View preview = root.getChildAt(0);

        click(camera, R.id.switch_cam);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // Switching replaces the preview view at child 0 with a new ResizableCameraPreview.
        assertNotSame(preview, root.getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof ResizableCameraPreview);
        click(camera, R.id.switch_cam);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void continueHandsTheLastPhotoToTheGallery() {
        CameraPreviewAct camera = start(new Intent());
        PhotoCamera.photo = jpeg(photo(40, 30, Color.RED, Color.BLUE));
        click(camera, R.id.snap_fab);
        click(camera, R.id.continue_btn);

        Intent gallery = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalleryAct.class.getName(), gallery.getComponent().getClassName());
        byte[] png = gallery.getByteArrayExtra("imgByteArr");
        // The bytes begin the PNG signature, 0x89 followed by P, so the photo is handed on as PNG.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap handed = BitmapFactory.decodeByteArray(png, 0, png.length);
        // With no tilt fed in, the shot keeps its 40x30 size.
        assertEquals(40, handed.getWidth());
        assertEquals(30, handed.getHeight());
    }

    @Test
    public void menuAndBackLeadOnAndTheScreenStaysOnWhileShown() {
        ActivityController<CameraPreviewAct> shown = Robolectric.buildActivity(CameraPreviewAct.class).setup();
        CameraPreviewAct camera = shown.get();
        // The wake lock is held while the screen is resumed and released on pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shown.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        shown.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Each fab starts its activity, and started removes that intent before the next click.
        click(camera, R.id.cam_gall_fab);
        assertEquals(GalleryAct.class.getName(), started(camera));
        click(camera, R.id.cam_setting_fab);
        assertEquals(SettingsAct.class.getName(), started(camera));
        click(camera, R.id.cam_camera_fab);
        assertEquals(CameraPreviewAct.class.getName(), started(camera));
        camera.onBackPressed();
        assertEquals(GalleryAct.class.getName(), started(camera));
        // Back opens the gallery and also finishes the camera screen.
        assertTrue(camera.isFinishing());
    }
}

/*
 * Writes JPEG files into the after folder and opens the full image screen on one of them by path,
 * the way the gallery's second tab does. Each test then checks the bitmap the screen shows, the
 * intents its buttons and back start, or how it decodes a large file. open builds a fresh activity
 * before every test, and started removes one started intent per call.
 */
package com.valvaro.ba.fullimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.valvaro.ba.R;
import com.valvaro.ba.TestGallery;
import com.valvaro.ba.camerapreview.CameraPreviewAct;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.settings.SettingsAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullImgActTest {

    File image;
    FullImgAct full;

    // a 40x30 combined image, opened as the gallery's second tab opens it
    @Before
    public void open() throws IOException {
        // The name follows the pattern the camera screen uses when it saves combined images.
        image = new File(TestGallery.folder("after"), "combined20261217_120000.jpeg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The pixel contents do not matter; only the 40x30 size is checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path goes under the ImgUriStr extra.
        full = Robolectric.buildActivity(FullImgAct.class,
                new Intent().putExtra("ImgUriStr", image.getPath())).setup().get();
    }

    Intent started() {
        return shadowOf(full).getNextStartedActivity();
    }

    @Test
    public void showsTheImageTurnedAndLeadsOn() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.full_iv)).getDrawable()).getBitmap();
        // The screen shows the image with width and height swapped: 40x30 becomes 30x40.
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
        // Each click's intent is removed by started, so the next check sees the next launch.
        full.findViewById(R.id.gallary_fab).performClick();
        assertEquals(GalleryAct.class.getName(), started().getComponent().getClassName());
        full.findViewById(R.id.setting_fab).performClick();
        assertEquals(SettingsAct.class.getName(), started().getComponent().getClassName());
        full.findViewById(R.id.camera_fab).performClick();
        assertEquals(CameraPreviewAct.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aLargePhotoIsDecodedNoLargerThanTheScreenNeeds() throws IOException {
        File large = new File(image.getParentFile(), "combined20261217_120001.jpeg");
        try (FileOutputStream out = new FileOutputStream(large)) {
            // The image is 4000x1500, a ratio of 8:3, so once turned it should be 3:8.
            Bitmap.createBitmap(4000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        full = Robolectric.buildActivity(FullImgAct.class,
                new Intent().putExtra("ImgUriStr", large.getPath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.full_iv)).getDrawable()).getBitmap();
        int screen = Math.max(full.getResources().getDisplayMetrics().widthPixels,
                full.getResources().getDisplayMetrics().heightPixels);
        // Staying under twice the larger screen side shows the decoder scaled the image down
        // instead of loading all 4000 pixels.
        assertTrue(shown.getHeight() < 2 * screen);
        // The 0.01 allows for rounding when the image is scaled down.
        assertEquals(3 / 8f, (float) shown.getWidth() / shown.getHeight(), 0.01f);
    }

    @Test
    public void shareSendsTheFileAsJpeg() throws IOException {
        full.findViewById(R.id.share_fab).performClick();

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send To", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the send intent inside its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        // Both sides are made canonical, so the same file matches even if the two paths are
        // written differently.
        assertEquals(image.getCanonicalPath(), new File(stream.getPath()).getCanonicalPath());
    }

    @Test
    public void backOpensTheGallerysSecondTab() {
        full.onBackPressed();

        Intent gallery = started();
        assertEquals(GalleryAct.class.getName(), gallery.getComponent().getClassName());
        // Only the showtab extra's presence is checked, not its value.
        assertTrue(gallery.hasExtra("showtab"));
    }
}

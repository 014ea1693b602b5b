/*
 * Shows one photo full screen, with buttons for the gallery, settings, sharing and the camera.
 * onCreate takes a file path from the "ImgUriStr" extra and decodes it twice, first for its size
 * and then sampled to fit the screen. It rotates the result and shows it, then setFam wires the
 * buttons. The same path, turned into a file URI, is kept for shareImg.
 */
package com.valvaro.ba.fullimg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.valvaro.ba.R;
import com.valvaro.ba.camerapreview.CameraPreviewAct;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.settings.SettingsAct;

public class FullImgAct extends Activity {

    final String TAG1 = "BeforeAfter";
    final String TAG2 = "FullImgAct ";
    /**
     * File URI of the shown photo, set in onCreate and sent as the share stream.
     */
    Uri aImgUri;
    ImageView fullIv;
    Bitmap aBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_img);
        BitmapFactory.Options bitMapOpt = new BitmapFactory.Options();
        // With this flag set, the first decode fills outWidth and outHeight but returns no pixels.
        bitMapOpt.inJustDecodeBounds = true;
        //Rotate 90deg
        Matrix mat = new Matrix();
        mat.postRotate(90);
        // Reads the bounds alone, then samples the photo down to about the screen's size: 4000 px
        // wide on a 1920 px screen decodes at 2000. The rotated copy below is then no larger either.
        BitmapFactory.decodeFile(getIntent().getStringExtra("ImgUriStr"), bitMapOpt);
        // Integer division of the longest image side by the longest screen side. An image no
        // larger than the screen gives 0 or 1, and BitmapFactory treats values below 1 as 1, so
        // such an image decodes at full size.
        bitMapOpt.inSampleSize = Math.max(bitMapOpt.outWidth, bitMapOpt.outHeight)
                / Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // Cleared so the second decode of the same path returns real pixels at the chosen sample
        // size.
        bitMapOpt.inJustDecodeBounds = false;
        aBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("ImgUriStr"), bitMapOpt);
        // This replaces the decoded bitmap with a copy turned 90 degrees, which swaps width and
        // height (a 2000x1500 bitmap shows as 1500x2000). Filtering smooths the resampling.
        aBitmap = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(), aBitmap.getHeight(), mat, true);
        // Prefixes the path from the extra with the file scheme so the share intent can carry it
        // as a stream URI.
        aImgUri = Uri.parse("file:///" + getIntent().getStringExtra("ImgUriStr"));
        fullIv = findViewById(R.id.full_iv);
        fullIv.setImageBitmap(aBitmap);
        setFam();
    }

    private void setFam() {
        FloatingActionButton gallaryFab = findViewById(R.id.gallary_fab);
        gallaryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FullImgAct.this, GalleryAct.class));
            }
        });
        FloatingActionButton settingsFab = findViewById(R.id.setting_fab);
        settingsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FullImgAct.this, SettingsAct.class));
            }
        });
        FloatingActionButton shareImgFab = findViewById(R.id.share_fab);
        shareImgFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImg();
            }
        });
        FloatingActionButton camFab = findViewById(R.id.camera_fab);
        camFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FullImgAct.this, CameraPreviewAct.class));
            }
        });
    }

    /**
     * Offers the photo through a chooser titled "Send To" to any app that accepts an image/jpeg
     * ACTION_SEND.
     */
    public void shareImg() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, aImgUri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, "Send To"));
    }

    /**
     * Finishes this screen, then starts GalleryAct with a "showtab" extra, which makes the gallery
     * open on its second tab. GalleryAct checks only that the extra is present, not its value.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(FullImgAct.this, GalleryAct.class).
                putExtra("showtab", "a"));
    }
}

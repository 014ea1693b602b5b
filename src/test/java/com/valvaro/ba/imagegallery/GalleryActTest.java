package com.valvaro.ba.imagegallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.valvaro.ba.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GalleryActTest {

    File beforeDir, afterDir;

    @Before
    public void makeFolders() {
        beforeDir = new File(Environment.getExternalStorageDirectory(), "testgallery/before");
        afterDir = new File(Environment.getExternalStorageDirectory(), "testgallery/after");
        beforeDir.mkdirs();
        afterDir.mkdirs();
    }

    static File jpeg(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static GalleryAct start(Intent intent) {
        return Robolectric.buildActivity(GalleryAct.class, intent).setup().get();
    }

    static String[] grid(Fragment tab) {
        return ((GalleryActInteractorImp.ImageAdapter) ((GridView) tab.getView()).getAdapter()).imgPath;
    }

    // the folder's listing, reversed, as the grid shows it
    static String[] listed(File dir) {
        File[] files = dir.listFiles();
        String[] uris = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            uris[files.length - 1 - i] = "file:///" + files[i].getAbsolutePath();
        }
        return uris;
    }

    @Test
    public void opensWithTwoTabsListingTheirFolders() throws IOException {
        jpeg(beforeDir, "b1.jpeg");
        jpeg(beforeDir, "b2.jpeg");
        jpeg(afterDir, "combined1.jpeg");
        GalleryAct gallery = start(new Intent());

        TabLayout tabs = (TabLayout) gallery.findViewById(R.id.ba_tl);
        assertEquals("before", tabs.getTabAt(0).getText().toString());
        assertEquals("before & after", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertArrayEquals(listed(beforeDir), grid(gallery.bFrag));
        assertArrayEquals(listed(afterDir), grid(gallery.aFrag));
    }
}

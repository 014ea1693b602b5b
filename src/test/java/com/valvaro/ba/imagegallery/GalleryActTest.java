/*
 * Drives the gallery activity under Robolectric against real folders on disk. Before each test the
 * before and after folders are fetched from TestGallery, small JPEGs are written into them, and
 * the activity is started. Each tab's grid is then read straight from its adapter's path array and
 * compared with the folder listing in reverse. Taps are checked by the intent they start, and
 * long-presses by the confirm dialog, the files left on disk and the contents of both grids.
 */
package com.valvaro.ba.imagegallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.ba.R;
import com.valvaro.ba.TestGallery;
import com.valvaro.ba.camerapreview.CameraPreviewAct;
import com.valvaro.ba.fullimg.FullImgAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActTest {

    /**
     * Set again by makeFolders before every test; one test deletes both folders to check that the
     * activity creates them again.
     */
    File beforeDir, afterDir;

    @Before
    public void makeFolders() {
        beforeDir = TestGallery.folder("before");
        afterDir = TestGallery.folder("after");
    }

    /**
     * Writes a blank 4x3 bitmap as a quality-90 JPEG, so the folder holds a real decodable image,
     * and returns the file.
     */
    static File jpeg(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static GalleryAct start(Intent intent) {
        // setup() carries the activity through create, start and resume, so both tab fragments
        // have views before grid() reads them.
        return Robolectric.buildActivity(GalleryAct.class, intent).setup().get();
    }

    static String[] grid(Fragment tab) {
        // Relies on the fragment's root view being the GridView itself; the adapter's imgPath
        // array holds exactly the URIs the grid shows.
        return ((GalleryActInteractorImp.ImageAdapter) ((GridView) tab.getView()).getAdapter()).imgPath;
    }

    static void tap(Fragment tab, int position) {
        ((GridView) tab.getView()).performItemClick(null, position, position);
    }

    // long-presses the image and answers the question with the given button
    static AlertDialog longPress(Fragment tab, int position, int button) {
        GridView grid = (GridView) tab.getView();
        // Calls the listener directly rather than simulating a gesture; the dialog it opens is
        // then the latest one the shadow recorded.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete image?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs the work the button click posted to the main looper, such as deleting the file and
        // refreshing the grid, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    // the path of grid position i, as the gallery hands it on
    static String path(String[] grid, int i) {
        return grid[i].substring("file:///".length());
    }

    // the folder's listing, reversed, as the grid shows it
    static String[] listed(File dir) {
        File[] files = dir.listFiles();
        String[] uris = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Fills the array from the end, so with three files files[0] lands in uris[2] and
            // files[2] in uris[0].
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

        TabLayout tabs = gallery.findViewById(R.id.ba_tl);
        assertEquals("before", tabs.getTabAt(0).getText().toString());
        assertEquals("before & after", tabs.getTabAt(1).getText().toString());
        // With no showtab extra, the first tab is selected.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertArrayEquals(listed(beforeDir), grid(gallery.bFrag));
        assertArrayEquals(listed(afterDir), grid(gallery.aFrag));
    }

    @Test
    public void makesEmptyFoldersAndOpensTheSecondTabOnShowtab() {
        beforeDir.delete();
        afterDir.delete();
        // A showtab of "b" selects pager page 1, the "before & after" tab, as the last assertion
        // checks.
        GalleryAct gallery = start(new Intent().putExtra("showtab", "b"));

        assertTrue(beforeDir.isDirectory() && afterDir.isDirectory());
        assertEquals(0, grid(gallery.bFrag).length);
        assertEquals(0, grid(gallery.aFrag).length);
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.ba_vp)).getCurrentItem());
    }

    @Test
    public void tapOnBeforeImageOpensCameraForTheAfterShot() throws IOException {
        jpeg(beforeDir, "b1.jpeg");
        jpeg(beforeDir, "b2.jpeg");
        GalleryAct gallery = start(new Intent());
        // The path is read before the tap, so the comparison does not depend on the grid after the
        // camera starts.
        String picture = path(grid(gallery.bFrag), 1);
        tap(gallery.bFrag, 1);

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CameraPreviewAct.class.getName(), started.getComponent().getClassName());
        assertEquals(picture, started.getStringExtra("picture"));
        // Builds the camera from the intent the gallery started, to show that the picture extra
        // fills before_iv and leaves after_iv hidden.
        CameraPreviewAct camera = Robolectric.buildActivity(CameraPreviewAct.class, started).setup().get();
        ImageView beforeIv = camera.findViewById(R.id.before_iv);
        assertEquals(View.VISIBLE, beforeIv.getVisibility());
        assertNotNull(beforeIv.getDrawable());
        assertEquals(View.GONE, camera.findViewById(R.id.after_iv).getVisibility());
    }

    @Test
    public void tapOnAfterImageOpensFullImage() throws IOException {
        jpeg(afterDir, "combined1.jpeg");
        jpeg(afterDir, "combined2.jpeg");
        GalleryAct gallery = start(new Intent().putExtra("showtab", "a"));
        String picture = path(grid(gallery.aFrag), 0);
        tap(gallery.aFrag, 0);

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullImgAct.class.getName(), started.getComponent().getClassName());
        assertEquals(picture, started.getStringExtra("ImgUriStr"));
    }

    @Test
    public void yesDeletesExactlyThatImageInEachTab() throws IOException {
        jpeg(beforeDir, "b1.jpeg");
        jpeg(beforeDir, "b2.jpeg");
        jpeg(afterDir, "combined1.jpeg");
        jpeg(afterDir, "combined2.jpeg");
        GalleryAct gallery = start(new Intent());
        // Kept from before the first delete, to show that deleting from the before tab leaves the
        // after grid unchanged.
        String[] afterGrid = grid(gallery.aFrag);
        String gone = path(grid(gallery.bFrag), 0);

        longPress(gallery.bFrag, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(gone).exists());
        assertEquals(1, beforeDir.list().length);
        assertArrayEquals(listed(beforeDir), grid(gallery.bFrag));
        assertArrayEquals(afterGrid, grid(gallery.aFrag));

        // Takes position 1 from the saved after grid; the second long-press removes that entry.
        gone = path(afterGrid, 1);
        longPress(gallery.aFrag, 1, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(gone).exists());
        assertArrayEquals(listed(afterDir), grid(gallery.aFrag));
        assertEquals(1, grid(gallery.aFrag).length);
        // The before grid still holds the one image left by the first delete.
        assertEquals(1, grid(gallery.bFrag).length);
        // the tap after a delete still finds the image the grid shows
        tap(gallery.aFrag, 0);
        assertEquals(path(grid(gallery.aFrag), 0),
                shadowOf(gallery).getNextStartedActivity().getStringExtra("ImgUriStr"));
    }

    @Test
    public void noKeepsTheImage() throws IOException {
        jpeg(beforeDir, "b1.jpeg");
        GalleryAct gallery = start(new Intent());

        // Pressing No leaves the file and the grid as they were and closes the dialog.
        AlertDialog dialog = longPress(gallery.bFrag, 0, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(1, beforeDir.list().length);
        assertEquals(1, grid(gallery.bFrag).length);
    }
}

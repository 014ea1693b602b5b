/*
 * Finds the activity the manifest marks as the launcher and builds it through setup, so it is
 * created, started, resumed and laid out. It then draws that activity's decor view into a bitmap
 * the size of the window and writes the bitmap as a PNG. The last step prints the file's absolute
 * path.
 */
package com.valvaro.ba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host: launches the manifest's launcher activity and writes a PNG of its
 * window to target/start.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent's component names the launcher class, so changing the launcher in the
        // manifest needs no change here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The same launch intent is handed on, so the activity sees the extras and action it would
        // get from a real launch.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View window = activity.getWindow().getDecorView();
        // The decor view only has a width and height once setup has laid it out, so this must come
        // after setup.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The relative path resolves against the directory the test runs in, so the absolute form
        // is what makes the printed location useful.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The launcher's window is in " + png);
    }
}

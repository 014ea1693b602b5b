package com.valvaro.ba;

import android.os.Environment;

import java.io.File;

/** The gallery's folders under external storage, made as the launcher makes them. */
public class TestGallery {

    public static File folder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "testgallery/" + name);
        folder.mkdirs();
        return folder;
    }
}

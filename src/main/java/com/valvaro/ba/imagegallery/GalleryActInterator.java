/*
 * Declares the gallery data steps: building grid adapters, listing folders, and mapping clicks and
 * deletes to files.
 */
package com.valvaro.ba.imagegallery;

public interface GalleryActInterator {
    GalleryActInteractorImp.ImageAdapter createGv(OnGridViewListener onGridViewListener, String galleryValue);

    String[] getSDcardPath();

    void getClickedImg(int position, String bOra);

    void deleImg(int pos, char bOra);
}

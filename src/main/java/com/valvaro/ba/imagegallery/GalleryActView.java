/*
 * Screen callbacks: open an image full size, give a tab's adapter, set a before image.
 */
package com.valvaro.ba.imagegallery;

public interface GalleryActView {
    public void goToFullImgAct(String imgUriStr);

    public GalleryActInteractorImp.ImageAdapter showGall(String values);

    public void setBeforeImg(String imgUri);
}

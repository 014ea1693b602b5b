/*
 * Gallery screen actions: build a tab's grid adapter, handle an image tap, delete an image.
 */
package com.valvaro.ba.imagegallery;

public interface GalleryActPresenter {


    public GalleryActInteractorImp.ImageAdapter getCreateGridView(String galleryValue);

    public void onGridItemClicked(int position, String bOra);

    public void callImgDel(int pos, char bOra);

}

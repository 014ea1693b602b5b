/*
 * Forwards gallery screen requests to an interactor built from the same view, and relays listener
 * callbacks back to that view. The view is held twice: here for the callbacks, and inside the
 * interactor. getCreateGridView passes this presenter to createGv as its OnGridViewListener. Each
 * of the two listener methods hands its URI string unchanged to the matching view method.
 */
package com.valvaro.ba.imagegallery;

public class GalleryActPresenterImp implements GalleryActPresenter, OnGridViewListener{

    GalleryActInterator galleryActInterator;
    GalleryActView galleryActView;

    public GalleryActPresenterImp(GalleryActView galleryActView) {
        this.galleryActView = galleryActView;
        this.galleryActInterator = new GalleryActInteractorImp(galleryActView);
    }

    @Override
    public GalleryActInteractorImp.ImageAdapter getCreateGridView(String values) {
        return galleryActInterator.createGv(this, values);
    }

    @Override
    public void onGridItemClicked(int position, String bOra) {
        galleryActInterator.getClickedImg(position, bOra);
    }

    @Override
    public void callImgDel(int pos, char bOra) {
        galleryActInterator.deleImg(pos, bOra);
    }

    @Override
    public void toShowFullImg(String aImgUriStr) {
         galleryActView.goToFullImgAct(aImgUriStr);
    }

    @Override
    public void toSetBeforeImg(String bImgUriStr) {
        galleryActView.setBeforeImg(bImgUriStr);
    }
}

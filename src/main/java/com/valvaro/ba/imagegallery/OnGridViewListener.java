/*
 * Two callbacks that each carry an image URI as a string.
 */
package com.valvaro.ba.imagegallery;

public interface OnGridViewListener {

    public void toShowFullImg(String imgUriStr);
    public void toSetBeforeImg(String imgUriStr);
}

package com.valvaro.ba.imagegallery.fragments;

/**
 * Shows the "a" tab's images: the before fragment's grid, tap and delete, for the after folder.
 */
public class AfterFragment extends BeforeFragment {

    public AfterFragment() {
        bOra = "a";
    }
}

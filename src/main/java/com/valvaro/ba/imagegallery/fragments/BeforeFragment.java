/*
 * Shows the "b" tab's images in a grid whose adapter comes from the hosting gallery activity, and
 * routes taps and confirmed deletions back to that activity. onCreateView inflates the layout,
 * then showImgs finds the grid in it, attaches the adapter and wires both click listeners. A long
 * press opens a yes/no dialog. Choosing yes deletes through the activity and then rebuilds the
 * grid with a fresh adapter.
 */
package com.valvaro.ba.imagegallery.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valvaro.ba.R;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.imagegallery.GalleryActInteractorImp;

public class BeforeFragment extends Fragment {

    View bFragView;
    GridView bGv;
    GalleryAct galleryAct;
    final String TAG1 = "beforeafter";
    final String TAG2 = "BeforeFragment ";
    // The tab this grid shows: "b" here, "a" in AfterFragment.
    String bOra = "b";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e(TAG1, TAG2 +"onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG1, TAG2 +"onCreateView");
        bFragView = inflater.inflate(R.layout.img_grid_ba_frag, container, false);
        // The cast requires the host to be GalleryAct; any other activity throws
        // ClassCastException here.
        galleryAct = (GalleryAct) getActivity();
        showImgs(galleryAct.showGall(bOra));
        return bFragView;
    }

    /**
     * Must run after bFragView is inflated, since it looks the grid up there; calling it again
     * replaces the adapter and both listeners.
     */
    private void showImgs(GalleryActInteractorImp.ImageAdapter imgAdap) {
        bGv = bFragView.findViewById(R.id.img_ba_frag_gv);
        bGv.setAdapter(imgAdap);
        bGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                galleryAct.onImgClick(position, bOra);
            }
        });

        bGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDelAlert(position);
                // Returning true consumes the long press, so the plain item click does not also
                // fire.
                return true;
            }
        });
    }

    private void showDelAlert(final int pos) {
        AlertDialog.Builder deleteAlert = new AlertDialog.Builder(getActivity());
        deleteAlert.setMessage("Do you want to delete image?");
        deleteAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The delete call takes a char, so the tab string "b" is passed as its first
                // character 'b'.
                galleryAct.onImgLongClick(pos, bOra.charAt(0));
                // Asks the activity for a new adapter after the delete so the grid reflects the
                // removal.
                showImgs(galleryAct.showGall(bOra));
            }
        });
        deleteAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = deleteAlert.create();
        alertDialog.show();
    }
}

/*
 * Hosts a two-tab gallery of before and after photos, with camera and settings buttons and a
 * banner ad. onCreate sets up the buttons, builds the presenter and tabs, picks the starting tab,
 * then loads the ad; the pager needs its adapter before a tab can be selected. Taps reach the
 * presenter through onImgClick and onImgLongClick. The presenter calls back goToFullImgAct or
 * setBeforeImg to open the next screen.
 */
package com.valvaro.ba.imagegallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valvaro.ba.R;
import com.valvaro.ba.camerapreview.CameraPreviewAct;
import com.valvaro.ba.fullimg.FullImgAct;
import com.valvaro.ba.imagegallery.fragments.AfterFragment;
import com.valvaro.ba.imagegallery.fragments.BeforeFragment;
import com.valvaro.ba.settings.SettingsAct;

import java.util.ArrayList;
import java.util.List;

public class GalleryAct extends AppCompatActivity implements GalleryActView {
    /**
     * Gallery of the last tapped image, "b" by default; onImgClick overwrites it.
     */
    String galleryValue = "b";
    private final String TAG1 = "AfterBefore";
    private final String TAG2 = "GalleryAct ";

    private TabLayout baTl;
    private ViewPager baVp;
    BeforeFragment bFrag;
    AfterFragment aFrag;
    GalleryActPresenter galleryActPresenter;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);
        Log.e("gallery", "oncreate getIntent()");
        initFab();
        initTabs();
        checkShowTabExtra();
        adAdds();
    }

    /**
     * Any "showtab" extra, whatever its value, selects page 1 (before & after); without it page 0
     * (before) is shown. This relies on initTabs having already set the adapter.
     */
    private void checkShowTabExtra() {
        if (getIntent().hasExtra("showtab")) {
            baVp.setCurrentItem(1);
        } else {
            baVp.setCurrentItem(0);
        }
    }


    private void initFab() {
        FloatingActionButton gallCamFab = findViewById(R.id.gall_camera_fab);
        gallCamFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GalleryAct.this, CameraPreviewAct.class));
            }
        });
        FloatingActionButton gallSettingsFab = findViewById(R.id.gall_setting_fab);
        gallSettingsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GalleryAct.this, SettingsAct.class));
            }
        });
    }

    /**
     * Creates the presenter with this activity as its view, then the two fragments. Binding the
     * tab strip to the pager makes the tab titles come from the adapter's getPageTitle.
     */
    public void initTabs() {
        galleryActPresenter = new GalleryActPresenterImp(this);
        baTl = findViewById(R.id.ba_tl);

        baVp = findViewById(R.id.ba_vp);
        baTl.setTabTextColors(Color.WHITE, Color.WHITE);
        bFrag = new BeforeFragment();
        aFrag = new AfterFragment();
        setupBAVp(baVp);
        baTl.setupWithViewPager(baVp);
    }

    /**
     * Tab order follows the addFragment calls: index 0 is the before fragment and index 1 the
     * after fragment, the indices checkShowTabExtra selects.
     */
    private void setupBAVp(ViewPager viewPager) {
        BAVpAdapter baAdap = new BAVpAdapter(getSupportFragmentManager());
        baAdap.addFragment(bFrag, "before");
        baAdap.addFragment(aFrag, "before & after");
        viewPager.setAdapter(baAdap);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so one index
     * gives a page and its title.
     */
    class BAVpAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public BAVpAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Delegates to the presenter, which returns the grid adapter for the given gallery value.
     */
    @Override
    public GalleryActInteractorImp.ImageAdapter showGall(String bOra) {
        return galleryActPresenter.getCreateGridView(bOra);
    }

    /**
     * Opens FullImgAct with the path under "ImgUriStr", the key FullImgAct decodes.
     */
    @Override
    public void goToFullImgAct(String aImgUriStr) {
        Log.e(TAG1, TAG2 + "goToFullImgAct ");
        Intent fullImgIntent = new Intent(this, FullImgAct.class);
        fullImgIntent.putExtra("ImgUriStr", aImgUriStr);
        startActivity(fullImgIntent);
    }

    /**
     * Starts the camera preview with the chosen before-photo path in the "picture" extra.
     */
    @Override
    public void setBeforeImg(String bImgUriStr) {
        Log.e(TAG1, TAG2 + "setBeforeImg bImgUriStr " + bImgUriStr);
        Intent aftercamIntent = new Intent(this, CameraPreviewAct.class);
        aftercamIntent.putExtra("picture", bImgUriStr);
        startActivity(aftercamIntent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Records which gallery was tapped, then lets the presenter resolve the grid position to a
     * file and act on it.
     */
    public void onImgClick(int pos, String bOra) {
        galleryValue = bOra;
        galleryActPresenter.onGridItemClicked(pos, bOra);
    }

    /**
     * Builds an ad request that marks the emulator as a test device and loads it into the banner.
     */
    private void adAdds() {
        mAdView = findViewById(R.id.ba_gall_av);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The banner is paused before the activity pauses, resumed after it resumes, and destroyed
     * before it is torn down, following the activity lifecycle.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A long press passes the gallery as a char rather than a String, for the presenter to delete
     * that file.
     */
    public void onImgLongClick(int pos, char bOra) {
        galleryActPresenter.callImgDel(pos, bOra);
    }
}

/*
 * Shows the about screen: onCreate inflates the layout, then initTextViews fills the second
 * paragraph from an HTML string so its bold tag renders, and makes the link view open a web page.
 * Pressing back finishes this screen and starts the settings screen.
 */
package com.valvaro.ba.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valvaro.ba.R;
import com.valvaro.ba.settings.SettingsAct;

//handling activity to show about us
public class AboutUs extends Activity {

    TextView aboutPara1Tv, aboutPara2Tv, omsLinkTv;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initTextViews();
    }

    private void initTextViews() {
        aboutPara1Tv = findViewById(R.id.about_para1_tv);
        aboutPara2Tv = findViewById(R.id.about_para2_tv);
        // Html.fromHtml treats the newline as ordinary whitespace, so both sentences stay in one
        // paragraph.
        aboutPara2Tv.setText(Html.fromHtml("This application was developed for the Gents beauty parlour <b>Sharpfade</b>. “ba” app is an enjoyable app, that helps you to capture two photos with either front or back camera in a single preview. They are triggered after shoot button and displayed in a single image.\n" +
                "Take all your friends photos and feel the most entertaining photo app. Most exciting way to tell a story with “ba” app."));
        omsLinkTv = findViewById(R.id.oms_link);
        omsLinkTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goToOmsLink();
            }
        });
    }

    private void goToOmsLink() {
        String url = "http://www.appmaker.example/";
        // An ACTION_VIEW intent with an http URI is handed to whichever installed app handles web
        // links.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first, and then a new SettingsAct is started.
        startActivity(new Intent(AboutUs.this, SettingsAct.class));
    }

}

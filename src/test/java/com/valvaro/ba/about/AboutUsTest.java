/*
 * Builds the about screen and checks that both text paragraphs have content. It then clicks the
 * link view and checks that it starts a view intent for the expected web address. Pressing back
 * must start the settings screen.
 */
package com.valvaro.ba.about;

import android.content.Intent;
import android.widget.TextView;

import com.valvaro.ba.R;
import com.valvaro.ba.settings.SettingsAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsBothParagraphsAndOpensTheLink() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.about_para1_tv)).getText().length() > 0);
        // This ties the test to the wording of the second paragraph: if the phrase "single image"
        // is taken out of that string, this check fails.
        assertTrue(((TextView) about.findViewById(R.id.about_para2_tv)).getText().toString().contains("single image"));

        about.findViewById(R.id.oms_link).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call after back sees
        // only the intent that back started.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.appmaker.example/", web.getDataString());

        about.onBackPressed();
        assertEquals(SettingsAct.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}

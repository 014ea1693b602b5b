/*
 * Opens the settings activity before each test and works its caption switch, its two caption
 * fields and its save button, checking what SharedPref holds under the ConstClass keys and which
 * toast appears. Turning the switch off stores both fields as they stand and disables them, and
 * turning it on enables them again. Save checks for empty fields before storing anything and
 * refuses while captions are off. The last test checks that the gallery and camera buttons, the
 * about menu item and back each start the expected activity.
 */
package com.valvaro.ba.settings;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.valvaro.ba.R;
import com.valvaro.ba.about.AboutUs;
import com.valvaro.ba.camerapreview.CameraPreviewAct;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.utils.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valvaro.ba.utils.ConstClass.AFTER_TEXT;
import static com.valvaro.ba.utils.ConstClass.BEFORE_TEXT;
import static com.valvaro.ba.utils.ConstClass.ENABLE_TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActTest {

    SettingsAct settings;
    SwitchCompat enableText;
    EditText beforeEt, afterEt;

    @Before
    public void open() {
        // open() is also called partway through a test to rebuild the activity after the
        // preferences have been written.
        settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        enableText = settings.findViewById(R.id.setting_text_enable_sc);
        beforeEt = settings.findViewById(R.id.before_et);
        afterEt = settings.findViewById(R.id.after_et);
    }

    String stored(String key) {
        // The null default lets a test tell a key that was never stored apart from one stored as
        // "".
        return SharedPref.getString(settings, key, null);
    }

    // fills the fields and saves, returning the toast
    String save(String before, String after) {
        beforeEt.setText(before);
        afterEt.setText(after);
        settings.findViewById(R.id.settings_save_btn).performClick();
        // Returns the latest toast's text, so each call reads the toast raised by its own click.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void switchOffStoresAndDisablesTheFieldsAndOnEnablesThem() {
        // These are the defaults when nothing is stored: the switch is on and the fields read
        // "before" and "after".
        assertTrue(enableText.isChecked());
        assertEquals("before", beforeEt.getText().toString());
        assertEquals("after", afterEt.getText().toString());
        assertTrue(beforeEt.isEnabled() && afterEt.isEnabled());

        beforeEt.setText("");
        afterEt.setText("later");
        // Switching off stores the fields exactly as typed, the empty before field included, which
        // save would reject.
        enableText.setChecked(false);
        assertFalse(SharedPref.getBoolean(settings, ENABLE_TEXT, true));
        assertEquals("", stored(BEFORE_TEXT));
        assertEquals("later", stored(AFTER_TEXT));
        assertFalse(beforeEt.isEnabled() || afterEt.isEnabled());

        enableText.setChecked(true);
        assertTrue(SharedPref.getBoolean(settings, ENABLE_TEXT, false));
        assertTrue(beforeEt.isEnabled() && afterEt.isEnabled());
    }

    @Test
    public void captionsStoredWhileOffSurviveSwitchingOnAndOff() {
        SharedPref.putBoolean(settings, ENABLE_TEXT, false);
        SharedPref.putString(settings, BEFORE_TEXT, "then");
        SharedPref.putString(settings, AFTER_TEXT, "now");
        // Rebuilding the activity makes it read the preferences just written.
        open();
        assertFalse(enableText.isChecked() || beforeEt.isEnabled());
        enableText.setChecked(true);
        assertEquals("then", beforeEt.getText().toString());
        enableText.setChecked(false);
        assertEquals("then", stored(BEFORE_TEXT));
        assertEquals("now", stored(AFTER_TEXT));
    }

    @Test
    public void saveChecksTheFieldsThenStoresThem() {
        assertEquals("Both fields are emply", save("", ""));
        assertEquals("Before field is empty", save("", "now"));
        assertEquals("After field is empty", save("then", ""));
        // None of the three failed saves stored a key.
        assertNull(stored(BEFORE_TEXT));
        assertNull(stored(AFTER_TEXT));

        assertEquals("Text saved", save("then", "now"));
        assertEquals("then", stored(BEFORE_TEXT));
        assertEquals("now", stored(AFTER_TEXT));
    }

    @Test
    public void saveWithCaptionsOffAsksToTurnThemOn() {
        enableText.setChecked(false);
        assertEquals("Turn on enable text and enter before and after text", save("then", "now"));
        // The refused save stored nothing, so the value is still the "before" that switching off
        // stored.
        assertEquals("before", stored(BEFORE_TEXT));
    }

    @Test
    public void buttonsMenuAndBackLeadOn() {
        settings.findViewById(R.id.set_gallary_fab).performClick();
        assertEquals(GalleryAct.class.getName(), started());
        settings.findViewById(R.id.set_camera_fab).performClick();
        assertEquals(CameraPreviewAct.class.getName(), started());
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_about));
        assertEquals(AboutUs.class.getName(), started());

        settings.onBackPressed();
        // Back starts the gallery with a showtab extra; only the extra's presence is checked.
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        assertEquals(GalleryAct.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.hasExtra("showtab"));
    }

    String started() {
        // Each call consumes the next started intent, so the clicks must be checked in the order
        // they were made.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }
}

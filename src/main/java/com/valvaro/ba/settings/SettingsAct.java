/*
 * Settings screen for an on/off text option and two labels, all kept in SharedPref under the
 * ConstClass keys. onCreate fills the fields from stored values and shows the switch state before
 * it attaches the listeners, so the initial setChecked does not trigger the switch handler.
 * Turning the switch off stores the flag and the current field text and locks the fields; turning
 * it on stores only the flag. The save button writes the labels only when the stored flag is on
 * and both fields are non-empty. Two floating buttons, the back key and an About menu item open
 * other screens.
 */
package com.valvaro.ba.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.valvaro.ba.R;
import com.valvaro.ba.about.AboutUs;
import com.valvaro.ba.camerapreview.CameraPreviewAct;
import com.valvaro.ba.imagegallery.GalleryAct;
import com.valvaro.ba.utils.SharedPref;

import static com.valvaro.ba.utils.ConstClass.AFTER_TEXT;
import static com.valvaro.ba.utils.ConstClass.BEFORE_TEXT;
import static com.valvaro.ba.utils.ConstClass.ENABLE_TEXT;

public class SettingsAct extends AppCompatActivity {

    EditText beforeEt;
    EditText afterEt;
    SwitchCompat enableTextSc;
    Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.setting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Shows the settings icon in the toolbar's home position.
        getSupportActionBar().setIcon(R.drawable.settings_icon_float);

        enableTextSc = findViewById(R.id.setting_text_enable_sc);
        beforeEt = findViewById(R.id.before_et);
        afterEt = findViewById(R.id.after_et);
        saveBtn = findViewById(R.id.settings_save_btn);

        // The flag defaults to true, so a fresh install shows the fields enabled and filled with
        // the defaults. The fields are filled either way, so switching off stores them unchanged.
        setEditTextFields();
        // When the stored flag is false, neither the switch nor the fields are touched here.
        if(isTextEnabled()) {
            enableTextSc.setChecked(true);
            enableEtFields();
        }

        setListeners();
    }

    private void setListeners() {

        enableTextSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores only the flag; the labels already stored stay until the save
                // button writes new ones.
                if(isChecked) {
                    SharedPref.putBoolean(SettingsAct.this, ENABLE_TEXT, true);
                    enableEtFields();
                } else {
                    // Unchecking saves the field text without the empty-field checks the save
                    // button applies, so an empty field is stored as an empty string.
                    SharedPref.putBoolean(SettingsAct.this, ENABLE_TEXT, false);
                    SharedPref.putString(SettingsAct.this, BEFORE_TEXT, beforeEt.getText().toString());
                    SharedPref.putString(SettingsAct.this, AFTER_TEXT, afterEt.getText().toString());
                    beforeEt.setEnabled(false);
                    afterEt.setEnabled(false);
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag rather than the switch, which the switch listener keeps in
                // step; the default of true matches isTextEnabled.
                if(SharedPref.getBoolean(SettingsAct.this, ENABLE_TEXT, true)) {
                    // Example: before "x" and after "" falls to the third branch, shows "After
                    // field is empty" and stores nothing.
                    if(beforeEt.getText().toString().equals("") && afterEt.getText().toString().equals(""))
                        Toast.makeText(SettingsAct.this, "Both fields are emply", Toast.LENGTH_SHORT).show();
                    else if(beforeEt.getText().toString().equals(""))
                        Toast.makeText(SettingsAct.this, "Before field is empty", Toast.LENGTH_SHORT).show();
                    else if(afterEt.getText().toString().equals(""))
                        Toast.makeText(SettingsAct.this, "After field is empty", Toast.LENGTH_SHORT).show();
                    else {
                        // Reached only when both fields are non-empty.
                        SharedPref.putString(SettingsAct.this, BEFORE_TEXT, beforeEt.getText().toString());
                        SharedPref.putString(SettingsAct.this, AFTER_TEXT, afterEt.getText().toString());
                        Toast.makeText(SettingsAct.this, "Text saved", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsAct.this, "Turn on enable text and enter before and after text", Toast.LENGTH_SHORT).show();
                }

            }
        });

        FloatingActionButton gallaryFab = findViewById(R.id.set_gallary_fab);
        gallaryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsAct.this, GalleryAct.class));
            }
        });

        FloatingActionButton camFab = findViewById(R.id.set_camera_fab);
        camFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsAct.this, CameraPreviewAct.class));
            }
        });
    }

    private void enableEtFields() {
        beforeEt.setEnabled(true);
        afterEt.setEnabled(true);

    }

    /**
     * The defaults "before" and "after" apply when a key has never been stored, as on a fresh
     * install.
     */
    private void setEditTextFields() {
        beforeEt.setText(SharedPref.getString(this, BEFORE_TEXT, "before"));
        afterEt.setText(SharedPref.getString(this, AFTER_TEXT, "after"));
    }

    /**
     * A missing flag counts as enabled, so a fresh install starts with the switch on.
     */
    private boolean isTextEnabled() {
        return SharedPref.getBoolean(SettingsAct.this, ENABLE_TEXT, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed by default finishes this screen, and then the gallery is opened
        // again with the extra "showtab" set to "b".
        startActivity(new Intent(SettingsAct.this, GalleryAct.class).putExtra("showtab", "b"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Only the About item is handled here; any other id goes to the default handling.
        if(id == R.id.action_about) {
            startActivity(new Intent(SettingsAct.this, AboutUs.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

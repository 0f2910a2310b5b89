/*
 * Shows one switch set from the stored theme and writes every change to the default
 * SharedPreferences under ApiClient.THEME_KEY. After each write, setupWindow is run again so this
 * screen's night mode and status bar colour follow the new value at once.
 */
package com.lanvolia.romantic;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanvolia.utils.ApiClient;

/**
 * The user's settings: the dark theme that ApiClient.isDarkTheme() reads. The screens that read it
 * follow the new value when they are next made.
 */
public class SettingActivity extends AppCompatActivity {
    private ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiClient = new ApiClient(this);
        apiClient.setupWindow(getWindow());

        SwitchCompat themeSwitch = findViewById(R.id.switch_theme);
        // setChecked runs before the listener is attached, so setting the initial value writes
        // nothing.
        themeSwitch.setChecked(apiClient.isDarkTheme());
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // isDarkTheme() in the following setupWindow call already reads the new value.
                PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit()
                        .putBoolean(ApiClient.THEME_KEY, checked).apply();
                apiClient.setupWindow(getWindow());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

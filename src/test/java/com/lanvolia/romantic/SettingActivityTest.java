package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.lanvolia.utils.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer opens the settings; the dark theme switch changes what ApiClient.isDarkTheme() reads and the app's night mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void themeSwitchChangesTheSetting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_settings));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        ApiClient apiClient = new ApiClient(activity);
        SwitchCompat themeSwitch = activity.findViewById(R.id.switch_theme);
        assertFalse(themeSwitch.isChecked());

        themeSwitch.performClick();
        assertTrue(apiClient.isDarkTheme());
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        themeSwitch.performClick();
        assertFalse(apiClient.isDarkTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}

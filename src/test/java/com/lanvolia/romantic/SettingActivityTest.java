package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.appcompat.widget.SwitchCompat;

import com.lanvolia.utils.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dark theme switch changes what ApiClient.isDarkTheme() reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void themeSwitchChangesTheSetting() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ApiClient apiClient = new ApiClient(activity);
        SwitchCompat themeSwitch = activity.findViewById(R.id.switch_theme);
        assertFalse(themeSwitch.isChecked());

        themeSwitch.performClick();
        assertTrue(apiClient.isDarkTheme());
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());

        themeSwitch.performClick();
        assertFalse(apiClient.isDarkTheme());
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
    }
}

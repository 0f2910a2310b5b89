/*
 * Seeds the static login state, opens the profile entry from the main screen's drawer, then builds
 * the profile screen from the intent main started. It checks the shown name and email, taps
 * logout, and checks that the static session is cleared and the screen finishes. It then resumes
 * main and checks that the drawer's login item reads Login again.
 */
package com.lanvolia.romantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanvolia.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import core.common.items.UserSession;

/** The drawer opens the profile of the logged-in user; logging out there brings Login back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void profileShowsUserAndLogsOut() {
        // AppConfig fields are static, so both activities read this session; its id of "1" is
        // later expected to become empty.
        AppConfig.user = new UserSession("1", "Anna Test", "anna@example.com", "", "", "normal");
        AppConfig.isLogged = true;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onNavigationItemSelected(main.get().navigationView.getMenu().findItem(R.id.nav_profile));
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        // Pausing main here lets the later resume() stand for returning to it once the profile
        // screen has closed.
        main.pause();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started).setup().get();
        assertEquals("Anna Test", ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("anna@example.com", ((TextView) profile.findViewById(R.id.tv_profile_email)).getText().toString());
        profile.findViewById(R.id.button_profile_logout).performClick();
        assertFalse(AppConfig.isLogged);
        assertEquals("", AppConfig.user.getId());
        assertTrue(profile.isFinishing());

        main.resume();
        assertEquals("Login", main.get().navigationView.getMenu().findItem(R.id.nav_login).getTitle().toString());
    }
}

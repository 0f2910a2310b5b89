package com.lanvolia.romantic;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;

/** The logged-in user's name and email from the login, and logging out. */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ApiClient apiClient = new ApiClient(this);
        apiClient.setupWindow(getWindow());

        ((TextView) findViewById(R.id.tv_profile_name)).setText(AppConfig.user.getName());
        ((TextView) findViewById(R.id.tv_profile_email)).setText(AppConfig.user.getEmail());
        // While logged in, clickLogin logs out; the main screen's menu shows Login again on resume.
        findViewById(R.id.button_profile_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiClient.clickLogin();
                // Closed at once so Back never returns to the profile after logout.
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

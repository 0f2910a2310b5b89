/*
 * Sends the trimmed text with the "suggestion" action and the user's id through LatestSongsTask.
 * Empty text and a missing network are refused with a toast before any request is made. The send
 * button is disabled from the task's start until its answer, so repeated taps cannot send one
 * suggestion twice, and the field is cleared only when the server answers code "1".
 */
package com.lanvolia.romantic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;

import java.util.ArrayList;

import app.ui.listener.SongsListener;
import app.ui.model.Song;
import app.ui.task.LatestSongsTask;

/** Sends the user's suggestion to the server and shows its answer. */
public class SuggestionActivity extends AppCompatActivity {
    private ApiClient apiClient;
    private EditText messageView;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        getSupportActionBar().setTitle(R.string.suggestion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiClient = new ApiClient(this);
        apiClient.setupWindow(getWindow());

        messageView = findViewById(R.id.et_suggestion);
        sendButton = findViewById(R.id.button_suggestion_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trim() makes text of only spaces count as empty.
                send(messageView.getText().toString().trim());
            }
        });
    }

    private void send(String message) {
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.suggestion_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!apiClient.isNetworkAvailable()) {
            Toast.makeText(this, R.string.err_internet_not_conn, Toast.LENGTH_SHORT).show();
            return;
        }
        // The answer has no items, so the song list task serves to read its status and message.
        new LatestSongsTask(new SongsListener() {
            @Override
            public void onStart() {
                // Stays disabled until onEnd enables it again, whatever the result.
                sendButton.setEnabled(false);
            }

            @Override
            public void onEnd(String success, String code, String answer, ArrayList<Song> list, int total) {
                sendButton.setEnabled(true);
                // The request's success flag is checked first; code is read only when success is
                // "1".
                if (!success.equals("1")) {
                    Toast.makeText(SuggestionActivity.this, R.string.err_server, Toast.LENGTH_SHORT).show();
                } else if (code.equals("-1")) {
                    apiClient.showErrorDialog(getString(R.string.error_unauth_access), answer);
                } else {
                    // Other codes still show the server's answer in a dialog, but the text stays
                    // so the user can edit and resend it.
                    if (code.equals("1")) {
                        messageView.setText("");
                    }
                    apiClient.showMessageDialog(answer);
                }
            }
        }, apiClient.buildRequest("suggestion", 0, "", "", "", "", "", "", message, "", "", "", "", "", "",
                AppConfig.user.getId(), "", null)).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

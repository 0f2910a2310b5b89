package app.ui.browse;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import app.ui.model.Song;

/**
 * Bottom sheet that shows a song's title and its lyrics rendered as HTML, or an empty-state text
 * when the lyrics string is empty.
 */
public class LyricsBottomSheet extends BottomSheetDialogFragment {

    private Song song;
    private WebView lyricsView;
    private TextView emptyView;
    private TextView songNameView;
    private ImageView closeButton;

    /**
     * Assigned at the end of onCreateDialog, which runs before onStart, so onStart can use it
     * directly.
     */
    private BottomSheetBehavior behavior;

    private ApiClient themeHelper;

    @Override
    public void onStart() {
        super.onStart();
        // Opens the sheet fully instead of stopping at its peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.fragment_lyrics_bottom, null);
        // The Song is expected under the "item" argument key; the title and lyrics steps below
        // call methods on it.
        if (getArguments() != null) {
            song = (Song) getArguments().getSerializable("item");
        }

        // Used here only to ask whether the dark theme is active.
        themeHelper = new ApiClient(getActivity());

        lyricsView = view.findViewById(R.id.webview_lyrics);
        emptyView = view.findViewById(R.id.tv_lyrics_empty);
        closeButton = view.findViewById(R.id.iv_close);
        songNameView = view.findViewById(R.id.tv_lyrics_song_name);

        closeButton.setColorFilter(Color.WHITE);
        songNameView.setText(song.getTitle());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only an exactly empty string counts as no lyrics; whitespace-only lyrics still go to the
        // WebView.
        if (!song.getLyrics().equals("")) {
            String text;
            // Text colour follows the theme, white on dark and black on light, and !important
            // overrides any colour set inside the lyrics markup.
            if (themeHelper.isDarkTheme())
                text = "<html><head><style> body{color:#fff !important;text-align:left}</style></head><body>"
                        + song.getLyrics()
                        + "</body></html>";
            else
                text = "<html><head><style> body{color:#000 !important;text-align:left}</style></head><body>"
                        + song.getLyrics()
                        + "</body></html>";
            lyricsView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A transparent background lets the sheet's own background show behind the text.
            lyricsView.setBackgroundColor(0x00000000);
            lyricsView.loadDataWithBaseURL("blarg://ignored", text, "text/html;charset=UTF-8", "utf-8", "");
        } else {
            lyricsView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(view);

        // The inflated view only gets a parent after setContentView, so the behavior must be
        // looked up after that call.
        behavior = BottomSheetBehavior.from((View) view.getParent());

        return dialog;
    }
}

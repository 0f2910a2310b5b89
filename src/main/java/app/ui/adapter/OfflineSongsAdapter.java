/*
 * Lists songs stored on the device, lets the user search them by title, and gives each row a menu.
 * The menu can queue, share, delete, add to or remove from a playlist, search on YouTube, or set
 * the file as a ringtone, notification or alarm sound. The adapter keeps two lists: songs is what
 * the rows show and allSongs is the full set. Both start as the same list, and SongFilter swaps
 * songs for a list of matches or back to allSongs. Row taps report a song's index in allSongs, so
 * the listener gets positions in the full list even while a search is active. sourceType decides
 * which menu items appear and whether removals also update DownloadStore.
 */
package app.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvolia.romantic.PlayerService;
import com.lanvolia.romantic.R;
import com.lanvolia.utils.ApiClient;
import com.lanvolia.utils.AppConfig;
import com.lanvolia.utils.BusManager;
import com.lanvolia.utils.DownloadStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;
import app.ui.model.Song;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class OfflineSongsAdapter extends RecyclerView.Adapter<OfflineSongsAdapter.ViewHolder> {

    /**
     * Rows currently shown; SongFilter.publishResults replaces this with either a new list of
     * matches or allSongs.
     */
    private ArrayList<Song> songs;
    /**
     * Full, unfiltered list. It starts as the very same list object as songs, so a removal through
     * one is seen through the other until a search publishes a separate list of matches.
     */
    private ArrayList<Song> allSongs;
    private Context context;
    private ItemClickListener listener;
    private SongFilter filter;
    /**
     * Handles the share and playlist-dialog actions and answers whether the YouTube item should be
     * offered.
     */
    private ApiClient songActions;
    private com.lanvolia.utils.DownloadStore songDatabase;
    /**
     * Compared with "downloads" and with the playlist string resource to choose menu items and
     * whether DownloadStore is updated.
     */
    private String sourceType;

    public OfflineSongsAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String sourceType){
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.sourceType = sourceType;
        this.listener = listener;
        this.songActions = new ApiClient(context);
        this.songDatabase = new com.lanvolia.utils.DownloadStore(context);
    }

    // position of the song in the unfiltered list, 0 if it is not there
    private int indexOfSong(String audioId) {
        int index = 0;
        // Ids are compared with equals, so the first song with a matching id wins; audioId must
        // not be null.
        for (int i = 0; i < allSongs.size(); i++) {
            if (audioId.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Nothing is deleted until the positive button is pressed; the cancel button does nothing and
     * the dialog just closes.
     */
    private void confirmDelete(final int position) {
        // Both File objects are built before the dialog shows, so they refer to the song that was
        // at this position when the menu opened.
        File fileSong = new File(songs.get(position).getUrl());
        File fileDir = new File(songs.get(position).getImage());

        AlertDialog.Builder alert;
        // From Lollipop on the dialog uses the app's ThemeDialog style; older versions get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        alert = new AlertDialog.Builder(this.context,R.style.ThemeDialog);
        else
        alert = new AlertDialog.Builder(this.context);
        alert.setTitle(this.context.getString(R.string.delete));
        alert.setMessage(this.context.getString(R.string.sure_delete));
        alert.setPositiveButton(this.context.getString(R.string.delete), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                // If the song file is already gone, nothing happens: no database change, no row
                // removal and no toast.
                if (fileSong.exists()) {
                    // The DownloadStore record is removed first, while songs.get(position) still
                    // returns this song.
                    if(sourceType.equals("downloads")) {
                        songDatabase.removeDownload(songs.get(position).getId());
                    }
                    fileSong.delete();
                    fileDir.delete();
                    // Removes the row from songs, and from allSongs, which while a filter is applied still
                    // holds the song.
                    allSongs.remove(songs.remove(position));
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton(context.getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int whichButton) {

            }
        });
        alert.show();
    }

    /**
     * Builds the per-row menu and hides items that do not fit the list's source, the global
     * playback flags or the Android version. It then sends the chosen item to the matching action
     * for the song at position.
     */
    private void showPopupMenu(ImageView songMenu, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, songMenu);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_off, popupMenu.getMenu());

        // Songs from the downloads source get no set-as, playlist or queue items.
        if(sourceType.equals("downloads")){
            popupMenu.getMenu().findItem(R.id.popup_off_setas).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_off_add_song).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }

        // In a playlist's own list the add item is relabelled as remove; its click handler checks
        // the same condition to choose the action.
        if(sourceType.equals(context.getString(R.string.playlist))) {
            popupMenu.getMenu().findItem(R.id.popup_off_add_song).setTitle(context.getString(R.string.remove));
        }

        // The queue item is offered only while both global playback flags are false.
        if(AppConfig.isOnlinePlay || AppConfig.isDownloadsPlay){
            popupMenu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }

        if(!songActions.isYoutubeAvailable()) {
            popupMenu.getMenu().findItem(R.id.popup_off_youtube).setVisible(false);
        }

        // From Android 10 on, the delete item is not offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.getMenu().findItem(R.id.popup_off_delete).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.popup_off_add_song:
                        if(sourceType.equals(context.getString(R.string.playlist))){
                            // The song is removed from the playlist in DownloadStore, then from
                            // both lists. The listener's onUpdate is called only when the last row
                            // is gone.
                            songDatabase.removeFromPlaylist(songs.get(position).getId(),false);
                            allSongs.remove(songs.remove(position));
                            notifyItemRemoved(position);
                            Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                            if(songs.size() == 0) {
                                listener.onUpdate();
                            }
                        } else {
                            songActions.openPlaylistDialog(songs.get(position), false);
                        }
                        break;
                    case R.id.popup_off_add_queue:
                        // Appends the song to the shared play queue, then posts a Playlist built
                        // from two empty strings and null on the bus to announce the change.
                        AppConfig.playQueue.add(songs.get(position));
                        BusManager.getBus().post(new Playlist("","",null));
                        break;
                    case R.id.popup_off_share:
                        songActions.shareSong(songs.get(position), false);
                        break;
                    case R.id.popup_off_setas:
                        showSetAsSheet(position);
                        break;
                    case R.id.popup_off_delete:
                        confirmDelete(position);
                        break;
                    case R.id.popup_off_youtube:
                        // Asks the YouTube app to search for the song title; this item is visible
                        // only when songActions reports the app available.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", songs.get(position).getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
                // Every item, listed or not, reports the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Registers the song's audio in MediaStore and makes it the default sound for the type named
     * by setAs. "ring" selects the ringtone, "noti" the notification sound, and any other value
     * the alarm.
     */
    private void setAsMedia(final Song entry, String setAs) {
        String filePath = entry.getUrl();
        File sound = new File(filePath);
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        // On Android 10 and later the song url is read as a content Uri; earlier versions read it
        // as a file path.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            mmr.setDataSource(context, Uri.parse(entry.getUrl()));
        } else {
            mmr.setDataSource(sound.getAbsolutePath());
        }

        String fileName = sound.getName();
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String metaArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // The retriever is released once duration and artist have been read; the extracted strings
        // stay usable after that.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri newUri = null;

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.SIZE, sound.length());
        values.put(MediaStore.MediaColumns.ARTIST, metaArtist);
        values.put(MediaStore.MediaColumns.DURATION, durationStr);
        // All four IS_ flags are true, so the same entry can be offered by the ringtone,
        // notification and alarm pickers as well as in music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // Android 10 and later: a new audio row is inserted without a DATA path, and the file's
        // bytes are then copied into it through the content resolver.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            newUri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
            try (OutputStream os = context.getContentResolver().openOutputStream(newUri)) {
                // The file is read into a single array sized from its length in bytes and written
                // out in one call.
                int size = (int) sound.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(sound));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    os.write(bytes);
                    os.close();
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write failure clears newUri, so the error toast below is shown
                    // instead of a success toast.
                    newUri = null;
                }
            }
            } catch (Exception e) {
                newUri = null;
            }
        } else {
            // Before Android 10 the row points at the file through DATA. Any row already
            // registered for the same path is deleted first, so only the new row refers to it.
            values.put(MediaStore.MediaColumns.DATA, filePath);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(sound.getAbsolutePath());
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sound.getAbsolutePath()});
            newUri = context.getContentResolver().insert(uri, values);
        }

        // newUri is null if the insert or the copy failed; nothing is set then, and an error toast
        // shows.
        if(newUri == null) {
            Toast.makeText(context, context.getString(R.string.err_set_as), Toast.LENGTH_SHORT).show();
            return;
        }
        if(setAs.equals("ring")) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(context, context.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
        } else if (setAs.equals("noti")) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            Toast.makeText(context, context.getString(R.string.noti_set), Toast.LENGTH_SHORT).show();
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            Toast.makeText(context, context.getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * From Android 6 on, changing default sounds needs the write-settings permission. Without it
     * the system screen for granting it opens and nothing is set, so the user must choose again
     * after granting.
     */
    private void applySetAs(int position, String setAs) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.System.canWrite(context))) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            context.startActivity(intent);
        } else {
            final Song song = songs.get(position);
            setAsMedia(song, setAs);
        }
    }

    /**
     * Shows a bottom sheet with three choices. Each choice passes the setAs key that setAsMedia
     * recognises for the song at position.
     */
    private void showSetAsSheet(final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_audio_setas, null);
        final com.google.android.material.bottomsheet.BottomSheetDialog mBottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);
        // Clears the sheet container's default background so the inflated layout's own background
        // shows instead.
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();

        LinearLayout ringtone = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout notification = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout alarm = (LinearLayout) mBottomSheetDialog.findViewById(R.id.ll_set_alarm);

        ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetAs(position,"ring");
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetAs(position,"noti");
            }
        });

        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetAs(position,"alarm");
            }
        });
    }

    /**
     * Creates the SongFilter on first use and returns that same instance on later calls.
     */
    public Filter getFilter() {
        if(filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    private class SongFilter extends Filter{
        /**
         * Runs on a worker thread, as android.widget.Filter does. A song matches when its
         * lowercased title contains the lowercased query. Example: "Sky" becomes "sky", which
         * matches "Blue Skyline" but not "Star Light".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Convert the search text to lower case
            constraint = constraint.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();

            // check if search query exists
            if(constraint.toString().length() > 0) {
                // allocate an array to store matched searches
                ArrayList<Song> matches = new ArrayList<>();
                // get the number of total Songs
                int nSongs = allSongs.size();

                // traverse through the Song list
                for(int i=0; i<nSongs; i++) {
                    // check if any song name matches with the query
                    if(allSongs.get(i).getTitle().toLowerCase().contains(constraint))
                        matches.add(allSongs.get(i));
                }

                // add data to FilterResults output
                filterResults.count = matches.size();
                // A new list on every search, so later removals from songs while filtered reach
                // allSongs only through the explicit allSongs.remove calls.
                filterResults.values = matches;
            } else {
                // if no query exists return all songs
                synchronized (this) {
                    // allSongs itself is returned, not a copy, so after publishResults songs and
                    // allSongs are one list again.
                    filterResults.values = allSongs;
                    filterResults.count = allSongs.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Runs on the main thread; the whole list is swapped and every visible row is rebound.
            songs = (ArrayList<Song>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public OfflineSongsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_offline_songs, viewGroup, false);
        return new OfflineSongsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OfflineSongsAdapter.ViewHolder holder, final int position) {
        holder.titleView.setText(songs.get(position).getTitle());
        holder.durationView.setText(songs.get(position).getDuration());

        // The image string is parsed as a Uri for Picasso, and the placeholder is shown until the
        // image loads.
        RequestCreator req = Picasso.get().load(Uri.parse(songs.get(holder.getAdapterPosition()).getImage()));
        req.placeholder(R.drawable.placeholder_song);
        req.into(holder.artImage);

        // While the player is playing, the row whose id matches the current queue item shows
        // animated equalizer bars in place of its art. Every other row, and every row when nothing
        // plays, shows art with the bars stopped. Both branches set both views because holders are
        // reused across rows.
        if(PlayerService.isPlaying()){
            if(AppConfig.playQueue.get(AppConfig.playPosition).getId().equals(songs.get(position).getId())){
                holder.artImage.setVisibility(View.GONE);
                holder.equalizerView.setVisibility(View.VISIBLE);
                holder.equalizerView.animateBars();
            } else {
                holder.artImage.setVisibility(View.VISIBLE);
                holder.equalizerView.setVisibility(View.GONE);
                holder.equalizerView.stopBars();
            }
        } else {
            holder.artImage.setVisibility(View.VISIBLE);
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
        }

        holder.artistView.setText(songs.get(position).getArtist());

        holder.songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Records in AppConfig whether this is the downloads list, then reports the
                    // song's index in allSongs rather than its row. For example, filtered row 0
                    // holding allSongs item 5 reports 5.
                    AppConfig.isDownloadsPlay = sourceType.equals("downloads");
                    listener.onClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // getAdapterPosition is read at tap time, so the menu acts on the row's
                    // current position after earlier removals; any exception is only logged.
                    showPopupMenu(holder.moreButton, holder.getAdapterPosition());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Finds each view of a row once, when the row is inflated, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView durationView;
        EqualizerView equalizerView;
        TextView artistView;
        ImageView artImage;
        ImageView moreButton;
        RelativeLayout songLayout;

        ViewHolder(View view) {
            super(view);
            this.songLayout = (RelativeLayout) view.findViewById(R.id.ll_off_songlist);
            this.titleView = (TextView) view.findViewById(R.id.tv_off_songlist_name);
            this.durationView = (TextView) view.findViewById(R.id.tv_off_songlist_duration);
            this.equalizerView = (EqualizerView) view.findViewById(R.id.equalizer_view_off);
            this.artistView = (TextView) view.findViewById(R.id.tv_off_songlist_art);
            this.artImage = (ImageView) view.findViewById(R.id.iv_off_songlist);
            this.moreButton = (ImageView) view.findViewById(R.id.iv_off_songlist_option);

        }
    }

    /**
     * Ids are row positions, so a row's id changes when earlier rows are removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

}

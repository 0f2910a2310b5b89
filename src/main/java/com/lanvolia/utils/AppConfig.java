package com.lanvolia.utils;

import java.util.ArrayList;

import app.ui.model.Song;
import core.common.items.UserSession;

// Settings and state shared by the whole app.
public class AppConfig {

    // Address of the music server; tests and the start command point it at their own port.
    public static String serverUrl = "http://localhost:8080/api";

    // Signed-in user. Before any login it is an empty user, so its id is "".
    public static boolean isLogged = false;
    /**
     * Logout puts the same empty user back, so isLogged and user change together in
     * ApiClient.clickLogin.
     */
    public static UserSession user = new UserSession("", "", "", "", "", "");

    // App version and update settings, filled from the server's app details.
    public static boolean checkUpdate = false;
    public static String latestVersionCode = "";
    public static String updateMessage = "";
    public static String updateUrl = "";

    // Native ad settings, filled from the server's app details.
    public static boolean nativeAdsEnabled = false;
    /**
     * Default used until the server's app details arrive.
     */
    public static String adNetwork = "admob";
    public static String nativeAdId = "";
    public static int nativeAdInterval = 6;
    public static boolean isDownloadEnabled = true;

    // Play queue, the position of the song to play in it and the list it was filled from.
    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * Index into playQueue.
     */
    public static int playPosition = 0;
    public static String queueSource = "";
    // Set when the user starts playback from a list, and when that list replaced the queue.
    public static boolean queueEnabled = false;
    public static boolean queueActive = false;
    // Whether the queue plays from the server or from downloaded files.
    public static boolean isOnlinePlay = true;
    /**
     * isOnlinePlay also sets the online flag that DownloadStore.addRecent stores with a song.
     */
    public static boolean isDownloadsPlay = false;

    // Search text, with spaces written as %20.
    public static String searchQuery = "";

    // Set from a push notification: where the app opens ("0" = nothing).
    public static boolean fromPush = false;
    public static boolean fromNotification = false;
    public static String categoryId = "0", categoryName = "";
    public static String artistId = "0", artistName = "";
    public static String albumId = "0", albumName = "";

    public static boolean isAppOpen = false;
    public static boolean isSessionActive = false;
}

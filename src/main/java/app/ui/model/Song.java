/*
 * A song as the lists, the play queue and the downloads hold it: eight strings set at
 * construction, read-only except the url. It is Serializable, so it can be put into a Bundle the
 * way artists are.
 */
package app.ui.model;

import java.io.Serializable;

public class Song implements Serializable {

    private String id, title, artist, category, image, url, duration, lyrics;

    public Song(String id, String title, String artist, String category, String image, String url, String duration, String lyrics) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.category = category;
        this.image = image;
        this.url = url;
        this.duration = duration;
        this.lyrics = lyrics;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    // A downloaded song is played from, and deleted at, its local file, so the path takes the url's place.
    public void setFilePath(String filePath) {
        // After this call, getUrl returns the local path, and the server url is no longer kept in
        // the object.
        this.url = filePath;
    }

    public String getDuration() {
        return duration;
    }

    public String getLyrics() {
        return lyrics;
    }
}

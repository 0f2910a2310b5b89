/*
 * A Playlist2 entry: the NamedItem id, name and picture, with nothing more.
 */
package app.ui.model;

public class Playlist2 extends NamedItem {

    public Playlist2(String id, String name, String image) {
        super(id, name, image);
    }
}

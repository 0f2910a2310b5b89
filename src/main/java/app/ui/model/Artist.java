/*
 * An artist entry: the NamedItem id, name and picture, with nothing more.
 */
package app.ui.model;

public class Artist extends NamedItem {

    public Artist(String id, String name, String image) {
        super(id, name, image);
    }
}

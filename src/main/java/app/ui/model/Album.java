/*
 * An album entry: the NamedItem id, name and picture, with nothing more.
 */
package app.ui.model;

public class Album extends NamedItem {

    public Album(String id, String name, String image) {
        super(id, name, image);
    }
}

/*
 * A category entry: the NamedItem id, name and picture, with nothing more.
 */
package app.ui.model;

public class Category extends NamedItem {

    public Category(String id, String name, String image) {
        super(id, name, image);
    }
}

/*
 * A Category2 entry: the NamedItem id, name and picture, with nothing more.
 */
package app.ui.model;

public class Category2 extends NamedItem {

    public Category2(String id, String name, String image) {
        super(id, name, image);
    }
}

/*
 * A country entry: the NamedItem id, name and picture, with nothing more.
 */
package app.ui.model;

public class Country extends NamedItem {

    public Country(String id, String name, String image) {
        super(id, name, image);
    }
}

/*
 * An app entry: the NamedItem id, name and picture, plus a url set at construction.
 */
package app.ui.model;

public class App extends NamedItem {

    private String url;

    public App(String id, String name, String image, String url) {
        super(id, name, image);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

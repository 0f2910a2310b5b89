package app.ui.model;

import java.io.Serializable;

/**
 * What the lists' entries have in common: an id, a name and a picture.
 */
public class NamedItem implements Serializable {

    /**
     * Serializable so items can travel in Bundle and Intent extras. The fields are set once and
     * have no setters.
     */
    private String id, name, image;

    public NamedItem(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}

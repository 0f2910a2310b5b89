/*
 * Holds the signed-in user's details as strings set once in the constructor; only id, name and
 * email can be read back.
 */
package core.common.items;

import java.io.Serializable;

// The signed-in user; AppConfig.user holds an empty one until a login succeeds.
public class UserSession implements Serializable {

    private String id, name, email, mobile, authId, authType;

    /**
     * The arguments go in field order: id, name, email, mobile, authId, authType.
     */
    public UserSession(String id, String name, String email, String mobile, String authId, String authType) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.authId = authId;
        this.authType = authType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}

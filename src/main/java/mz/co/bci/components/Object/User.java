package mz.co.bci.components.Object;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in customer, built from the login answer and kept in PersistentData for the session.
 * type is the login option chosen on the login screen (1 individuals, 2 corporate).
 */
public class User implements Serializable {

    private static final long serialVersionUID = 2418907521334367752L;

    private String user;
    private String name;
    private int type;
    private String lastLogin;
    private boolean firstAppLogin;
    private boolean newMsg;
    private String defaultGroup;
    private List<String> groupLst;

    /**
     * groupLst is kept by reference and may be null.
     */
    public User(String user, String name, int type, String lastLogin, boolean firstAppLogin,
                boolean newMsg, String defaultGroup, List<String> groupLst) {
        this.user = user;
        this.name = name;
        this.type = type;
        this.lastLogin = lastLogin;
        this.firstAppLogin = firstAppLogin;
        this.newMsg = newMsg;
        this.defaultGroup = defaultGroup;
        this.groupLst = groupLst;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isNewMsg() {
        return newMsg;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }

    public List<String> getGroupLst() {
        return groupLst;
    }
}

// Stand-in for simple-fb's Permission (com.sromku.simple.fb is not served).
// The Facebook permission names the app checks against SimpleFacebook.getGrantedPermissions().
package com.sromku.simple.fb;

public enum Permission {
    USER_FRIENDS("user_friends");

    /** Whether a declined permission was a read or a publish one. */
    public enum Type {
        READ,
        PUBLISH
    }

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

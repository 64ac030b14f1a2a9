/*
 * A mutable pair of strings filled through setters after the no-argument constructor; name and
 * email stay null until set.
 */
package com.zennero.Zennero.unit;

/**
 * One email address of a device contact, with the contact's display name. A contact with two
 * addresses gives two of these.
 */
public class ContactUser {
    private String name;
    private String email;

    public ContactUser() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

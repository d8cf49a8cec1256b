package com.melletix.k9.mail;

import java.io.Serializable;

/**
 * One mail address with its optional display name. Serializable (not Parcelable), because the
 * address list screen passes arrays of it as serializable extras.
 */
public class Address implements Serializable {
    private final String address;
    private final String personal;

    public Address(String address, String personal) {
        this.address = address;
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public String getPersonal() {
        return personal;
    }

    @Override
    public String toString() {
        return personal == null || personal.isEmpty() ? address : personal + " <" + address + ">";
    }
}

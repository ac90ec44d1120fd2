/*
 * Plain data holder for one user record. Firebase fills its private fields through the public
 * no-argument constructor and the getters, and the screens only read it.
 */
package com.weldeza.uponevent;

/**
 * A user as stored under Users/<uid>. Filled by DataSnapshot.getValue(UserModel.class).
 */
public class UserModel {

    private String username;
    private String name;
    private String surname;
    private String location;
    private String state;
    // Epoch ms, 0 when unset.
    private long birthday;
    // Image URL, or "default" when none was uploaded.
    private String image;

    /**
     * Required by DataSnapshot.getValue. Keys absent from the record leave the strings null and
     * birthday 0.
     */
    public UserModel() {
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getImage() {
        return image;
    }
}

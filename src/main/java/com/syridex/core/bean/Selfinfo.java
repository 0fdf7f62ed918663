/*
 * Holds the student's profile, filled by Gson from fields of the same name, whether from the
 * server or from the stored "selfinfo" JSON. The getters just return the fields.
 */
package com.syridex.core.bean;

/**
 * The student's profile, as the server gives it and as it is stored under "selfinfo".
 */
public class Selfinfo {
    /**
     * The student's id, sent with each request as uid.
     */
    public int id;
    /**
     * True for a guest account that the app created by itself.
     */
    public boolean auto_signup;
    public String photo;
    public int stars;
    public int diamonds;

    public String getPhoto() {
        return photo;
    }

    public int getStars() {
        return stars;
    }

    public int getDiamonds() {
        return diamonds;
    }
}

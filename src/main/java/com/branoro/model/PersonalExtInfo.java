package com.branoro.model;

/**
 * What a user adds to the organisation's own data about them: the state line (sign) shown on
 * the "me" screen.
 */
public class PersonalExtInfo {
    private String sign;

    public String getSign() {
        return sign;
    }
}

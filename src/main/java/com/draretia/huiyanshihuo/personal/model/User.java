package com.draretia.huiyanshihuo.personal.model;

/**
 * The member: name, account, days of membership left and logo.
 */
public class User {

    private String staffName;
    private String username;
    /**
     * An int, so a value never set reads 0, the same as no days left.
     */
    private int daysRemaining;
    private String logo;

    public String getStaffName() {
        return staffName;
    }

    public String getUsername() {
        return username;
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public String getLogo() {
        return logo;
    }
}

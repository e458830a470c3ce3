/*
 * Read-only record of one store authorisation, with its owner and company; no code here assigns
 * its fields, so they must be filled from outside.
 */
package com.draretia.huiyanshihuo.personal.model;

/**
 * A store authorisation; authStatus is "Y" when authorised.
 */
public class AuthList {

    private String id;
    private String authName;
    private String resourceOwner;
    private String companyName;
    private String authStatus;

    public String getId() {
        return id;
    }

    public String getAuthName() {
        return authName;
    }

    public String getResourceOwner() {
        return resourceOwner;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAuthStatus() {
        return authStatus;
    }
}

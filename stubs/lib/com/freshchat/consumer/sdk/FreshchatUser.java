// Stand-in for com.freshchat.consumer.sdk.FreshchatUser of the Freshchat SDK (support chat),
// which no registry here serves: the chat user's details as the app gives them.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    private String firstName;
    private String lastName;
    private String email;
    private String phoneCountryCode;
    private String phone;
    private String externalId;
    private String restoreId;

    FreshchatUser() {
    }

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    /** The restore id given with the external id in Freshchat.identifyUser, or null. */
    public String getRestoreId() {
        return restoreId;
    }

    void identify(String externalId, String restoreId) {
        this.externalId = externalId;
        this.restoreId = restoreId;
    }

    @Override
    public String toString() {
        return "firstName=" + firstName + " lastName=" + lastName + " email=" + email
                + " phone=" + phoneCountryCode + " " + phone + " externalId=" + externalId
                + " restoreId=" + restoreId;
    }
}

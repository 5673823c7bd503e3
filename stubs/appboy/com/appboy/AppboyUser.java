// Stands in for the Appboy SDK's com.appboy.AppboyUser (profile fields and custom attributes of the current user); the SDK is not served.
package com.appboy;

import com.appboy.enums.Gender;
import com.appboy.enums.Month;

/**
 * Accepts every profile and attribute setter and answers true, as the SDK does for a value it
 * takes; nothing is kept or sent.
 */
public class AppboyUser {

    AppboyUser() {
    }

    public boolean setFirstName(String firstName) {
        return true;
    }

    public boolean setLastName(String lastName) {
        return true;
    }

    public boolean setEmail(String email) {
        return true;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        return true;
    }

    public boolean setGender(Gender gender) {
        return true;
    }

    public boolean setDateOfBirth(int year, Month month, int day) {
        return true;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return true;
    }

    public boolean setCustomUserAttribute(String key, long value) {
        return true;
    }

    public boolean addToCustomAttributeArray(String key, String value) {
        return true;
    }

    public boolean removeFromCustomAttributeArray(String key, String value) {
        return true;
    }
}

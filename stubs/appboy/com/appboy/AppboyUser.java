// Stands in for the Appboy SDK's com.appboy.AppboyUser (profile fields and custom attributes of the current user); the SDK is not served.
package com.appboy;

import com.appboy.enums.Gender;
import com.appboy.enums.Month;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts every profile and attribute setter and answers true, as the SDK does for a value it
 * takes. It keeps the custom attributes and attribute arrays it is handed (public, for tests to
 * read) and sends nothing.
 */
public class AppboyUser {

    public final Map<String, Object> customAttributes = Collections.synchronizedMap(new HashMap<>());

    public final Map<String, List<String>> customAttributeArrays = Collections.synchronizedMap(new HashMap<>());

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
        customAttributes.put(key, value);
        return true;
    }

    public boolean setCustomUserAttribute(String key, long value) {
        customAttributes.put(key, value);
        return true;
    }

    public synchronized boolean addToCustomAttributeArray(String key, String value) {
        List<String> values = customAttributeArrays.get(key);
        if (values == null) {
            values = new ArrayList<>();
            customAttributeArrays.put(key, values);
        }
        values.add(value);
        return true;
    }

    public synchronized boolean removeFromCustomAttributeArray(String key, String value) {
        List<String> values = customAttributeArrays.get(key);
        if (values != null) {
            values.remove(value);
        }
        return true;
    }
}

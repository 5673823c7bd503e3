// Stands in for the Appboy SDK's com.appboy.enums.Gender; the SDK is not served.
package com.appboy.enums;

public enum Gender {
    MALE, FEMALE
}

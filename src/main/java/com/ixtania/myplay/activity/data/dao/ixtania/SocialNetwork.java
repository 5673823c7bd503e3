/*
 * Two bare constants with no fields, one per social network.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

public enum SocialNetwork {
    FACEBOOK, GOOGLEPLUS
}

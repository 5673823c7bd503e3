/*
 * Names the kinds of download operation; CONTENT_DELIVERY is the only one.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

public enum DownloadOperationType {
    CONTENT_DELIVERY
}

package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * Kind of a subscription order. No caller names a constant yet.
 */
public enum SubscriptionType {
}

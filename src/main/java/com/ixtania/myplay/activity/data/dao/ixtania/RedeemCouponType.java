/*
 * One constant, VALIDATE_COUPON, and no fields or methods.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

public enum RedeemCouponType {
    VALIDATE_COUPON
}

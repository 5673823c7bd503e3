/*
 * Gson reads the subscription answer into a plan block and an auto-renewal block; each stays null
 * when its key is missing, so a caller must check it before reading. Plan is a static nested class
 * whose fields come only from the JSON and have getters but no setters.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's subscription: plan and auto-renewal.
 */
public class SubscriptionStatusResponse {

    @Expose
    @SerializedName("plan")
    private Plan plan;

    /**
     * Same type as the standalone auto-renewal answer, so its status 1 likewise means on and a
     * missing status reads 0.
     */
    @Expose
    @SerializedName("auto_renewal")
    private SubscriptionAutoRenewal autoRenewal;

    public Plan getPlan() {
        return plan;
    }

    public SubscriptionAutoRenewal getAutoRenewal() {
        return autoRenewal;
    }

    /** The subscribed plan; status 1 = active. */
    public static class Plan {

        /**
         * Reads 0 when the key is missing, which is not the active value 1.
         */
        @Expose
        @SerializedName("status")
        private int status;

        /**
         * The trial and expired flags are keys separate from status; nothing in this class keeps
         * the three consistent.
         */
        @Expose
        @SerializedName("is_trial")
        private boolean trial;

        @Expose
        @SerializedName("is_expired")
        private boolean expired;

        /**
         * Taken as sent; this class does not compute it from the start and end dates.
         */
        @Expose
        @SerializedName("days_left")
        private int daysLeft;

        /**
         * Both dates stay as the server's text; no parsing happens here, so comparing them depends
         * on the server's format.
         */
        @Expose
        @SerializedName("start_date")
        private String startDate;

        @Expose
        @SerializedName("end_date")
        private String endDate;

        /**
         * A number, separate from the plan name and plan type text; 0 when absent.
         */
        @Expose
        @SerializedName("plan_id")
        private int planId;

        @Expose
        @SerializedName("plan_name")
        private String planName;

        @Expose
        @SerializedName("plan_type")
        private String planType;

        @Expose
        @SerializedName("payment_source")
        private String paymentSource;

        @Expose
        @SerializedName("payment_source_detail")
        private String paymentSourceDetail;

        /** "free" while a free trial runs. */
        @Expose
        @SerializedName("free_trial_status")
        private String freeTrialStatus;

        @Expose
        @SerializedName("free_trial_detail")
        private String freeTrialDetail;

        /** 1 once the user has had a free trial, else 0. */
        @Expose
        @SerializedName("free_trial_taken")
        private int freeTrialTaken;

        public int getStatus() {
            return status;
        }

        public boolean isTrial() {
            return trial;
        }

        public boolean isExpired() {
            return expired;
        }

        public int getDaysLeft() {
            return daysLeft;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public int getPlanId() {
            return planId;
        }

        public String getPlanName() {
            return planName;
        }

        public String getPlanType() {
            return planType;
        }

        public String getPaymentSource() {
            return paymentSource;
        }

        public String getPaymentSourceDetail() {
            return paymentSourceDetail;
        }

        public String getFreeTrialStatus() {
            return freeTrialStatus;
        }

        public String getFreeTrialDetail() {
            return freeTrialDetail;
        }

        public int getFreeTrialTaken() {
            // An int flag rather than a boolean, so a test for a taken trial compares it with 1.
            return freeTrialTaken;
        }
    }
}

/*
 * Reports the device's network situation as short labels for request parameters: the active
 * connection kind, the cellular generation, and the operator name with its country and network
 * codes. Each call queries the system services afresh and keeps no state beyond the context. The
 * two cellular readings first check for a SIM and return "NO_SIM" without one, and anything
 * unrecognised is reported as "NA".
 */
package com.ixtania.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * NetworkHelper contains collection of network information
 */
final class NetworkHelper {

    /**
     * Every value these methods return is one of these labels or is built from operator data.
     */
    private final String gen2Label = "2G";
    private final String gen3Label = "3G";
    private final String gen4Label = "4G";
    private final String wifiLabel = "wifi";
    private final String mobileDataLabel = "mobile_data";
    private final String unknownLabel = "NA";
    private final String noSimLabel = "NO_SIM";

    private Context context;

    NetworkHelper(Context context) {

        this.context = context;

    }

    private boolean hasSim() {
        boolean hasSim = false;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than absent counts as a SIM, including unknown or locked states.
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            hasSim = true;
        }

        return hasSim;
    }

    final String getNetworkGeneration() {
        String generation;

        if (hasSim()) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Maps each listed radio type to its generation label, with HSPAP counted as 3G; types
            // not listed, including ones newer than LTE, give "NA".
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    generation = gen2Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    generation = gen2Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    generation = gen2Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    generation = gen2Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    generation = gen3Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    generation = gen4Label;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    generation = gen2Label;
                    break;
                default:
                    generation = unknownLabel;
            }
        }
        else {
            generation = noSimLabel;
        }
        return generation;
    }

    final String getConnectionType() {
        String connectionName;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // No active network, as in airplane mode, reports "NA".
        if (activeNetwork == null) {
            connectionName = unknownLabel;
        }
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
            connectionName = wifiLabel;
        }
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectionName = mobileDataLabel;
        }
        else {
            connectionName = unknownLabel;
        }

        return connectionName;
    }

    final String getOperatorInfo() {
        String operatorInfo;

        // Without a SIM the operator is not read at all.
        if (hasSim()) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A null operator name becomes "NA", while an empty one is kept, giving a result that
            // starts with a dash.
            String operatorName = (telephonyManager.getNetworkOperatorName() != null) ? telephonyManager.getNetworkOperatorName() : unknownLabel;
            // The operator code is split after three characters. For example, "12345" gives mcc
            // "123" and mnc "45", so the result reads "Carrier-123-45"; exactly three characters
            // leaves mnc empty, and fewer than three makes both "NA".
            String mcc = (telephonyManager.getNetworkOperator() != null && telephonyManager.getNetworkOperator().length() >= 3) ? telephonyManager.getNetworkOperator().substring(0, 3) : unknownLabel;
            String mnc = (telephonyManager.getNetworkOperator() != null && telephonyManager.getNetworkOperator().length() >= 3) ? telephonyManager.getNetworkOperator().substring(3) : unknownLabel;

            StringBuilder builder = new StringBuilder();
            builder.append(operatorName)
                    .append("-")
                    .append(mcc)
                    .append("-")
                    .append(mnc);

            operatorInfo = builder.toString();
        }
        else {
            operatorInfo = noSimLabel;
        }

        return operatorInfo;
    }

}

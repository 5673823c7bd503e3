// Stands in for the AppsFlyer SDK's com.appsflyer.AppsFlyerConversionListener (install attribution callbacks); the SDK is not served.
package com.appsflyer;

import java.util.Map;

/**
 * Receives the install conversion data and the app-open attribution, or the reason either failed.
 */
public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}

// Stands in for the Xiaomi OpenAuth SDK's com.xiaomi.account.openauth.XiaomiOAuthResults (the token of a signed-in Mi account); the SDK is not served.
package com.xiaomi.account.openauth;

/**
 * The token of a signed-in Mi account. The stand-in {@link XiaomiOAuthorize} signs nobody in, so
 * none is ever handed out.
 */
public final class XiaomiOAuthResults {

    private final String accessToken;
    private final String macKey;
    private final String macAlgorithm;

    private XiaomiOAuthResults(String accessToken, String macKey, String macAlgorithm) {
        this.accessToken = accessToken;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}

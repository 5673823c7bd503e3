/*
 * Runs each account request through RequestRunner against an ApiServer started per test and checks
 * the runner's resultId, result map, error type and message. Setup points the app config's server
 * base URL at that server and fixes the device's ANDROID_ID before any request is built; teardown
 * stops the server. Requests are built with the parameters DataManager passes. The server's public
 * fields (issued PINs, recorded calls, subscription and version switches) are read or set to steer
 * and verify answers. A success fills result under response keys; a failure leaves result null and
 * sets errorType and errorMessage, while resultId is the same either way.
 */
package com.ixtania.myplay.activity.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BaseRequest;
import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponType;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.UserProfileResponse;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.operations.requests.LoginRequest;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.handlers.AccountHandlers;
import com.vvproduction.jiosaavn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The account, login, subscription, payment, version and device requests against the server
 * stand-in, built as DataManager builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    /**
     * Created in startServer and stopped in stopServer, so every test gets a fresh one.
     */
    private ApiServer server;
    private Context context;
    private AppConfig config;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        context = RuntimeEnvironment.getApplication();
        // The base URL is written with commit before AppConfig.getInstance is called here, so the
        // config built from these preferences points at this server.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        config = AppConfig.getInstance(context);
        // Fixes the ANDROID_ID the device reports; the login test sends the same value as
        // hardware_id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginAnswersOneUserPerEmailAndTheProfileHoldsIt() {
        // the PIN mailed for the address, then the login that sends it
        run(new LoginRequest(context, params("email", "Ann@example.com"), IxtaniaLoginType.generate_pin));
        // The server keys issued PINs by the lowercased address, so the mixed-case address sent
        // above is looked up in lowercase.
        String pin = server.issuedPins.get("ann@example.com");
        // As DataManager.login adds them: hardware_id and silent_user_id.
        RequestRunner first = run(new LoginRequest(context, params("email", "Ann@example.com", "pin", pin,
                "first_name", "Ann", "hardware_id", "hw-1", "silent_user_id", ""),
                IxtaniaLoginType.myplay_login));
        // A successful login reports result id 200451 and echoes the login type under its own key.
        assertEquals(200451, first.resultId);
        assertEquals(IxtaniaLoginType.myplay_login, first.result.get("response_key_object_login_type"));
        String userId = userOf(first);
        // Logging in again with the lowercase address and only the PIN yields the same user id, so
        // the address is matched without regard to case.
        assertEquals(userId, userOf(run(new LoginRequest(context,
                params("email", "ann@example.com", "pin", pin), IxtaniaLoginType.myplay_login))));

        // The profile holds the lowercased address, the first name sent at the first login, and
        // the user id as a long.
        RequestRunner profile = run(new ProfileUpdateRequest(config.getServerUrl(), userId));
        UserProfileResponse user = (UserProfileResponse) profile.result.get("response_key_user_detail");
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("Ann", user.getFirstName());
        assertEquals(Long.parseLong(userId), user.getIdentityId());
    }

    @Test
    public void signUpFormThenPinResendTellsItsType() {
        // As DataManager.signUpOrLogin: no parameters.
        RequestRunner form = run(new LoginRequest(context, null, IxtaniaLoginType.signup_login_field));
        // The sign-up form answer lists its fields; the third one is named email.
        assertEquals("email", ((LoginResponse) form.result.get("response_key_login"))
                .getSignupFields().get(2).getName());

        RequestRunner pin = run(new LoginRequest(context, params("email", "bo@example.com"),
                IxtaniaLoginType.generate_pin));
        // A PIN request reports the generate_pin type and a server message naming the address.
        assertEquals(IxtaniaLoginType.generate_pin, pin.result.get("response_key_object_login_type"));
        assertEquals("A PIN was sent to bo@example.com", pin.result.get("message"));
    }

    @Test
    public void refusedLoginFailsWithTheServersMessage() {
        // An empty parameter map is refused with the same result id as a success, no result map,
        // and the server's message passed through as the error message.
        RequestRunner refused = run(new LoginRequest(context, params(), IxtaniaLoginType.myplay_login));
        assertEquals(200451, refused.resultId);
        assertNull(refused.result);
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR, refused.errorType);
        assertEquals("no e-mail, phone or hardware id", refused.errorMessage);
    }

    @Test
    public void silentLoginAndSilentUserAreTheDevicesUser() {
        // No silent user is stored before the first silent login.
        assertNull(SilentUserRequest.getStored(context));
        // As DataManager.silentLogin.
        String userId = userOf(run(new LoginRequest(context, params("hardware_id",
                DeviceInfo.getInstance(context).getHardwareId(), "is_mobilelogin", 0),
                IxtaniaLoginType.silent_login)));

        // SilentUserRequest returns the user the silent login created and stores it, so getStored
        // then yields the same id.
        assertEquals(userId, userOf(run(new SilentUserRequest(config.getServerUrl(), ""))));
        assertEquals(userId, SilentUserRequest.getStored(context).getUserId());
    }

    @Test
    public void socialAndPhoneLoginsKeepTheirUsers() {
        // The social login gives the same user whether the last argument is true or false.
        String social = userOf(run(new SocialLoginRequest(config.getServerUrl(), "", "facebook", true)));
        assertEquals(social, userOf(run(new SocialLoginRequest(config.getServerUrl(), "", "facebook", false))));

        // The phone login with the server's IMSI gets a user different from the social one, and
        // the same user again when the last argument is null instead of 1.
        String phone = userOf(run(new PhoneLoginRequest(config.getServerUrl(), "", true,
                AccountHandlers.IMSI, 1)));
        assertNotEquals(social, phone);
        assertEquals(phone, userOf(run(new PhoneLoginRequest(config.getServerUrl(), "", true,
                AccountHandlers.IMSI, null))));
    }

    @Test
    public void forgotPasswordIsAcknowledged() {
        // As DataManager.forgotPassword: address and key from the resources.
        RequestRunner reply = run(new ForgotPasswordRequest(
                context.getString(R.string.ixtania_forgot_password_server_url),
                context.getString(R.string.ixtania_forgot_password_key), "cy@example.com"));
        assertEquals("A reset link was sent to cy@example.com", reply.result.get("message"));
        // server.calls records each request as method and path, which shows the resource URL
        // reached this endpoint.
        assertTrue(server.calls.contains("POST /api/account/forgot_password"));
    }

    @Test
    public void subscriptionIsUnpaidUntilTheServerHasItPaid() {
        // Until the server is switched to paid, the plan's status is 0.
        assertEquals(0, plan(run(statusRequest())).getStatus());

        // With subscriptionActive set, the same request reports status 1 under result id 200073
        // and a plan that has not expired.
        server.subscriptionActive = true;
        RequestRunner paid = run(statusRequest());
        assertEquals(200073, paid.resultId);
        assertEquals(1, plan(paid).getStatus());
        assertFalse(plan(paid).isExpired());
    }

    @Test
    public void paymentCouponAndOperatorBillingGrantNothing() {
        String pay = config.getPaymentServerUrl();
        // Payment and subscribe both come back with status 0.
        assertEquals(0, ((BaseIxtaniaResponse) run(new PaymentRequest(context, pay, "o1", "d@example.com"))
                .result.get("response_key_payment")).getStatus());
        assertEquals(0, plan(run(new SubscribeRequest(context, pay, "o1", "d@example.com", "u1", null,
                config.getAuthKey(), "", "1", "99", false, "", "", "", ""))).getStatus());

        // As DataManager.subscribeViaTelco: the operator's msisdn and imsi go to the subscribe.
        RequestRunner telco = run(new TelcoApiRequest(context,
                context.getString(R.string.ixtania_pay_url_telco_api)));
        // The operator API returns the server's MSISDN, and the msisdn and imsi it returned are
        // passed on unchanged. The subscribe answer is read as a subscription plan under the same
        // result id as the status check, still with status 0.
        assertEquals(AccountHandlers.MSISDN, telco.result.get("response_key_msisdn"));
        RequestRunner subscribed = run(new TelcoSubscribeRequest(context, pay, "u1",
                config.getAuthKey(), "1234", "0", (String) telco.result.get("response_key_msisdn"),
                (String) telco.result.get("response_key_imsi")));
        assertEquals(200073, subscribed.resultId);
        assertEquals(0, plan(subscribed).getStatus());

        // Validating the coupon gets status 0 and the server's invalid coupon message.
        BaseIxtaniaResponse coupon = (BaseIxtaniaResponse) run(new RedeemCouponRequest(context,
                config.getCouponUrl(), "u1", RedeemCouponType.VALIDATE_COUPON, "FREE", "", ""))
                .result.get("response_key_coupon");
        assertEquals(0, coupon.getStatus());
        assertEquals("invalid coupon", coupon.getMessage());
    }

    @Test
    public void versionCheckOffersAnUpdateOnlyWhenANewerVersionExists() {
        // As DataManager.checkAppUpdate.
        RequestRunner current = run(new AppUpdateRequest(config.getVersionCheckUrl(),
                context.getPackageName(), "1.0"));
        // With no newer version on the server, the request still succeeds under its result id but
        // with an empty result map.
        assertEquals(200076, current.resultId);
        assertTrue(current.result.isEmpty());

        // Raising the server's latest version above the 1.0 that is sent yields an optional update
        // with a web URL.
        server.latestVersion = "1.1";
        NewVersionCheckResponse update = (NewVersionCheckResponse) run(new AppUpdateRequest(
                config.getVersionCheckUrl(), context.getPackageName(), "1.0"))
                .result.get("response_key_version_check");
        assertFalse(update.isMandatory());
        assertTrue(update.getUrl().startsWith("http"));
    }

    @Test
    public void deviceIdentityKeepsTheServersIdForThisDevice() {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // The first request stores the server's device id in AppPreferences.
        RequestRunner first = run(new DeviceIdentity(preferences.getDeviceIdentityUrl()));
        assertEquals(200088, first.resultId);
        String deviceId = preferences.getDeviceId();

        // Clearing the stored id and asking again returns the same id, so the server keeps one id
        // per device instead of issuing a new one.
        preferences.setDeviceId(null);
        run(new DeviceIdentity(preferences.getDeviceIdentityUrl()));
        assertEquals(deviceId, preferences.getDeviceId());
    }

    @Test
    public void unreadableAnswersEndAsFailures() {
        // No operator API at this address: the 404 answer has no msisdn.
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR,
                run(new TelcoApiRequest(context, "telco/none")).errorType);
        // No user id: the answer has no profile.
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR,
                run(new ProfileUpdateRequest(config.getServerUrl(), "")).errorType);
        // An image is no JSON.
        assertEquals(ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR,
                run(new PaymentRequest(context, server.getBaseUrl() + "media/image/album/1.png?",
                        "o1", "")).errorType);
    }

    /**
     * Built from the user id stored in AppPreferences and the configured auth key.
     */
    private SubscriptionStatusRequest statusRequest() {
        // As DataManager.getSubscriptionStatus.
        return new SubscriptionStatusRequest(config.getServerUrl(), config.getAuthKey(),
                AppPreferences.getInstance(context).getUserId(), true, null, null);
    }

    /**
     * RequestRunner.run returns with the request finished, so callers read results right after the
     * call.
     */
    private RequestRunner run(BaseRequest request) {
        return RequestRunner.run(context, request);
    }

    /**
     * Turns alternating names and values into a map. Names must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value. With no arguments
     * the map is empty, as the refused login needs.
     */
    private static Map<String, Object> params(Object... namesAndValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Reads the user id from the login response; after a failed request result is null and this
     * throws NullPointerException.
     */
    private static String userOf(RequestRunner runner) {
        return ((LoginResponse) runner.result.get("response_key_login")).getUserId();
    }

    /**
     * Reads the plan from the subscription check response, which both the status and the subscribe
     * requests fill.
     */
    private static SubscriptionStatusResponse.Plan plan(RequestRunner runner) {
        return ((SubscriptionStatusResponse) runner.result.get("response_key_subscription_check")).getPlan();
    }
}

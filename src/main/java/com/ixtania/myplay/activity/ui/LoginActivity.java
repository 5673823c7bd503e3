package com.ixtania.myplay.activity.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SocialNetwork;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.dialog.EmailVerificationDialog;
import com.ixtania.myplay.activity.ui.fragments.LoginFragment;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Log-in screen. Started for result with request code 1002 and the extras "login_source",
 * "argument_*_activity", "flurry_source", "activity_extra_openned_from_push" and
 * "is_from_mi_login" (starts the Mi login at once). The extras are LoginFragment's arguments. A
 * successful login stores the user in AppPreferences, tells the open screens ("notify_adapter"
 * with is_login) and finishes with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginListener,
        ResponseListener, XiaomiLoginHelper.LoginCallback {

    private static final String TAG_LOGIN_FRAGMENT = "LoginFragment";
    private static final int REQUEST_GOOGLE_SIGN_IN = 9001;

    private DataManager dataManager;
    private AppPreferences preferences;
    private LoginFragment loginFragment;
    private View skipButton;
    private View emailForm;
    private LinearLayout fieldsLayout;
    private CallbackManager callbackManager;

    private IxtaniaLoginType selectedLoginType = IxtaniaLoginType.myplay_login;
    private List<IxtaniaSignupField> signupFields;
    private Map<String, Object> signupParams;
    private boolean miLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        dataManager = DataManager.getInstance(getApplicationContext());
        preferences = dataManager.getAppPreferences();

        skipButton = findViewById(R.id.login_button_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emailForm = findViewById(R.id.login_email_form);
        fieldsLayout = (LinearLayout) findViewById(R.id.login_signup_fields);
        findViewById(R.id.login_button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignupFields();
            }
        });
        findViewById(R.id.login_text_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getFieldValue("email");
                if (TextUtils.isEmpty(email)) {
                    AppUtils.makeToast(LoginActivity.this, getString(R.string.login_error_email_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    dataManager.forgotPassword(email, LoginActivity.this);
                }
            }
        });

        if (savedInstanceState == null) {
            loginFragment = new LoginFragment();
            loginFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_fragment_container, loginFragment, TAG_LOGIN_FRAGMENT)
                    .commit();
        } else {
            loginFragment = (LoginFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_LOGIN_FRAGMENT);
        }
        loginFragment.setListener(this);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        dataManager.socialLogin(LoginActivity.this, "facebook", true);
                    }

                    @Override
                    public void onCancel() {
                        showNotSignedIn();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Logger.logException(error);
                        showNotSignedIn();
                    }
                });

        if (savedInstanceState == null && getIntent().getBooleanExtra("is_from_mi_login", false)) {
            onMiLoginRequested();
        }
    }

    /**
     * Called by LoginFragment once its cover (pager or static image) is shown: the skip button
     * sits on the cover, so it shows with it.
     */
    public void setCoverVisible(boolean visible) {
        skipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSocialLoginSelected(SocialNetwork socialNetwork) {
        if (socialNetwork == SocialNetwork.FACEBOOK) {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "email"));
        } else if (socialNetwork == SocialNetwork.GOOGLEPLUS) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            try {
                startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(),
                        REQUEST_GOOGLE_SIGN_IN);
            } catch (ActivityNotFoundException e) {
                showNotSignedIn();
            }
        }
    }

    /**
     * E-mail: the server's sign-up form (then a PIN sent to the e-mail). Mobile: the SIM's IMSI
     * and operator are sent.
     */
    @Override
    public void onLoginTypeSelected(IxtaniaLoginType ixtaniaLoginType) {
        selectedLoginType = ixtaniaLoginType;
        if (ixtaniaLoginType == IxtaniaLoginType.mobile_login) {
            String imsi = null;
            Integer operator = null;
            try {
                TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                imsi = telephony.getSubscriberId();
                String simOperator = telephony.getSimOperator();
                if (!TextUtils.isEmpty(simOperator)) {
                    operator = Integer.valueOf(simOperator);
                }
            } catch (SecurityException e) {
                Logger.logException(e);
            }
            dataManager.phoneLogin(this, true, imsi, operator);
        } else {
            dataManager.signUpOrLogin(this);
        }
    }

    @Override
    public void onMiLoginRequested() {
        new XiaomiLoginHelper(this, this).startLogin();
    }

    /** Shows the sign-up form in place of the login choices, one entry per field. */
    @Override
    public void onSignupFieldsReady(List<IxtaniaSignupField> signupFields) {
        this.signupFields = signupFields;
        fieldsLayout.removeAllViews();
        for (IxtaniaSignupField field : signupFields) {
            EditText input = new EditText(this);
            input.setTag(field.getName());
            input.setHint(field.getName().replace('_', ' '));
            input.setText(field.getValue());
            fieldsLayout.addView(input, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        loginFragment.hideContent();
        setCoverVisible(false);
        emailForm.setVisibility(View.VISIBLE);
    }

    /** The filled-in form: asks the server to send the PIN to its e-mail. */
    @Override
    public void onSignupFieldsUpdated(List<IxtaniaSignupField> signupFields) {
        signupParams = new HashMap<String, Object>();
        for (IxtaniaSignupField field : signupFields) {
            signupParams.put(field.getName(), field.getValue());
        }
        dataManager.login(this, signupParams, IxtaniaLoginType.generate_pin);
    }

    /** Back from the sign-up form to the login choices. */
    @Override
    public void onLoginPageReset() {
        emailForm.setVisibility(View.GONE);
        loginFragment.showContent();
        setCoverVisible(true);
    }

    private void submitSignupFields() {
        for (IxtaniaSignupField field : signupFields) {
            field.setValue(getFieldValue(field.getName()));
        }
        if (TextUtils.isEmpty(getFieldValue("email"))) {
            AppUtils.makeToast(this, getString(R.string.login_error_email_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        onSignupFieldsUpdated(signupFields);
    }

    /** The trimmed text of the form's entry for this field; "" when there is none. */
    private String getFieldValue(String name) {
        View input = fieldsLayout.findViewWithTag(name);
        return input instanceof EditText ? ((EditText) input).getText().toString().trim() : "";
    }

    private void showEmailVerification() {
        EmailVerificationDialog dialog = new EmailVerificationDialog(this);
        dialog.setSignupData(signupFields, selectedLoginType, signupParams);
        dialog.setResultListener(new EmailVerificationDialog.VerificationResultListener() {
            @Override
            public void onResult(int requestCode, Map<String, Object> responseMap) {
                onUserLoggedIn((LoginResponse) responseMap.get("response_key_login"));
            }
        });
        dialog.show();
    }

    /** Keeps the user the server answered and closes the screen with RESULT_OK. */
    private void onUserLoggedIn(LoginResponse user) {
        preferences.setUserId(user.getUserId());
        preferences.setUserFirstName(user.getFirstName());
        preferences.setUserLastName(user.getLastName());
        preferences.setUserEmail(user.getEmail());
        preferences.setUserLoggedIn(true);
        if (miLogin) {
            preferences.setMiLoggedIn(true);
        }
        // The open screens reload for the user (HomeActivity and the pages' "notify_adapter"
        // receivers: is_login).
        Intent loggedIn = new Intent("notify_adapter");
        loggedIn.putExtra("is_login", true);
        loggedIn.setPackage(getPackageName());
        sendBroadcast(loggedIn);
        setResult(RESULT_OK);
        finish();
    }

    private void showNotSignedIn() {
        AppUtils.makeToast(this, getString(R.string.login_message_not_signed_in),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess(Map<String, Object> userDataMap) {
        miLogin = true;
        dataManager.login(this, userDataMap, IxtaniaLoginType.gigya_login);
    }

    @Override
    public void onLoginFailed() {
        loginFragment.enableMiButton();
        showNotSignedIn();
    }

    @Override
    public void onStart(int methodCode) {
    }

    @Override
    public void onSuccess(int methodCode, Map<String, Object> responseMap) {
        switch (methodCode) {
            // login, sign-up form or PIN
            case 200451:
                IxtaniaLoginType loginType = (IxtaniaLoginType) responseMap.get(
                        "response_key_object_login_type");
                LoginResponse reply = (LoginResponse) responseMap.get("response_key_login");
                if (loginType == IxtaniaLoginType.signup_login_field) {
                    onSignupFieldsReady(reply.getSignupFields());
                } else if (loginType == IxtaniaLoginType.generate_pin) {
                    showMessage((String) responseMap.get("message"));
                    showEmailVerification();
                } else {
                    onUserLoggedIn(reply);
                }
                break;
            // social login, phone login
            case 200089:
            case 200090:
                onUserLoggedIn((LoginResponse) responseMap.get("response_key_login"));
                break;
            // forgot password
            case 200092:
                showMessage((String) responseMap.get("message"));
                break;
        }
    }

    @Override
    public void onFailure(int methodCode, ApiClient.ErrorType errorType, String errorMessage) {
        if (miLogin) {
            miLogin = false;
            loginFragment.enableMiButton();
        }
        showMessage(TextUtils.isEmpty(errorMessage)
                ? getString(R.string.login_error_failed) : errorMessage);
    }

    private void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            AppUtils.makeToast(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            if (GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful()) {
                dataManager.socialLogin(this, "google", true);
            } else {
                showNotSignedIn();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (emailForm.getVisibility() == View.VISIBLE) {
            onLoginPageReset();
        } else {
            super.onBackPressed();
        }
    }
}

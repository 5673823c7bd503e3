package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.data.dao.ixtania.SocialNetwork;
import com.ixtania.myplay.activity.ui.fragments.LoginFragment;

import java.util.List;

/**
 * Log-in screen. Started for result with request code 1002 and the extras "login_source",
 * "argument_*_activity", "flurry_source", "activity_extra_openned_from_push" and
 * "is_from_mi_login"; a successful login finishes with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginListener {

    private boolean coverVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by LoginFragment once its cover (pager or static image) is shown.
     */
    public void setCoverVisible(boolean visible) {
        coverVisible = visible;
    }

    @Override
    public void onSocialLoginSelected(SocialNetwork socialNetwork) {
    }

    @Override
    public void onLoginTypeSelected(IxtaniaLoginType ixtaniaLoginType) {
    }

    @Override
    public void onMiLoginRequested() {
    }

    @Override
    public void onSignupFieldsReady(List<IxtaniaSignupField> signupFields) {
    }

    @Override
    public void onSignupFieldsUpdated(List<IxtaniaSignupField> signupFields) {
    }

    @Override
    public void onLoginPageReset() {
    }
}

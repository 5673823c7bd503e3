/*
 * Screen where the user types a promo code and checks it with the server. applyCode trims the
 * input, stops on an empty code or an offline device, then disables the Apply button and passes
 * the code to DataManager with this activity as the ResponseListener. The button stays disabled
 * until onSuccess or onFailure turns it back on, and each answer ends up in the message line.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * Checks a promo code with the coupon server (DataManager.validateCoupon) and shows its answer.
 * The extra "coupon_code" fills the code in.
 */
public class PromoCodeActivity extends SecondaryActivity implements ResponseListener {

    private EditText codeInput;
    private Button applyButton;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        setUpActionBar();
        setActionBarTitle(getString(R.string.promo_code_title));
        codeInput = (EditText) findViewById(R.id.promo_code_input);
        applyButton = (Button) findViewById(R.id.promo_code_apply);
        messageView = (TextView) findViewById(R.id.promo_code_message);
        // A missing or empty extra leaves the input blank.
        String code = getIntent().getStringExtra("coupon_code");
        if (!TextUtils.isEmpty(code)) {
            codeInput.setText(code);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCode();
            }
        });
    }

    private void applyCode() {
        // Trimming makes a blank code count as empty and keeps surrounding spaces out of the
        // request.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            messageView.setText(R.string.promo_code_empty);
        } else if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(this);
        } else {
            // Stays disabled until one of the callbacks below enables it again.
            applyButton.setEnabled(false);
            messageView.setText(R.string.promo_code_checking);
            DataManager.getInstance(getApplicationContext()).validateCoupon(this, code);
        }
    }

    /**
     * Nothing to do here: the checking message was already shown when the request was made.
     */
    @Override
    public void onStart(int requestId) {
    }

    /** Status 1 is a valid code; the server's message is shown when it gives one. */
    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        // Enabled first so the user can try another code whatever the answer.
        applyButton.setEnabled(true);
        // When the result has no entry under this key, response is null and the invalid-code
        // message is shown.
        BaseIxtaniaResponse response = (BaseIxtaniaResponse) responseObjects.get("response_key_coupon");
        boolean valid = response != null && response.getStatus() == 1;
        // The server's own message takes precedence for every status; the generic valid or invalid
        // text is only the fallback.
        if (response != null && !TextUtils.isEmpty(response.getMessage())) {
            messageView.setText(response.getMessage());
        } else {
            messageView.setText(valid ? R.string.promo_code_valid : R.string.promo_code_invalid);
        }
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        // Every failure shows the same message; the error type and text are not shown.
        applyButton.setEnabled(true);
        messageView.setText(R.string.promo_code_error);
    }
}

/*
 * Decides whether app start may pass the terms-of-use gate, then forwards to
 * OnApplicationStartsActivity. onCreate first scans the launch extras and quits on certain push
 * launches. It forwards at once if AppPreferences records acceptance; otherwise it shows a screen
 * where a checkbox enables the accept button and a link opens the terms page in
 * WebviewNativeActivity. Accepting stores the flag and runs the same forwarding in
 * proceedAfterTerms. For deep-link launches this activity stays alive to get a result back, which
 * onActivityResult handles.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageCheckBox;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.AmplitudeTracker;
import com.vvproduction.jiosaavn.R;

public class ActivityTermsOfUse extends AppCompatActivity {

    /**
     * Set in onCreate before any use; the accept listener writes the acceptance flag through it.
     */
    private AppPreferences settings;

    private void proceedAfterTerms() {
        Intent intent = new Intent(this, OnApplicationStartsActivity.class);
        intent.putExtra("isFromTerms", true);
        // The original launch extras, including any deep-link data, are copied onto the forward
        // intent so the next activity sees them.
        Bundle bundle = getIntent().getExtras();
        boolean isDeeplink = false;
        if (bundle != null) {
            intent.putExtras(bundle);
            if (bundle.containsKey("is_deeplink")) {
                isDeeplink = bundle.getBoolean("is_deeplink");
            }
        }
        // A deep-link launch waits for request 1001 so onActivityResult can continue the link; a
        // normal launch finishes so back never returns to the terms screen.
        if (isDeeplink) {
            super.startActivityForResult(intent, 1001);
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Receiving back the result from the start activity launched for a deep link.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 ending with RESULT_OK goes on to the browser-intent handling; a cancel
        // or any other result just closes this activity.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            new BrowserIntentReceiverActivity().proceed(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppPreferences.getInstance(this);
        // The launcher is the app's first activity: product analytics start here.
        AmplitudeTracker.initialize(this);
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            try {
                // A launch whose extras hold a value equal to "Appboy" and no "is_deeplink" key
                // ends here without showing anything; other keys are only logged.
                for (String key : bundle.keySet()) {
                    if(bundle.get(key).equals("Appboy") && !bundle.containsKey("is_deeplink"))
                    {
                        finish();
                        return;
                    }
                    Logger.logMessage("AppboyPushReceiver ::: " + key + " :: " + bundle.get(key));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (settings.isTermsAccepted()) {
            proceedAfterTerms();
        } else {
            setContentView(R.layout.activity_terms_of_use);
            // Built once and captured by the clickable span below, so each tap on the link reopens
            // the same terms page.
            final Intent intent = new Intent(this, WebviewNativeActivity.class);
            intent.putExtra("isTNC", true);
            intent.putExtra("url", AppConfig.getInstance(this).getServerBaseUrl() + getString(R.string.ixtania_server_url_term_of_use));
            intent.putExtra("title_menu", "Terms of Use & Privacy Policy");
            final Button acceptButton = (Button) findViewById(R.id.btnAccept);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settings.setTermsAccepted(true);
                    proceedAfterTerms();
                }
            });
            // The button starts disabled and the checkbox listener keeps it in step with the
            // checked state, so acceptance needs the box ticked first.
            acceptButton.setEnabled(false);
            LanguageCheckBox checkBox = (LanguageCheckBox) findViewById(R.id.check_terms);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    acceptButton.setEnabled(isChecked);
                }
            });
            LanguageTextView text_check = (LanguageTextView) findViewById(R.id.text_check_terms);
            SpannableString spanString = new SpannableString(getString(R.string.terms_check_box));
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View textView) {
                    startActivity(intent);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };
            // The link covers characters 15 to 34 of the checkbox string, so that string must be
            // at least 35 characters long or setSpan throws.
            spanString.setSpan(clickableSpan, 15, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            text_check.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops a tapped link from staying coloured.
            text_check.setHighlightColor(Color.TRANSPARENT);
            text_check.setText(spanString);
        }
    }
}

/*
 * Handles taps on the e-consent list: the row maps to an entry of the activity's econsentForms,
 * whose id goes into an "econsent" parent-logon URL. That URL is opened in WebViewActivity under
 * the "url" extra. If the URL cannot be encoded, the stack trace is printed and nothing opens.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.UnsupportedEncodingException;

import com.telvivan.wizlearnapp.util.UrlBuilder;

class EConsentItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Used both as the Intent context and as the source of econsentForms.
     */
    final EConsentActivity activity;

    EConsentItemClickListener(EConsentActivity econsentActivity) {
        activity = econsentActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // the list view's header occupies position 0
            int pos = position - 1;
            // Example: the first form row is position 1 and reads econsentForms index 0.
            String econsentUrl = UrlBuilder.buildParentLogonUrlWithId(this.activity,
                    "econsent", this.activity.econsentForms.get(pos).getId());
            Intent intent = new Intent(this.activity, WebViewActivity.class);
            intent.putExtra("url", econsentUrl);
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the sign_url link in the common web screen by copying it into the key_weburl_code extra.
 */
package com.ralrolin.gzsh.ui.activity;

import android.os.Bundle;

/**
 * The common web screen opened on the sign_url extra (links that need the login first).
 */
public class SyncWebActivity extends CommonWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is set before super.onCreate, so the parent's onCreate already finds it in the
        // intent.
        getIntent().putExtra("key_weburl_code", getIntent().getStringExtra("sign_url"));
        super.onCreate(savedInstanceState);
    }
}

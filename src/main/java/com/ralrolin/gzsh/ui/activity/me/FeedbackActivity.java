/*
 * Collects a free-text feedback message and submits it for the signed-in user. A text watcher
 * keeps a remaining-characters counter and the send button's enabled state in step with the input.
 * Clicking send posts the user's token, phone, device model and text, and a success code clears
 * the input. Named events are reported through onUmEvent on opening and on each submit.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolin.biz.api.HouseNoticeApi;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;

public class FeedbackActivity extends BaseFragmentActivity {
    /**
     * Used only for the counter text: remaining equals 200 minus the current length, so 35
     * characters show 165.
     */
    private final int ADVICE_LENGTH = 200;
    private EditText editInput;
    private TextView sendButton;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        onUmEvent("GZ_APP_MY_ADVICE");
    }

    private void initViews() {

        editInput = findView(R.id.edt_input);
        sendButton = findView(R.id.btn_send);
        countText = findView(R.id.txt_count);
        countText.setText(getString(R.string.txt_advice_hint1, ADVICE_LENGTH));

        // Starts disabled because the field starts empty; afterTextChanged enables it once any
        // character is present.
        sendButton.setEnabled(false);
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = s.toString().length();
                countText.setText(getString(R.string.txt_advice_hint1, ADVICE_LENGTH - count));
                if (count > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editInput.getText().toString();
                // The click handler checks emptiness again rather than relying only on the button
                // state.
                if (TextUtils.isEmpty(message)) {
                    showMessage(R.string.txt_advice_empty);
                } else {
                    submitFeedback();
                    onUmEvent("GZ_APP_MY_ADVICE_SUBMIT");
                }
            }
        });
    }


    private void submitFeedback() {
        // Token and phone come from the session's current user, and Build.MODEL adds the device
        // model.
        executeCmd(HouseNoticeApi.feedback(SessionManager.getInstance().getCurrentUser().getToken(),
                        SessionManager.getInstance().getCurrentUser().getPhone(),
                        Build.MODEL,
                        editInput.getText().toString()),
                new BaseResultCallback<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        // A null response shows nothing. Code 12001 shows the success message; any
                        // other code shows the server's message and keeps the text.
                        if (response != null) {
                            if (response.getCode() == 12001) {
                                showMessage(R.string.txt_advice_success);
                                // Clearing the field triggers afterTextChanged, which resets the
                                // counter to 200 and disables send.
                                editInput.setText("");
                            } else {
                                showMessage(response.getMsg());
                            }
                        }
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}

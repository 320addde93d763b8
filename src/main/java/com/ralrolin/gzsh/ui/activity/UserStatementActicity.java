/*
 * Displays a statement text read from the app's assets. onCreate calls initViews, which finds the
 * text view and starts loading. A pool thread reads the asset while a blocking loading dialog is
 * shown. That thread then posts a success or error Message to messageHandler, which closes the
 * dialog and either fills the text view or shows an error message.
 */
package com.ralrolin.gzsh.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;

import java.io.IOException;
import java.io.InputStream;

public class UserStatementActicity extends BaseFragmentActivity {
    /**
     * Message codes for the two load outcomes; as final ints with constant initializers they can
     * serve as case labels in handleMessage, and must stay distinct.
     */
    private final int loadSuccessWhat = 1010;
    private final int loadErrorWhat = 1000;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_statement;
    }

    private void initViews() {
        contentText = findView(R.id.txt_content);
        loadStatementText();
    }

    private void loadStatementText() {
        // This lock is released in messageHandler, which both the success and the IOException
        // paths reach by sending a message.
        getCommonDialogManager().lockLoadData_Block(getString(R.string.data_loading));

        // Read the statement from assets off the UI thread; the result is posted to messageHandler
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    InputStream inputStream = getBaseContext().getAssets().open("user_statement.txt");
                    String rs = FileUtils.convertStreamToString(inputStream);
                    msg.what = loadSuccessWhat;
                    msg.obj = rs;

                    messageHandler.sendMessage(msg);
                } catch (IOException exception) {
                    exception.printStackTrace();

                    msg.what = loadErrorWhat;
                    // The handler does not read obj for the error case and shows a fixed message
                    // instead.
                    msg.obj = exception.getMessage();

                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update contentText.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unlocks before the switch so the loading dialog closes on either outcome.
            getCommonDialogManager().unLockLoadData_Block();
            switch (msg.what) {
                case loadErrorWhat:
                    showMessage("读取文件出错!");
                    break;
                case loadSuccessWhat:
                    contentText.setText((String) msg.obj);
                    break;
            }
        }
    };
}

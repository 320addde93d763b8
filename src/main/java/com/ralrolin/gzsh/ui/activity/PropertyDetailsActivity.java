/*
 * Shows one property notice passed in the intent extra "PARAM_MODEL": title, content, date,
 * community name, a status marker with a matching background, and an optional picture list. The
 * toolbar delete action asks for confirmation. It then flags the notice as locally deleted and
 * removes it from the database under the current user's phone. It posts
 * "event_bus_tag_property_fresh" so PropertyActivity reloads its list, then closes this screen.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.adapter.PicGridAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.commonView.MyListView;

import de.greenrobot.event.EventBus;

/**
 * Open:物业通知详情
 */
public class PropertyDetailsActivity extends BaseFragmentActivity {

    private TextView titleView;
    private ImageView statusView;
    private TextView contentView;
    private TextView dateView;
    private TextView communityView;
    private MyListView picList;
    private ScrollView scrollView;
    private LinearLayout bgLayout;
    private NoticeModel notice;
    /**
     * Main-thread handler used only for the delayed picture redraw.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before showNotice, which writes into these views.
        findViews();
        showNotice();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_property_details;
    }

    private void showNotice() {
        // Without the extra, notice is null and every view keeps its layout defaults.
        notice = (NoticeModel) getIntent().getSerializableExtra("PARAM_MODEL");
        if (notice != null) {
            titleView.setText(notice.getTitle());
            contentView.setText(notice.getContent());
            // Keeps only the first 10 characters, the length of "yyyy-MM-dd"; a shorter value shows
            // the placeholder instead.
            if (!TextUtils.isEmpty(notice.getCreated_at()) && notice.getCreated_at().length() >= "yyyy-MM-dd".length()) {
                dateView.setText(notice.getCreated_at().subSequence(0, "yyyy-MM-dd".length()));
            } else {
                dateView.setText("yyyy-MM-dd");
            }
            // The shown text is the community name followed by "物业".
            communityView.setText(notice.getCommunity_name() + "物业");
            // Status 5 shows the status view on the property background colour; any other status
            // hides it on white.
            if (notice.getStatus() == 5) {
                statusView.setVisibility(View.VISIBLE);
                bgLayout.setBackgroundResource(R.color.color_property_bg);
            } else {
                statusView.setVisibility(View.GONE);
                bgLayout.setBackgroundResource(R.color.white);
            }

            if (notice.getPics().size() > 0) {
                final PicGridAdapter adapter = new PicGridAdapter(activity, notice.getPics());
                picList.setAdapter(adapter);
                picList.setVisibility(View.VISIBLE);
                // Redraws the pictures once more 1000 ms after the adapter is set, through the
                // main-thread handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
            } else {
                picList.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds every view showNotice writes to and attaches the toolbar menu listener.
     */
    private void findViews() {
        titleView = findView(R.id.txt_title);
        statusView = findView(R.id.txt_status);
        contentView = findView(R.id.txt_content);
        dateView = findView(R.id.txt_date);
        communityView = findView(R.id.txt_property);
        picList = findView(R.id.list_view);
        scrollView = findView(R.id.layout_content);
        bgLayout = findView(R.id.bgLayout);

        toolbar.setOnMenuItemClickListener(menuClickListener);
    }


    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PropertyDetailsActivity.this);
                    dialog.setMessage(R.string.txt_notice_right_delete_title);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The flag is set on the model before it is passed to delNotice.
                            notice.setIs_localDel(1);
                            // Unlike the list screen, this runs the database call on the main
                            // thread, inside the dialog callback.
                            PropertyNoticeDao.delNotice(notice, SessionManager.getInstance().getCurrentUser().getPhone());
                            showMessage("删除成功");
                            // PropertyActivity reloads its list from the database when it gets
                            // this key.
                            EventBus.getDefault().post(new BaseEvent("event_bus_tag_property_fresh"));
                            finish();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_house_notice, menu);
        return super.onCreateOptionsMenu(menu);
    }
}

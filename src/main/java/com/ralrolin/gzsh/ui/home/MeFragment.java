/*
 * Builds the account screen. It shows the signed-in user's phone number partly masked, two on/off
 * switches whose states are stored per phone through AccountStateDao, and badges for unread
 * notices and visitors, plus entries that open other screens, web pages, dialogs or a home-screen
 * shortcut. Every clickable view is routed by its id to the single onClick switch. The phone
 * field, filled from the session by showMaskedPhone, is the key the switch handlers use, so
 * refreshSwitches runs before any toggle can be tapped. Badge counts are pulled from the hosting
 * MainActivity in onShow, and the isCheckingUpdate flag keeps version checks from overlapping.
 */
package com.ralrolin.gzsh.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolin.biz.api.ClientApi;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.AccountStateDao;
import com.ralrolin.biz.dao.db.HouseRightNoticeDao;
import com.ralrolin.biz.dao.db.model.DBAccountState;
import com.ralrolin.biz.model.account.VersionResult;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.service.DownloadService;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.ShareActivity;
import com.ralrolin.gzsh.ui.activity.TransparentActivity;
import com.ralrolin.gzsh.ui.activity.me.FeedbackActivity;
import com.ralrolin.gzsh.ui.activity.me.HouseRightNoticeActivity;
import com.ralrolin.gzsh.ui.activity.me.MyHouseMainActivity;
import com.ralrolin.gzsh.ui.activity.me.VisitorActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.ui.commonView.BadgeView;
import com.ralrolin.gzsh.util.PushUtil;
import com.squareup.okhttp.Request;
import com.youzan.sdk.YouzanSDK;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 我的界面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    View doorSetLayout;

    /**
     * Unmasked phone of the current user, set by showMaskedPhone; it is the key for every
     * AccountStateDao read and write in this fragment, so it must be set before any switch is read
     * or toggled.
     */
    private String phone;

    private View rootView;

    private ImageView visitImg;
    private ImageView noticeImg;
    private ImageView updateIcon;
    private ImageView visitorIcon;

    private TextView accountText;
    private TextView updateText;
    private TextView myRoomText;
    /**
     * Created in code rather than found in the layout; it is attached to the my-room label and
     * carries the unread notice count that onShow sets.
     */
    private BadgeView badgeView;


    private View myHouseLayout;
    private View myRoomLayout;
    private View visitorLayout;
    private View serverLayout;
    private View feedbackLayout;
    private View faqLayout;
    private View updateLayout;
    private View logoutLayout;

    /**
     * True while a version request is in flight; both onError and the end of onResponse clear it,
     * so a later tap can start another check.
     */
    private boolean isCheckingUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews also loads the switch states and starts a version check, so every new view
        // triggers one request.
        rootView = inflater.inflate(R.layout.fragment_me, null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View view) {
        visitImg = (ImageView) view.findViewById(R.id.img_visit);
        noticeImg = (ImageView) view.findViewById(R.id.img_notice);
        updateIcon = (ImageView) view.findViewById(R.id.img_update);
        accountText = (TextView) view.findViewById(R.id.txt_account);
        visitorIcon = (ImageView) view.findViewById(R.id.icon_visitor);
        updateText = (TextView) view.findViewById(R.id.txt_update);
        myRoomText = (TextView) view.findViewById(R.id.txt_myroom);
        badgeView = new BadgeView(getContext());
        badgeView.setTargetView(myRoomText);
        badgeView.setBadgeMargin(0, 27, 3, 0);
        myHouseLayout = view.findViewById(R.id.layout_myhouse);
        myRoomLayout = view.findViewById(R.id.layout_myroom);
        serverLayout = view.findViewById(R.id.layout_server);
        feedbackLayout = view.findViewById(R.id.layout_feedback);
        doorSetLayout = view.findViewById(R.id.layout_doorset);
        updateLayout = view.findViewById(R.id.layout_update);
        faqLayout = view.findViewById(R.id.layout_faq);
        logoutLayout = view.findViewById(R.id.layout_logout);
        visitorLayout = view.findViewById(R.id.layout_visitor);

        myHouseLayout.setOnClickListener(this);
        myRoomLayout.setOnClickListener(this);
        serverLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        doorSetLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        noticeImg.setOnClickListener(this);
        visitImg.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        visitorLayout.setOnClickListener(this);

        // These two views are not kept in fields because they only need the shared click handler.
        view.findViewById(R.id.layout_my_order).setOnClickListener(this);
        view.findViewById(R.id.icon_share).setOnClickListener(this);

        view.findViewById(R.id.layout_shutcut).setOnClickListener(this);

        // Runs only after every view is bound, because both calls write into those views.
        refreshSwitches();
        checkUpdate();
    }

    private void refreshSwitches() {
        // Must come first: it sets the phone field that the account-state lookup below uses as its
        // key.
        showMaskedPhone();
        updateText.setText("v2.9.3");

        DBAccountState accountState = AccountStateDao.getDBAccountState(phone);
        // Flag 0 shows the closed switch and any other value the open one; the notice flag below
        // uses the reverse test and shows open only on exactly 1.
        int distrubFlag = accountState.getDistrubFlag();
        if (distrubFlag == 0) {
            visitImg.setImageResource(R.drawable.btn_chooseclose);
        } else {
            visitImg.setImageResource(R.drawable.btn_chooseopen);
        }
        if (accountState.getSystemNoticeFlag() == 1) {
            noticeImg.setImageResource(R.drawable.btn_chooseopen);
        } else {
            noticeImg.setImageResource(R.drawable.btn_chooseclose);
        }
    }

    private void showMaskedPhone() {
        phone = SessionManager.getInstance().getCurrentUser().getPhone();
        // Starts as the full number so that, if substring throws (a number shorter than seven
        // characters), the unmasked value is still shown; for 12345678901 the masked text is
        // 123****8901.
        String phoneReplace = phone;
        try {
            // mask the middle four digits only
            phoneReplace = phone.substring(0, 3) + "****" + phone.substring(7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        accountText.setText(phoneReplace);
    }

    @Override
    public void onClick(View view) {
        // Each case is matched on the clicked view's id; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.icon_share:
                ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), ShareActivity.class));
                break;
            case R.id.layout_myhouse:
                Intent intent = new Intent(getActivity(), MyHouseMainActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_myroom:
                ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), HouseRightNoticeActivity.class));
                // Only when the badge was showing are all notices marked read and the home tab
                // told, with a count of 0, to refresh; the badge is hidden either way.
                if (badgeView.getVisibility() == View.VISIBLE) {
                    HouseRightNoticeDao.setReadAllNotice(SessionManager.getInstance().getCurrentUser().getPhone());
                    EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_home_house", Integer.valueOf(0)));
                }

                badgeView.setVisibility(View.GONE);
                break;
            case R.id.layout_visitor:
                ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), VisitorActivity.class));
                break;
            case R.id.layout_doorset:
                // Assumes the host activity is MainActivity; the cast throws if it is hosted
                // anywhere else.
                MainActivity main = (MainActivity) getActivity();
                main.gotoDoorSet();

                break;
            case R.id.layout_my_order:
                Intent orderIntent = new Intent(getContext(), CommonWebViewActivity.class);
                // The web screen is given a URL code and a title rather than a full URL.
                orderIntent.putExtra("key_weburl_code", ApiConfig.MY_ORDER_URL_CODE);

                orderIntent.putExtra("key_weburl_title", "我的订单");
                ActivityUtils.startActivity(getContext(), orderIntent);

                break;
            case R.id.layout_feedback:
                ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.layout_faq:
                Intent webIntent = new Intent(getContext(),
                        CommonWebViewActivity.class);
                webIntent.putExtra("key_weburl_code", ApiConfig.FAQ_URL_CODE);
                webIntent.putExtra("key_weburl_title",
                        getString(R.string.txt_faq));
                // Only the FAQ entry passes this title-change extra, and it passes false.
                webIntent.putExtra("key_weburl_title_change", false);
                ActivityUtils.startActivity(getContext(), webIntent);
                break;
            case R.id.layout_server:
                showServerCallDialog();
                break;
            case R.id.layout_update:
                // A manual tap goes through the same guarded check as the automatic one at view
                // creation, so it does nothing while a check is still running.
                onUmEvent("GZ_APP_MY_UPDATE");
                checkUpdate();
                break;
            case R.id.img_notice:
                // The current state is read back from the database rather than from the image, so
                // the switch picture and the stored flag stay in step; 1 means on, and a tap turns
                // push off, while any other value turns it on.
                DBAccountState accountState = AccountStateDao.getDBAccountState(phone);
                int systemNoticeFlag = accountState.getSystemNoticeFlag();
                if (systemNoticeFlag == 1) {
                    noticeImg.setImageResource(R.drawable.btn_chooseclose);
                    AccountStateDao.updateSystemNoticeFlag(phone, 0);
                    PushUtil.closePush(getActivity());
                    onUmEvent("GZ_APP_MY_NOTICE_CLOSE");
                } else {
                    noticeImg.setImageResource(R.drawable.btn_chooseopen);
                    AccountStateDao.updateSystemNoticeFlag(phone, 1);
                    PushUtil.openPush(getActivity());
                    onUmEvent("GZ_APP_MY_NOTICE_OPEN");
                }

                break;
            case R.id.img_visit:
                DBAccountState disturbState = AccountStateDao.getDBAccountState(phone);
                int disturb = disturbState.getDistrubFlag();
                // Here a stored 0 means off: a tap from 0 stores 1 and shows open, and a tap from
                // any other value stores 0 and shows closed.
                if (disturb == 0) {
                    visitImg.setImageResource(R.drawable.btn_chooseopen);
                    AccountStateDao.updateDistrubFlag(phone, 1);
                    onUmEvent("GZ_APP_MY_VISIT_OPEN");
                } else {
                    visitImg.setImageResource(R.drawable.btn_chooseclose);
                    AccountStateDao.updateDistrubFlag(phone, 0);
                    onUmEvent("GZ_APP_MY_VISIT_CLOSE");
                }
                break;
            case R.id.layout_shutcut:
                onShortcutClick();
                break;
            case R.id.layout_logout:
                // Nothing is cleared until the user confirms; cancel just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(R.string.txt_logout_confirm);
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onUmEvent("GZ_APP_MY_LOGOUT");
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The device id is read from the session user here, before
                        // setCurrentUser(null) below removes that user.
                        String clientId = SessionManager.getInstance().getCurrentUser().getMobile_device_id() + "";
                        params.put("mobile_client_id", clientId);
                        // The server's reply is ignored, and the local logout below runs at once
                        // without waiting for the request.
                        executeCmd(ClientApi.putMobilesInfoStatus(params, SessionManager.getInstance().getCurrentUser().getMobile_device_id() + ""), new BaseResultCallback<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        }, false);
                        // Local sign-out runs in this order: account data, the Youzan session,
                        // then the session manager's login flag and user; only after that does the
                        // host move to the home tab, the login screen open and a visitors refresh
                        // event get posted.
                        AccountDao.logout();

                        YouzanSDK.userLogout(getContext());
                        SessionManager.getInstance().setUserLogin(false);
                        SessionManager.getInstance().setCurrentUser(null);
                        gotoHomePage();
                        ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), LoginActivity.class));
                        EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_visitors", Boolean.valueOf(true)));
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show();
                break;
        }
    }

    /**
     * Public, and it casts the host to MainActivity, so it must only be called while the fragment
     * is attached to one.
     */
    public void gotoHomePage() {
        MainActivity main = (MainActivity) getActivity();
        main.setTabSelection(MainActivity.FragmentEnum.HOME);
    }

    /**
     * The call button sends ACTION_VIEW with a tel URI, which opens the dialer with the number
     * filled in rather than placing the call directly.
     */
    private void showServerCallDialog() {
        onUmEvent("GZ_APP_MY_SERVER");
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.txt_server_phone);
        dialog.setPositiveButton(getString(R.string.txt_server_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(getString(R.string.txt_server_cancel), null);
        dialog.show();
    }

    private void checkUpdate() {
        // Skips the request entirely while one is already running, so repeated taps cannot stack
        // dialogs.
        if (!isCheckingUpdate) {
            isCheckingUpdate = true;
            executeCmd(ClientApi.checkVersion("Android", "", "2.9.3"), new BaseResultCallback<VersionResult>() {

                @Override
                public void onError(Request request, Exception exception) {
                    super.onError(request, exception);
                    isCheckingUpdate = false;
                }

                @Override
                public void onResponse(final VersionResult response) {
                    // Only code 1 is acted on; any other code leaves the update icon unchanged but
                    // still clears the busy flag below.
                    if (response.getCode() == 1) {
                        // The new-version flag is compared case-insensitively, so both Y and y
                        // count as an available update.
                        if (response.getData().getIs_newversion().toLowerCase().equals("y")) {
                            setUpdateIcon(true);
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle(response.getData().getUpgrade_title());
                            dialog.setMessage(response.getData().getUpgrade_msg());
                            dialog.setPositiveButton(getString(R.string.UMUpdateNow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(getContext(), DownloadService.class);
                                    // The download URL from the response is handed to
                                    // DownloadService; the dialog itself downloads nothing.
                                    intent.putExtra("downloadUrl", response.getData().getUpgrade_url());
                                    getActivity().startService(intent);
                                }
                            });
                            dialog.setNegativeButton(getString(R.string.UMNotNow), null);
                            dialog.show();
                        } else {
                            // This branch also runs for the automatic check at view creation, so
                            // an up-to-date app shows the message each time the view is built.
                            setUpdateIcon(false);
                            showMessage(R.string.UMAppIsNew);
                        }
                    }
                    isCheckingUpdate = false;
                }
            }, false);
        }
    }

    /**
     * 设置更新感叹号显示
     * @param visible true -> 显示
     */
    public void setUpdateIcon(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden icon takes no space in its row.
        if (visible) {
            updateIcon.setVisibility(View.VISIBLE);
        } else {
            updateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // getActivity returns null when the fragment is not attached, and then both badges are
        // left as they were.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // A count of 3 shows the badge with the text 3, while 0 or less hides it; the visitor
            // icon below only shows or hides and carries no number.
            int count = mainActivity.getUnReadCount();
            if (mainActivity.getUnReadCount() > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(count));
            } else {
                badgeView.setVisibility(View.GONE);
            }

            if (mainActivity.getUnReadVistorCount() > 0) {
                visitorIcon.setVisibility(View.VISIBLE);
            } else {
                visitorIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This re-reads the session phone after updating the badges, so the masked number, the cached
     * phone and the switches follow the current user.
     */
    public void refreshData() {
        onShow();
        refreshSwitches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 控制快捷开门设置
     */
    private void onShortcutClick() {
        // TextUtils.isEmpty treats a null and an empty room id alike, and in that case the user is
        // only told there is no house and no shortcut is offered.
        if (TextUtils.isEmpty(SessionManager.getInstance().getCurrentHouse().getRoom_id())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getString(R.string.txt_shortcut_no_house));
            dialog.setPositiveButton(getString(R.string.ok), null);
            dialog.show();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getString(R.string.txt_shortcut_text));
            dialog.setPositiveButton(getString(R.string.txt_shortcut_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        createShortcut(getString(R.string.txt_shortcut));
                }
            });
            dialog.setNegativeButton(getString(R.string.txt_shortcut_no), null);
            dialog.show();
        }
    }

    private void createShortcut(String shortcutName) {
        // The shortcut is requested through the launcher's install broadcast, so whether an icon
        // appears is up to the launcher.
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The launcher's "duplicate" extra false asks it not to add a second icon if one with
        // this name already exists.
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // The icon is passed as a resource reference in this app's package, so the launcher loads
        // the image itself.
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(getContext(), R.drawable.icon_onkey);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent shortcutIntent = new Intent(getContext(), TransparentActivity.class);
        // NEW_TASK is needed because the launcher starts this intent from outside the app's task;
        // CLEAR_TOP closes any activities above an existing TransparentActivity instead of
        // stacking a new one.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        getContext().sendBroadcast(addShortcutIntent);
        // The success message is shown right after the broadcast is sent, with no reply from the
        // launcher.
        showMessage(R.string.txt_shortcut_success);
    }


}

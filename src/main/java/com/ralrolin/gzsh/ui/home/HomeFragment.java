/*
 * Drives the home tab: it shows the user's houses and gates in title-bar drop-downs, renders link
 * tiles, activity cells, topics, link images and a banner from a home.json list, and sends the
 * one-key open-door command over the WebSocket. Start-up binds the stored houses and the cached
 * home.json first, then refreshes both from the server. The chosen house is kept in
 * SessionManager, where the door, password and fetch code read it back. Door requests are gated by
 * canOpenDoor and end on a socket reply, a send failure or an 8-second timer, while EventBus
 * events trigger reloads, password refreshes, badge updates and deferred shortcut opens.
 */
package com.ralrolin.gzsh.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrolin.biz.api.PasswordApi;
import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.home.HomeData;
import com.ralrolin.biz.model.home.HomeReslutData;
import com.ralrolin.biz.model.home.RoomsResult;
import com.ralrolin.biz.model.websocket.ask.OpenDoorAsk;
import com.ralrolin.biz.model.websocket.result.BaseReply;
import com.ralrolin.biz.model.websocket.result.OpenDoorReply;
import com.ralrolin.biz.websocket.WebSocketListener;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.storage.StoragePaths;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.pay.AppContextHolder;
import com.ralrolin.gzsh.pay.PayManager;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.service.AppClickCallback;
import com.ralrolin.gzsh.service.LoginCheckClickListener;
import com.ralrolin.gzsh.service.ad.AdModelV2_3;
import com.ralrolin.gzsh.service.ad.AdResourceManager;
import com.ralrolin.gzsh.service.ad.SlidesLoadCallback;
import com.ralrolin.gzsh.ui.activity.AdActivity;
import com.ralrolin.gzsh.ui.activity.CaptureActivity;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.OpenDoorTipActivity;
import com.ralrolin.gzsh.ui.activity.PropertyActivity;
import com.ralrolin.gzsh.ui.activity.SyncWebActivity;
import com.ralrolin.gzsh.ui.activity.open.OpenWaysActivity;
import com.ralrolin.gzsh.ui.adapter.ComboBoxAdapter;
import com.ralrolin.gzsh.ui.adapter.HomeActivityAdapter;
import com.ralrolin.gzsh.ui.adapter.HomeGateAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.ui.commonView.BadgeView;
import com.ralrolin.gzsh.ui.commonView.MyScrollView;
import com.ralrolin.gzsh.ui.commonView.cycleview.CycleViewItem;
import com.ralrolin.gzsh.ui.commonView.cycleview.ImageCycleView;
import com.ralrolin.gzsh.ui.viewholder.HomeLinksItemView;
import com.ralrolin.gzsh.util.FileStorage;
import com.ralrolin.gzsh.widget.BaseComboBox;
import com.ralrolin.gzsh.widget.GateComboBox;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment implements View.OnClickListener, WebSocketListener, SlidesLoadCallback {
    /**
     * Parallel to titleResIds: a link tile with id n takes entry n - 1 of both, so id 3 gets
     * icon_property_pay with txt_property_pay; bindLinks only passes ids up to 4, the length of
     * each array.
     */
    private static final int[] iconResIds = new int[]{
            R.drawable.icon_property_notice, R.drawable.icon_property_repairs,
            R.drawable.icon_property_pay, R.drawable.icon_carport,};

    private static final int[] titleResIds = new int[]{
            R.string.txt_property_notice, R.string.txt_property_repairs,
            R.string.txt_property_pay, R.string.txt_carport,};

    private View rootView;
    private GridView gridView;
    private LinearLayout whiteLayout;
    private LinearLayout linksLayout;
    private View titleBar;
    private TextView titleText;
    private TextView gateText;
    private ImageView rightArrow;
    private BaseComboBox houseComboBox;
    private GateComboBox gateComboBox;
    private ImageCycleView imageCycleView;// 顶部广告条
    private com.nineoldandroids.animation.ValueAnimator animator;
    /**
     * Houses of the logged-in user, first read from MyHouseDao and then replaced by the server
     * list in loadRooms; drop-down positions index this list, and gotoDoorSet passes it on.
     */
    private List<DBMyHouse> houses;

    private final String logTag = "HomeFragment";
    private int initState = 0;
    /**
     * Position of the current house in houses and in the house drop-down adapter, kept in step by
     * selectDefaultHouse, the drop-down click and the refresh_pwd event.
     */
    private int selectedHouseIndex = 0;
    /**
     * Position in the current house's gate list; restored per room by bindGates and read by
     * sendOpenDoor to pick the gate id sent with the command.
     */
    private int selectedGateIndex = 0;

    /**
     * House last chosen; selectDefaultHouse keeps it when its resident_id is still in the list,
     * and openDoor reads its device counts.
     */
    private DBMyHouse selectedHouse = null;
    /**
     * Room id of the current house, refreshed by savePassword and openDoor and parsed to a long by
     * sendOpenDoor, so it must be numeric text when a door command goes out.
     */
    private String roomId = "";
    private int counter = 0;
    private Long lastUpdateId = -1L;
    private Long keyShortcutId = -1L;
    /**
     * Assigned 0 when there is no house, 1 when a house is selected, 3 when the network drops and
     * 4 after a door opens; openDoor refuses only on 0, and gotoDoorSet treats 0 as not bound.
     */
    private int houseState = 0;
    /**
     * Badge over the id-1 link tile's icon, created in addLinkItem; it stays null until that tile
     * is bound, which is why the unread event checks it.
     */
    private BadgeView unreadBadge;
    /**
     * Blocks a second door command while one is pending: openDoor clears it before sending, and a
     * reply, a send failure, a socket open or close, or the timeout sets it back.
     */
    private boolean canOpenDoor = true;

    /**
     * Shared parser for the socket messages handled in onRecv.
     */
    private Gson gson = new Gson();

    /**
     * Counts consecutive failed room loads; loadRooms retries while it is below 3 and resets it on
     * a response.
     */
    private int retryCount = 0;
    /**
     * Created with the fragment, so runnables posted from the socket callbacks run on the thread
     * that built the fragment.
     */
    private Handler mainHandler = new Handler();
    /**
     * URL from the home.json entry of type repair_link, handed to the id-2 link tile's web view
     * when that tile is clicked.
     */
    String repairUrl = "";

    /**
     * Runs on the first layout pass: if the socket is already logged in and a shortcut open is
     * pending (anything but -1), it clears the flag before calling openDoor so the shortcut fires
     * once. When the socket logs in later, the websocket_login_succ event does the same.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (WebSocketManager.getInstance().isLogined()) {
                if (AppConfig.getInstance().getKeyShortcutOpenDoor() != -1L) {
                    AppConfig.getInstance().setKeyShortcutOpenDoor(-1L);
                    openDoor();
                }
            }
            // Removing itself keeps later layout passes from repeating the check.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    /**
     * Sent as the v query parameter in fetchHomeData.
     */
    private static final String icons_switch = "2.9.3";
    /**
     * True only between the start of a server fetch and either the first agreement dialog or a
     * fetch error, so parsing the cached home.json never shows the dialog and each fetch shows it
     * at most once.
     */
    private boolean shouldShowAgreement = false;
    /**
     * fetchHomeData's response callback posts the raw JSON here, so parsing and view binding
     * happen on this handler's thread rather than in the download callback.
     */
    private Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleHomeJson((String) msg.obj);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler adHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6066:
                    AdModelV2_3 adModel = (AdModelV2_3) msg.obj;
                    Intent intent = new Intent(getActivity(), AdActivity.class);
                    intent.putExtra("param_ad_model", adModel);
                    // arg1 and arg2 carry the two numbers from FileUtils.getSize, and the ratio is
                    // arg2 over arg1; for example 1080 and 540 give 0.5. Multiplying by 1.0 keeps
                    // the division from being an integer one.
                    double rate = msg.arg2 / (msg.arg1 * 1.0);
                    intent.putExtra("PARAM_RATE", rate);
                    ActivityUtils.startActivity(getActivity(), intent);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the layout listener is attached before the view is returned
        // so it sees the first layout pass.
        rootView = inflater.inflate(R.layout.fragment_home, null);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both payment helpers get the application context rather than the activity.
        AppContextHolder.Instance().setContext(getActivity().getApplicationContext());
        PayManager.Instance().setContext(getActivity().getApplicationContext());

        // The listeners exist before initViews hands them to the cached home.json tiles.
        initClickListeners();
        initViews();
        // Registered last, so socket replies and bus events arrive only after views and houses are
        // set up; onDestroy removes both.
        WebSocketManager.getInstance().addOnMessageListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up the views and wires the banner and title-bar clicks, then loads houses, scrolls to
     * the top, loads home data and prepares the ad download folder.
     */
    private void initViews() {
        whiteLayout = (LinearLayout) rootView.findViewById(R.id.layout_white);
        linksLayout = (LinearLayout) rootView.findViewById(R.id.layout_link_1);
        titleBar = rootView.findViewById(R.id.layout_home_titlebar);
        titleText = (TextView) titleBar.findViewById(R.id.tv_home_titlebar_text);
        gateText = (TextView) titleBar.findViewById(R.id.tv_home_gate_text);
        rightArrow = (ImageView) titleBar.findViewById(R.id.iv_right);
        gridView = (GridView) rootView.findViewById(R.id.home_gridview);
        imageCycleView = (ImageCycleView) rootView
                .findViewById(R.id.imageCycleView);
        imageCycleView.setIndicationStyle(ImageCycleView.IndicationStyle.IMAGE, R.drawable.icon_point,
                R.drawable.icon_point_now, 1.0f);
        imageCycleView.setOnPageClickListener(new ImageCycleView.OnPageClickListener() {
            @Override
            public void onClick(View imageView, CycleViewItem imageInfo) {
                // Banner pages with an empty value do nothing; others open the value in the web
                // view.
                if (TextUtils.isEmpty(imageInfo.value.toString())) {
                    return;
                } else {
                    Intent intent = new Intent(getContext(),
                            CommonWebViewActivity.class);
                    intent.putExtra(
                            "key_weburl_code",
                            imageInfo.value.toString());
                    ActivityUtils.startActivity(getContext(), intent);
                }
            }
        });

        rootView.findViewById(R.id.iv_scan).setOnClickListener(this);
        gateText.setOnClickListener(this);
        // The gate label stays hidden until bindGates finds at least one gate for the current
        // house.
        gateText.setVisibility(View.INVISIBLE);
        houseState = 0;

        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);

        topicsLayout = rootView.findViewById(R.id.layout_link_topics);
        hotTextView = (TextView) rootView.findViewById(R.id.tv_hot);
        newTextView = (TextView) rootView.findViewById(R.id.tv_new);
        hotTextView.setOnClickListener(this);
        newTextView.setOnClickListener(this);

        linkLeftImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_1);
        linkRightImage = (SimpleDraweeView) rootView.findViewById(R.id.iv_2);
        linkImageThird = (SimpleDraweeView) rootView.findViewById(R.id.iv_3);
        linkImageFourth = (SimpleDraweeView) rootView.findViewById(R.id.iv_4);

        // loadHouses runs first because loadHomeData reads the current house's community id, which
        // selectDefaultHouse stores in SessionManager.
        loadHouses();
        smoothToTop();
        loadHomeData();

        ensureDownloadDir();
    }

    /**
     * Scrolls the home page back to its top; does nothing before initViews has found the scroll
     * view.
     */
    public void smoothToTop() {
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 首页加载数据
     */
    private void loadHomeData() {
        // The cached copy saved by the last successful fetch is bound right away; a missing or
        // unparsable file is ignored and the page waits for the server.
        try {
            String result = FileStorage.read("home.json");
            handleHomeJson(result);
        } catch (Exception e) {
        }

        // The fresh fetch runs on the thread pool only when online; its result is bound through
        // urlHandler.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            ThreadPoolUtil.executeMore(new Runnable() {
                @Override
                public void run() {
                    fetchHomeData();
                }
            });
        }

        // The banner request is independent of home.json and reports back through
        // onSuccCreateSlidesView.
        AdResourceManager.get().bannerResourceInThread(MyApplication.getInstance(),
                SessionManager.getInstance().getCurrentHouse().getCommunity_id(),
                this);
    }

    /**
     * Requests the home.json list for the current user and house. The URL carries token, v and
     * p=android, plus community_id and room_id only when the current house has a room id; for
     * community C and room R it ends in &p=android&community_id=C&room_id=R.
     */
    private void fetchHomeData() {
        // Arms the agreement dialog for this fetch's response.
        shouldShowAgreement = true;

        String url = ApiConfig.HOME_JSON_URL + "?token="
                + SessionManager.getInstance().getCurrentUser().getToken()
                + "&v=" + icons_switch + "&p=android";
        if (!StringUtils.isEmpty(SessionManager.getInstance().getCurrentHouse().getRoom_id())) {
            url += "&community_id="
                    + SessionManager.getInstance().getCurrentHouse().getCommunity_id() + "&room_id="
                    + SessionManager.getInstance().getCurrentHouse().getRoom_id();
        }

        // the token is masked so it does not end up in the log
        LogUtils.d(logTag, url.replaceAll("token=[^&]*", "token=***"));

        new DownloadRequest.Builder().url(url)
                .get(new ResponseCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        super.onError(request, e);

                        shouldShowAgreement = false;
                    }

                    @Override
                    public void onResponse(final String response) {
                        // Parsing is handed to urlHandler's thread; the handler does not read
                        // what.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = response;
                        urlHandler.sendMessage(msg);

                        // The save runs apart from binding so the next start-up can show this list
                        // from the cache; a failed save is dropped.
                        ThreadPoolUtil.executeMore(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileStorage.save("home.json", response);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Parses the JSON array into typed entries and binds each by its type string, skipping unknown
     * types. Entries are bound in list order, so when two share a type the later one wins, except
     * topics, whose labels keep their first values.
     */
    private void handleHomeJson(String result) {
        Gson gson = new Gson();
        List<HomeReslutData> list = gson.fromJson(result, new TypeToken<List<HomeReslutData>>() {
        }.getType());

        // A separate first pass finds the repair link, so repairUrl is set wherever that entry
        // sits in the list.
        for (HomeReslutData reslutData : list) {
            if ("repair_link".equals(reslutData.getType())) {
                repairUrl = reslutData.getUrl();
                break;
            }
        }

        for (final HomeReslutData reslutData : list) {
            if ("links".equals(reslutData.getType())) {
                bindLinks(reslutData.getData());
            } else if ("activities".equals(reslutData.getType())) {
                // The adapter is also the item click listener, so it decides what each activity
                // cell opens.
                HomeActivityAdapter adapter = new HomeActivityAdapter(getContext(), reslutData.getData());
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(adapter);
            } else if ("user_orders".equals(reslutData.getType())) {
                // Stored in a static field of ApiConfig for use outside this fragment.
                ApiConfig.userOrdersUrl = reslutData.getUrl();
            } else if ("user_apply_required".equals(reslutData.getType())) {
                // Shown only during a server fetch, when the entry's value is true and the device
                // is online; refusing just closes the dialog, agreeing opens the entry's url.
                if (shouldShowAgreement && reslutData.isValue() && NetworkUtils.isNetworkConnected(getActivity())) {
                    // Cleared before showing, so a second such entry in the same list cannot open
                    // another dialog.
                    shouldShowAgreement = false;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setMessage(getString(R.string.txt_message_info1));
                    dialog.setPositiveButton(getString(R.string.txt_agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                            intent.putExtra("key_weburl_code", reslutData.getUrl().toString());
                            ActivityUtils.startActivity(getContext(), intent);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.txt_refuse), null);
                    dialog.show();
                }
            } else if ("topics".equals(reslutData.getType())) {
                bindTopics(reslutData);
            } else if ("link_l".equals(reslutData.getType())) {
                linkLeftImage.setImageURI(Uri.parse(reslutData.getImg().toString()));
                linkLeftImage.setTag(R.id.tag_view_first, reslutData.getUrl());
                // url_type 1 routes the click through loginClickListener, whose dispatch opens
                // SyncWebActivity; any other value uses appClickListener, which opens
                // CommonWebViewActivity. The refresh-login tag is set only on the login path.
                if (1 == reslutData.getUrl_type()) {
                    linkLeftImage.setTag(R.id.tag_view_refrsh_login, "event_bus_tag_refresh_login_succ");
                    linkLeftImage.setOnClickListener(loginClickListener);
                } else {
                    linkLeftImage.setOnClickListener(appClickListener);
                }
            } else if ("link_r".equals(reslutData.getType())) {
                // 第二个头部的大图（1个）
                String titleUrl = reslutData.getTitle_url();
                // This image uses title_url and title_img rather than url and img, and the
                // device-list scheme URL also takes the login path, although handleLink opens
                // nothing for that URL.
                linkRightImage.setTag(R.id.tag_view_first, titleUrl);
                linkRightImage.setImageURI(Uri.parse(reslutData.getTitle_img().toString()));

                if (1 == reslutData.getUrl_type() || "gzlife://openDeviceList".equals(titleUrl)) {
                    linkRightImage.setTag(R.id.tag_view_refrsh_login, "event_bus_tag_refresh_login_succ");
                    linkRightImage.setOnClickListener(loginClickListener);
                } else {
                    linkRightImage.setOnClickListener(appClickListener);
                }

                // The nested entries fill the third and fourth images by id 1 and 2; other ids are
                // ignored.
                List<HomeData> home2List = reslutData.getData();
                for (HomeData data : home2List) {
                    if (data.getId() == 1) {
                        linkImageThird.setImageURI(Uri.parse(data.getImg().toString()));
                        linkImageThird.setTag(R.id.tag_view_first, data.getUrl());
                        if (1 == data.getUrl_type()) {
                            linkImageThird.setTag(R.id.tag_view_refrsh_login, "event_bus_tag_refresh_login_succ");
                            linkImageThird.setOnClickListener(loginClickListener);
                        } else {
                            linkImageThird.setOnClickListener(appClickListener);
                        }
                    } else if (data.getId() == 2) {
                        linkImageFourth.setImageURI(Uri.parse(data.getImg().toString()));
                        linkImageFourth.setTag(R.id.tag_view_first, data.getUrl());
                        linkImageFourth.setTag("event_bus_tag_refresh_login_succ");
                        if (1 == data.getUrl_type()) {
                            linkImageFourth.setTag(R.id.tag_view_refrsh_login, "event_bus_tag_refresh_login_succ");
                            linkImageFourth.setOnClickListener(loginClickListener);
                        } else {
                            linkImageFourth.setOnClickListener(appClickListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Topic views found in initViews; a label's tag holds the url its click opens.
     */
    View topicsLayout;
    TextView newTextView;
    TextView hotTextView;

    /**
     * Makes the whole topics block open topics_url and fills the hottest and newest labels from
     * the nested entries.
     */
    void bindTopics(final HomeReslutData reslutData) {
        topicsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                intent.putExtra("key_weburl_code", reslutData.getTopics_url());
                ActivityUtils.startActivity(getContext(), intent);
            }
        });
        List<HomeData> homeTopicsList = reslutData.getData();
        for (HomeData data : homeTopicsList) {
            if ("hottest".equals(data.getType())) {
                // A label is filled only while its tag is null, so the first binding after
                // initViews keeps its text and url and later parses do not change them.
                if (hotTextView.getTag() == null) {
                    hotTextView.setText(data.getTitle());
                    hotTextView.setTag(data.getUrl());
                }
            } else if ("newest".equals(data.getType())) {
                if (newTextView.getTag() == null) {
                    newTextView.setText(data.getTitle());
                    newTextView.setTag(data.getUrl());
                }
            }
        }
    }

    /**
     * Rebuilds the link row from scratch; removing the old views first keeps repeated parses from
     * stacking tiles.
     */
    private void bindLinks(List<HomeData> data) {
        linksLayout.removeAllViews();
        for (HomeData hd : data) {
            // Ids above 4 would fall outside iconResIds and titleResIds, so only ids up to 4 get a
            // tile.
            if (hd.getId() <= 4) {
                addLinkItem(hd, linksLayout);
            }
        }
    }

    /**
     * Adds one equal-weight tile to the row. Clicks go through a LoginCheckClickListener of type
     * 0: id 1 opens PropertyActivity, other ids open their url in the web view, and id 2 also
     * passes the repair type and repairUrl.
     */
    private void addLinkItem(final HomeData info, LinearLayout root) {
        HomeLinksItemView view = new HomeLinksItemView(root.getContext());
        if (info == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setData(info, iconResIds[info.getId() - 1], titleResIds[info.getId() - 1]);
            view.setVisibility(View.VISIBLE);

            view.setOnClickListener(new LoginCheckClickListener().setContext(getContext())
                    .setClickType(0).setOnAppClickListener(new AppClickCallback() {
                        @Override
                        public void onAppClick(Context context, Intent intent, View v) {
                            if (info.getId() == 1) {
                                Intent noticeIntent = new Intent(getContext(), PropertyActivity.class);
                                ActivityUtils.startActivity(getContext(), noticeIntent);
                            } else {
                                Intent webIntent = new Intent(getContext(), CommonWebViewActivity.class);
                                webIntent.putExtra("key_weburl_code", info.getUrl().toString());
                                if (info.getId() == 2) {
                                    webIntent.putExtra("key_weburl_type", CommonWebViewActivity.typeValueWuYeBaoXiu);
                                    // repairUrl is read when the tile is clicked, so it reflects
                                    // the latest parsed list.
                                    webIntent.putExtra("key_weburl_url_type", repairUrl);
                                }
                                ActivityUtils.startActivity(getContext(), webIntent);
                            }
                        }
                    }));
        }

        // Fill width with weight 1 shares the row equally, so four tiles each take a quarter.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        root.addView(view, lp);

        // Only the id-1 tile gets the unread badge; its starting count comes from
        // PropertyNoticeDao for the user's phone, and it stays hidden at zero. Each rebuild
        // replaces unreadBadge with a new badge.
        if (info.getId() == 1) {
            int count = PropertyNoticeDao.getAllUnReadProperty(SessionManager
                    .getInstance().getCurrentUser().getPhone());
            unreadBadge = new BadgeView(root.getContext());
            unreadBadge.setTargetView(view.findViewById(R.id.iv_icon));
            unreadBadge.setVisibility(View.GONE);

            if (count > 0) {
                unreadBadge.setText(count + "");
                unreadBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Logged in: shows the locally stored houses at once, then refreshes them from the server
     * without a dialog. Logged out: leaves an empty house drop-down, a fixed title and houseState
     * 0.
     */
    private void loadHouses() {
        if (SessionManager.getInstance().isUserLogin()) {
            houses = MyHouseDao.getAllHouse(SessionManager.getInstance().getCurrentUser()
                    .getPhone());

            setupComboBoxes();
            selectDefaultHouse();
            loadRooms(false);
        } else {
            if (houseComboBox == null)
                houseComboBox = new BaseComboBox(getActivity());

            ComboBoxAdapter housesAdapter = new ComboBoxAdapter(getActivity());
            houseComboBox.setAdapter(housesAdapter);
            titleText.setText("福州");

            ComboBoxAdapter adapter = (ComboBoxAdapter) houseComboBox
                    .getAdapter();
            List<DBMyHouse> data = new ArrayList<DBMyHouse>();
            adapter.setData(data);
            houseState = 0;
        }
    }

    /**
     * Fetches the user's rooms; showDialog is passed on to executeCmd. On error it calls itself
     * again while retryCount is below 3, so one load makes at most four requests.
     */
    private void loadRooms(final boolean showDialog) {

        executeCmd(ResidentApi.getRooms(SessionManager.getInstance()
                        .getCurrentUser().getToken()),
                new ResponseCallback<RoomsResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (retryCount < 3) {
                            retryCount++;
                            loadRooms(showDialog);
                        }
                    }

                    @Override
                    public void onResponse(RoomsResult response) {
                        if (response != null) {
                            retryCount = 0;
                            // The server list replaces houses even when its data is null, and the
                            // stored rows for this phone are deleted before the new ones are
                            // saved, so the database mirrors the last response.
                            houses = response.getData();
                            final String phone = SessionManager
                                    .getInstance().getCurrentUser().getPhone();
                            MyHouseDao.delAllMyHouse(phone);

                            if (response.getData() != null) {
                                for (DBMyHouse db : response.getData()) {
                                    db.setPhone(phone);
                                    MyHouseDao.saveMyHouseModel(db);
                                }
                            }
                            // Clearing the selection makes selectDefaultHouse pick the default
                            // house, or the first one, instead of keeping the old choice.
                            selectedHouse = null;
                            selectDefaultHouse();
                            // The banner is reloaded for the chosen house's community.
                            if (selectedHouse != null) {
                                AdResourceManager.get().bannerResourceInThread(MyApplication.getInstance(),
                                        selectedHouse.getCommunity_id(), HomeFragment.this);
                            }

                            // With no houses the user is told in a dialog with a single dismiss
                            // button.
                            if (houses == null || houses.size() <= 0) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                // 设置对话框内容
                                View customView = getActivity().getLayoutInflater().inflate(
                                        R.layout.item_textview, null, false);
                                TextView tv = (TextView) customView.findViewById(R.id.tv_message);
                                tv.setText(getString(R.string.txt_no_house_title));
                                dialog.setView(customView);
                                dialog.setNegativeButton(getString(R.string.txt_knows),
                                        null);
                                dialog.show();
                            }
                        }
                    }
                }, showDialog);
    }

    /**
     * Door password of the current house, shown in the password dialogs and passed to the failure
     * screen.
     */
    private String roomPassword;

    /**
     * Reads the current house's password and, when it is empty, creates one, stores it on the
     * house, saves the house locally and sends it to the server. A house that already has a
     * password is left as it is.
     */
    private void ensureRoomPassword() {
        roomPassword = SessionManager.getInstance().getCurrentHouse().getRoom_pwd();
        if (TextUtils.isEmpty(roomPassword)) {
            roomPassword = StringUtils.createPassword();
            SessionManager.getInstance().getCurrentHouse().setRoom_pwd(roomPassword);
            MyHouseDao.saveMyHouseModel(SessionManager.getInstance().getCurrentHouse());
            savePassword(roomPassword);
        }
    }

    /**
     * Sends the password for the current room without a dialog; it also refreshes roomId from the
     * current house.
     */
    private void savePassword(final String password) {
        roomPassword = password;
        roomId = SessionManager.getInstance().getCurrentHouse()
                .getRoom_id();

        executeCmd(PasswordApi.setPassword(
                roomId,
                SessionManager.getInstance().getCurrentUser()
                        .getToken(), password),
                new BaseResultCallback<BaseResult>() {
                    @Override
                    public void onResponse(
                            BaseResult response) {
                        if (response.getCode() == 14001) {
                            if (TextUtils
                                    .isEmpty(roomPassword)) {
                                roomPassword = "";
                            }
                        }
                    }
                }, false);
    }

    /**
     * Chooses the current house and mirrors it into the title, SessionManager, the gate list and
     * the drop-down selection. A house whose resident_id matches selectedHouse wins and ends the
     * loop; otherwise one with is_default 1 is taken, else the first. With selectedHouse null and
     * houses A (not default) and B (default), B at index 1 is chosen.
     */
    private void selectDefaultHouse() {
        if (houses != null && houses.size() > 0) {
            titleText.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            ComboBoxAdapter adapter = (ComboBoxAdapter) houseComboBox
                    .getAdapter();
            adapter.setData(houses);
            for (int i = 0; i < houses.size(); i++) {
                DBMyHouse model = houses.get(i);
                // Once a default house is taken, selectedHouse is no longer null, so later entries
                // are compared against it by resident_id.
                if (selectedHouse == null
                        || !selectedHouse.getResident_id().equals(model.getResident_id())) {
                    if (model.getIs_default() == 1) {
                        selectedHouse = model;
                        selectedHouseIndex = i;

                        titleText.setText(model.toString());
                        SessionManager.getInstance().setCurrentHouse(model);
                        bindGates(model.getGates());

                        ((ComboBoxAdapter) houseComboBox.getAdapter())
                                .setSelectedIndex(selectedHouseIndex);
                    }
                } else {
                    selectedHouseIndex = i;
                    // 设置当前小区信息
                    titleText.setText(model.toString());

                    SessionManager.getInstance().setCurrentHouse(model);
                    bindGates(model.getGates());

                    ((ComboBoxAdapter) houseComboBox.getAdapter())
                            .setSelectedIndex(selectedHouseIndex);
                    break;
                }
            }

            houseState = 1;
            // Fallback when nothing matched and no house is marked default.
            if (selectedHouse == null) {
                DBMyHouse model = houses.get(0);
                selectedHouse = model;
                selectedHouseIndex = 0;

                titleText.setText(model.toString());
                SessionManager.getInstance().setCurrentHouse(model);
                bindGates(model.getGates());

                ((ComboBoxAdapter) houseComboBox.getAdapter()).setSelectedIndex(selectedHouseIndex);
            }

            // Runs for every non-empty list, so the chosen house ends up with a password.
            ensureRoomPassword();
        } else {
            // Without houses the session loses its current house and the title, drop-down and
            // gates are reset.
            SessionManager.getInstance().setCurrentHouse(null);

            titleText.setText("福州");
            ComboBoxAdapter adapter = (ComboBoxAdapter) houseComboBox.getAdapter();
            List<DBMyHouse> data = new ArrayList<DBMyHouse>();
            adapter.setData(data);

            bindGates(new ArrayList<DBGate>());
            gateText.setVisibility(View.INVISIBLE);
            houseState = 0;
        }
        updateState(houseState);
    }

    /**
     * Restores the gate saved for the current room. An empty or null list leaves gateText
     * unchanged, so callers hide it themselves.
     */
    private void bindGates(List<DBGate> gates) {
        HomeGateAdapter housesGateAdapter = (HomeGateAdapter) gateComboBox.getAdapter();
        housesGateAdapter.setData(gates);

        if (gates != null && gates.size() > 0) {

            // the saved gate, or the first one when no saved gate matches
            selectedGateIndex = AppConfig.getInstance().getOpenDoorGateIndex(
                    SessionManager.getInstance().getCurrentHouse().getRoom_id(), gates);
            DBGate gate = gates.get(selectedGateIndex);
            housesGateAdapter.setSelectedIndex(selectedGateIndex);

            gateText.setVisibility(View.VISIBLE);
            gateText.setText(gate.getGate_name());
        }
    }

    /**
     * Creates the two drop-downs once, binds both to the title bar and installs adapters whose
     * item clicks switch the house or gate. Both pop-ups show whiteLayout while open.
     */
    private void setupComboBoxes() {
        titleBar.setOnClickListener(this);

        if (houseComboBox == null)
            houseComboBox = new BaseComboBox(getActivity());
        if (gateComboBox == null)
            gateComboBox = new GateComboBox(getActivity());

        houseComboBox.setBindView(titleBar, Gravity.CENTER, R.color.white);
        gateComboBox.setBindView(titleBar, Gravity.CENTER, R.color.white);

        ComboBoxAdapter housesAdapter = new ComboBoxAdapter(getActivity());
        final HomeGateAdapter housesGateAdapter = new HomeGateAdapter(getActivity());

        housesAdapter
                .setOnClickListener(new ComboBoxAdapter.ComboBoxItemListener() {
                    @Override
                    public void onListItemClick(View view, int position) {
                        // The title text is taken from the adapter's own list before the pop-up
                        // closes.
                        String item = ((ComboBoxAdapter) houseComboBox
                                .getAdapter()).getData().get(position).toString();
                        houseComboBox.closeDropDownView();// 关闭下拉列表窗口
                        // Choosing a house updates the session, gates and password, then refetches
                        // home.json and the banner for it when online.
                        if (houses != null && houses.size() > 0) {
                            selectedHouseIndex = position;
                            DBMyHouse model = houses.get(position);
                            selectedHouse = model;
                            SessionManager.getInstance().setCurrentHouse(model);
                            bindGates(model.getGates());

                            houseState = 1;
                            ensureRoomPassword();
                            updateState(houseState);

                            if (model != null && NetworkUtils.isNetworkConnected(getActivity())) {
                                ThreadPoolUtil.executeMore(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchHomeData();
                                    }
                                });
                                AdResourceManager.get().bannerResourceInThread(MyApplication.getInstance(),
                                        model.getCommunity_id(), HomeFragment.this);
                            }
                        }

                        ((ComboBoxAdapter) houseComboBox.getAdapter()).setSelectedIndex(position);
                        titleText.setText(item);
                    }
                });

        housesGateAdapter
                .setOnClickListener(new HomeGateAdapter.HomeGateItemListener() {
                    @Override
                    public void onListItemClick(View view, int position) {
                        // The chosen gate id is saved per room id, so bindGates restores this gate
                        // the next time the room is shown. Long.valueOf throws if the gate id is
                        // not numeric text.
                        selectedGateIndex = position;
                        DBGate gate = housesGateAdapter.getItem(position);
                        Long gateId = Long.valueOf(gate.getGate_id());
                        AppConfig.getInstance().setKeyOpenDoorGateId(
                                SessionManager.getInstance().getCurrentHouse().getRoom_id(),
                                gateId);

                        gateComboBox.closeDropDownView();// 关闭下拉列表窗口

                        HomeGateAdapter housesGateAdapter = (HomeGateAdapter) gateComboBox.getAdapter();
                        housesGateAdapter.setSelectedIndex(position);

                        if (gate != null)
                            gateText.setText(gate.getGate_name());
                    }
                });

        gateComboBox.setAdapter(housesGateAdapter);
        houseComboBox.setAdapter(housesAdapter);
        // houses may still hold the database list here; selectDefaultHouse and loadRooms refresh
        // the adapter later.
        housesAdapter.setData(houses);

        ((ComboBoxAdapter) houseComboBox.getAdapter())
                .setSelectedIndex(selectedHouseIndex);

        houseComboBox
                .setOnPopupWindowListener(new BaseComboBox.PopupWindowListener() {
                    @Override
                    public void onOpen(BaseComboBox view) {
                        // The white overlay shows while a list is open and hides on close; the
                        // house list also swaps the arrow icon.
                        whiteLayout.setVisibility(View.VISIBLE);
                        rightArrow
                                .setImageResource(R.drawable.icon_choose_blue_opened);
                    }

                    @Override
                    public void onClose(BaseComboBox view) {
                        whiteLayout.setVisibility(View.GONE);
                        rightArrow.setImageResource(R.drawable.icon_choose_blue);
                    }
                });

        gateComboBox
                .setOnPopupWindowListener(new GateComboBox.PopupWindowListener() {
                    @Override
                    public void onOpen(GateComboBox view) {
                        whiteLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onClose(GateComboBox view) {
                        whiteLayout.setVisibility(View.GONE);
                    }
                });
    }

    private MyScrollView scrollView;

    SimpleDraweeView linkLeftImage;
    SimpleDraweeView linkRightImage;
    SimpleDraweeView linkImageThird;
    SimpleDraweeView linkImageFourth;

    /**
     * The title bar, its text or its arrow open the house list at full display width; the topic
     * labels open the url in their tag and do nothing before bindTopics sets one; the scan icon
     * starts CaptureActivity with request code 10001; the gate label opens the gate list when the
     * current house has one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 首页楼盘
            case R.id.tv_home_titlebar_text:
            case R.id.iv_right:
            case R.id.layout_home_titlebar:
                WindowManager wm = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                houseComboBox.setDropDownViewWidth(wm.getDefaultDisplay()
                        .getWidth());
                houseComboBox.showDropDownView();
                break;
            case R.id.tv_hot:
            case R.id.tv_new:
                if (v.getTag() != null) {
                    String url = v.getTag().toString();
                    Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("key_weburl_code", url);
                    ActivityUtils.startActivity(getContext(), intent);
                }
                break;
            case R.id.iv_scan:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityUtils.startActivityForResultSafely(getActivity(), intent, 10001);
                break;
            case R.id.tv_home_gate_text:
                DBMyHouse dbMyHouse = SessionManager.getInstance().getCurrentHouse();
                if (dbMyHouse != null && dbMyHouse.getGates() != null && dbMyHouse.getGates().size() >= 0) {
                    WindowManager wm1 = (WindowManager) getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    gateComboBox.setDropDownViewWidth(wm1.getDefaultDisplay()
                            .getWidth());
                    gateComboBox.showDropDownView();
                }
                break;
        }
    }

    /**
     * One timer serves the fragment; only the latest timeout task is kept, and each new request
     * cancels the previous one.
     */
    private Timer timer = new Timer();
    private TimerTask openDoorTimeoutTask = null;

    /**
     * Sends the one-key open command for the current room and gate, then arms an 8000 ms timeout.
     * The gate id is 0 when the house has no gates or the stored id cannot be parsed.
     */
    private void sendOpenDoor() {
        // 一键开门
        Long gateId = 0l;
        List<DBGate> gates = SessionManager.getInstance().getCurrentHouse().getGates();
        if (gates != null && gates.size() > 0) {
            try {
                gateId = Long.valueOf(gates.get(selectedGateIndex).getGate_id());
            } catch (Exception ex) {
                gateId = 0l;
            }
        }

        // roomId was refreshed from the current house in openDoor just before this call.
        DoorCommands.openDoorOneKey(SessionManager.getInstance()
                        .getCurrentUser().getMobile_device_id(), Long.valueOf(roomId),
                SessionManager.getInstance().getCurrentHouse().getRoom_no(), gateId);

        if (openDoorTimeoutTask != null)
            openDoorTimeoutTask.cancel();

        // If no reply cancels it within 8 seconds, the task re-enables opening and shows the
        // password dialog on the UI thread, so the user can fall back to the code.
        openDoorTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canOpenDoor = true;
                        showPasswordDialog("");
                    }
                });
            }
        };
        timer.schedule(openDoorTimeoutTask, 8000l);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // A running animation is ended before the fragment goes.
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator = null;
        }

        // Both unregister calls match the registrations in onActivityCreated.
        EventBus.getDefault().unregister(this);

        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        // a pending open-door timeout would call the gone activity
        timer.cancel();
    }

    private void updateState(int status) {
    }

    /**
     * Parses each socket message once as BaseReply to read cmd, then again as the concrete type
     * where needed; messages without a cmd are dropped.
     */
    @Override
    public void onRecv(String message) {
        BaseReply reply = gson.fromJson(message, BaseReply.class);
        if (reply == null || reply.getCmd() == null) {
            return;
        }

        String cmd = reply.getCmd();
        // A reply to the open request re-enables opening; a failed reply shows the password dialog
        // with the server's notice text, and an unparsable one shows it without a title, both only
        // while MainActivity is on top.
        if (cmd.equals("open_door_reply")) {
            OpenDoorReply openDoorReply = gson.fromJson(message,
                    OpenDoorReply.class);
            canOpenDoor = true;
            if (ActivityStack.isFirst(MainActivity.class)) {
                if (openDoorReply != null) {
                    if (!openDoorReply.is_success()) {
                        showPasswordDialog(openDoorReply.getNotice_content());
                    }
                }else{
                    showPasswordDialog("");
                }
            }

            // The timeout is cancelled on this reply, so its dialog does not follow.
            if (openDoorTimeoutTask != null)
                openDoorTimeoutTask.cancel();
        } else if (cmd.equals("open_door_success")) {
            final OpenDoorAsk openDoorAsk = gson.fromJson(message,
                    OpenDoorAsk.class);
            // The success path runs only while MainActivity is on top; houseState 4 records the
            // opened door.
            if (ActivityStack.isFirst(MainActivity.class) && openDoorAsk != null) {
                canOpenDoor = true;
                houseState = 4;

                handleOpenDoorAsk(openDoorAsk);
            }

            if (openDoorTimeoutTask != null)
                openDoorTimeoutTask.cancel();
        } else if (cmd.equals("login_reply")) {
            // Socket login removes the blocking loader shown on disconnection.
            getCommonDialogManager().unLockLoadData_Block();
        } else if (cmd.equals("save_room_password_reply")) {
            if (reply.is_success()) {
                if (TextUtils.isEmpty(roomPassword)) {
                    roomPassword = "";
                }
            }
        } else if (cmd.equals("open_door_by_shortcut_success")) {
            // Shortcut opens go straight to the ad or success screen, without the MainActivity
            // check or the timeout cancel.
            final OpenDoorAsk openDoorAsk = gson.fromJson(message,
                    OpenDoorAsk.class);
            handleOpenDoorAsk(openDoorAsk);
        }
    }

    /**
     * Shows the opened-door result: an ad when the message names an ad file, otherwise the success
     * screen right away.
     */
    void handleOpenDoorAsk(OpenDoorAsk openDoorAsk) {
        if (!downloadAdIfNeeded(openDoorAsk)) {
            show_opendoor_success_activity();
        }
    }

    /**
     * When external storage is not mounted, ad files go to a download folder under the app path
     * instead; the folder is created if missing.
     */
    private void ensureDownloadDir() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AdResourceManager.resourceDir = StoragePaths.getGlobalAndroidPath(
                    MyApplication.getInstance()) + "download"
                    + File.separator;
        }

        File downloadDir = new File(AdResourceManager.resourceDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }

    /**
     * Returns true when the message names an ad file; the file is then fetched on a new thread
     * and, once saved, an AdModelV2_3 with the local path, link and duration goes to adHandler
     * under code 6066. Returns false when there is no ad file, so the caller shows the success
     * screen.
     */
    private boolean downloadAdIfNeeded(OpenDoorAsk openDoorAsk) {
        boolean ret = true;

        final String ad_file_url = openDoorAsk.getAd_file_url();
        final String ad_link_url = openDoorAsk.getAd_link_url();
        final Long ad_duration = openDoorAsk.getAd_duration();

        if (!StringUtils.isAnyEmpty(ad_file_url)) {
            Runnable downloadRunnable = new Runnable() {
                @Override
                public void run() {
                    // The local name comes from ApiConfig.getUrlFileName of the URL and is placed
                    // under resourceDir, so one URL always maps to one local path.
                    String fileName = ApiConfig.getUrlFileName(ad_file_url);
                    if (!StringUtils.isEmpty(fileName)) {
                        String pathFileName = AdResourceManager.resourceDir
                                + fileName;

                        boolean res = FileUtils.downloadFileByURL(
                                ad_file_url, pathFileName);
                        if (res) {
                            // 判断文件尺寸
                            int[] size = FileUtils.getSize(pathFileName);

                            // 生成ADModel
                            AdModelV2_3 adModel = new AdModelV2_3();
                            adModel.setResource_url(pathFileName);
                            adModel.setLink_url(ad_link_url);
                            adModel.setDuration(ad_duration);

                            Message msg = new Message();
                            msg.what = 6066;
                            msg.obj = adModel;
                            msg.arg1 = size[0];
                            msg.arg2 = size[1];
                            adHandler.sendMessage(msg);
                        }
                    }
                }
            };

            // The download runs on its own thread outside the UI thread, and its result returns
            // through adHandler.
            Thread downloadThread = new Thread(downloadRunnable);
            downloadThread.start();
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Every send failure re-enables opening. A disconnection shows the blocking loader until
     * onOpen, onClose or login_reply removes it; a failed open_door send shows the password dialog
     * when MainActivity is on top.
     */
    @Override
    public void onSendFaild(String cmd, String reason) {
        canOpenDoor = true;
        // 发送失败
        if (reason.equals("disconnecton")) {
            getCommonDialogManager().lockLoadData_Block(
                    getString(R.string.data_loading));
        } else if (cmd.equals("open_door")) {
            updateState(1);
            if (ActivityStack.isFirst(MainActivity.class)) {
                showPasswordDialog("");
            }
        }
    }

    /**
     * Connection opened: opening is allowed again and the loader is removed through mainHandler.
     */
    @Override
    public void onOpen() {
        canOpenDoor = true;
        // 连接成功
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getCommonDialogManager().unLockLoadData_Block();
            }
        });
    }

    /**
     * Connection closed: also removes the loader through mainHandler and allows a new door
     * request.
     */
    @Override
    public void onClose(int code, String reason) {
        canOpenDoor = true;
        // 连接关闭
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getCommonDialogManager().unLockLoadData_Block();
            }
        });
    }

    /**
     * Shows the current password in a dialog that only its OK button closes; a non-empty title
     * replaces the layout's title text.
     */
    private void showPasswordDialog(String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("提示");// 标题

        // 设置对话框内容
        View dialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_home_error, null);
        TextView tvPwd = (TextView) dialogView
                .findViewById(R.id.txt_hint_content1);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle =(TextView) dialogView
                    .findViewById(R.id.txt_hint_title);
            tvTitle.setText(title);
        }
        tvPwd.setText(roomPassword);
        dialog.setView(dialogView);
        dialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown for houses with gate devices but no unit device: the password and a settings hint,
     * closed by OK or after 5000 ms.
     */
    private void showPasswordTipDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("提示");// 标题

        // 设置对话框内容
        View dialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_home_error2, null);
        TextView tvPwd = (TextView) dialogView
                .findViewById(R.id.txt_hint_title);
        tvPwd.setText("开门密码    " + roomPassword);

        TextView tvTip = (TextView) dialogView
                .findViewById(R.id.txt_hint_content);
        tvTip.setText("您可在\"我的\" - \"门禁设置\"中修改密码哦~");

        dialog.setView(dialogView);

        dialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        dialog.setCancelable(false);
        final AlertDialog tipDialog = dialog.create();

        // The handler is built on the calling thread, and the isShowing check skips a dialog
        // already closed by OK.
        Handler dismissHandler = new Handler();
        dismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        }, 5000);

        tipDialog.show();
    }

    /**
     * EventBus calls this on the main thread for each posted BaseEvent; the key selects the
     * reaction.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event != null) {
            if (event.getKey().equals("event_bus_tag_network_change")
                    || event.getKey().equals(
                    "event_bus_tag_refresh_visitors")) {
                // Network change and refresh-visitors events must carry a Boolean; true reloads
                // houses and home data, false sets houseState 3.
                boolean isConnectNetwork = (Boolean) event.getObj();
                if (isConnectNetwork) {
                    loadHouses();
                    loadHomeData();
                } else {
                    houseState = 3;
                    updateState(houseState);
                }
            } else if (event.getKey().equals("event_bus_tag_refresh_home_house")
                    || event.getKey().equals("dealHouseRightNotice")) {
                // House refresh events reload rooms with the loading dialog.
                loadRooms(true);
            } else if (event.getKey().equals("event_bus_tag_refresh_pwd")) {
                // The object is a position in houses; the stored password for that room is copied
                // into the model before it becomes current, so ensureRoomPassword creates a new
                // one only when none is stored.
                int pos = (Integer) event.getObj();
                DBMyHouse model = houses.get(pos);
                titleText.setText(model.toString());
                String roomid = model.getRoom_id();
                DBMyHouse db = MyHouseDao.getDBMyHouseByRoomId(SessionManager
                        .getInstance().getCurrentUser().getPhone(), roomid);
                model.setRoom_pwd(db.getRoom_pwd());
                selectedHouse = model;
                selectedHouseIndex = pos;

                ((ComboBoxAdapter) houseComboBox.getAdapter())
                        .setSelectedIndex(selectedHouseIndex);
                SessionManager.getInstance().setCurrentHouse(model);
                ensureRoomPassword();
                updateState(houseState);
            } else if (event.getKey().equals("event_bus_tag_property_unread")) {
                // The count updates the badge only once the id-1 tile exists; zero or less hides
                // it.
                if (unreadBadge != null) {
                    int count = (Integer) event.getObj();
                    if (count > 0) {
                        unreadBadge.setText(count + "");
                        unreadBadge.setVisibility(View.VISIBLE);
                    } else {
                        unreadBadge.setVisibility(View.GONE);
                    }
                }
            } else if (event.getKey().equals("event_bus_tag_refresh_login_succ")) {
                // After a login, the url of the last handled link is reopened through
                // SyncWebActivity.
                handleLink(lastUrl, 0);
            } else if (event.getKey().equals("event_bus_tag_websocket_login_succ")) {
                // A shortcut open pending from before the socket login; cleared first so it runs
                // once.
                if (AppConfig.getInstance().getKeyShortcutOpenDoor() != -1L) {
                    AppConfig.getInstance().setKeyShortcutOpenDoor(-1L);
                    openDoor();
                }
            }
        }
    }

    /**
     * Reads the url stored under tag_view_first and passes it to handleLink with the listener's
     * mode.
     */
    private void dispatchClick(View v, int needLogin) {
        LogUtils.e("verking", "onClickBusns:  --->" + needLogin + "   " + v.getTag(R.id.tag_view_first));
        if (v != null && v.getTag(R.id.tag_view_first) != null) {
            String url = v.getTag(R.id.tag_view_first).toString();
            handleLink(url, needLogin);
        }
    }

    /**
     * Remembers the url for the post-login replay, even when it is empty or the device-list
     * scheme. Mode 0 opens SyncWebActivity with sign_url, mode 1 opens CommonWebViewActivity;
     * other modes and the device-list scheme open nothing.
     */
    private void handleLink(String url, int needLogin) {
        lastUrl = url;

        if (!StringUtils.isEmpty(url)) {
            if ("gzlife://openDeviceList".equals(url))
                return;

            switch (needLogin) {
                case 0: {
                    Intent intent = new Intent(getContext(), SyncWebActivity.class);
                    intent.putExtra("sign_url", url);
                    ActivityUtils.startActivity(getContext(), intent);
                }
                break;

                case 1: {
                    Intent intentNew = new Intent(getContext(), CommonWebViewActivity.class);
                    intentNew.putExtra("key_weburl_code", url);
                    ActivityUtils.startActivity(getContext(), intentNew);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Url of the last link handled, replayed after a refresh-login event.
     */
    private String lastUrl;

    /**
     * Built in initClickListeners before any binding and shared by the link images: the login path
     * dispatches mode 0, the app path mode 1.
     */
    private LoginCheckClickListener loginClickListener;
    private LoginCheckClickListener appClickListener;

    /**
     * Banner callback: a non-empty list shows the cycle view with one page per entry, and a null
     * or empty list hides it.
     */
    @Override
    public void onSuccCreateSlidesView(List<HomeData> adResultDetails) {
        List<CycleViewItem> list = new ArrayList<CycleViewItem>();
        if (adResultDetails != null && adResultDetails.size() > 0) {
            imageCycleView.setVisibility(View.VISIBLE);
            for (HomeData hd : adResultDetails) {
                list.add(new CycleViewItem(hd.getImg(), "", hd.getUrl()));
            }
            imageCycleView.loadData(list);
        } else {
            imageCycleView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches MainActivity's tab; the cast requires the host activity to be MainActivity.
     */
    public void gotoPage(MainActivity.FragmentEnum fragmentEnum) {
        MainActivity main = (MainActivity) getActivity();
        main.setTabSelection(fragmentEnum);
    }

    /**
     * Opens door settings with the house list and whether a house is bound, which is false only
     * while houseState is 0.
     */
    public void gotoDoorSet() {
        Intent intent = new Intent(getActivity(), OpenWaysActivity.class);
        boolean isBinded = true;
        if (houseState == 0) {
            isBinded = false;
        }

        intent.putExtra("param_binded", isBinded);
        intent.putExtra("KEY_HOUSE_LIST", (Serializable) houses);

        ActivityUtils.startActivity(getActivity(), intent);
    }

    /**
     * 一键开门
     */
    public void openDoor() {
        // Checks in order: a pending request, no house, no network (failure screen with the
        // password), then the house's devices. A unit device sends the command when houses and
        // roomId are present; gate devices only show the password tip; otherwise a toast tells the
        // user.
        if (canOpenDoor) {
            if (houseState == 0) {
                ToastUtil.show(getActivity(), R.string.txt_no_house_title);
            } else if (!NetworkUtils.isNetworkConnected(getActivity())) {
                show_opendoor_fail_activity();
            } else if (selectedHouse != null) {
                if (selectedHouse.getHas_unit_device() > 0) {
                    roomId = SessionManager.getInstance().getCurrentHouse()
                            .getRoom_id();
                    if (houses != null && houses.size() > 0
                            && !TextUtils.isEmpty(roomId)) {
                        // Cleared before sending, so taps during the request are ignored until a
                        // reply, failure or timeout.
                        canOpenDoor = false;
                        sendOpenDoor();
                        onUmEvent("GZ_APP_OPEN_DOOR_OPENED");
                    }
                } else if (selectedHouse.getGate_device_count() > 0) {
                    showPasswordTipDialog();
                } else {
                    ToastUtil.show(getActivity(), "您当前的房屋暂未安装楼宇对讲机");
                }
            }
        }
    }

    /**
     * Tag 1 marks success for OpenDoorTipActivity.
     */
    public void show_opendoor_success_activity() {
        Intent intent = new Intent(getActivity(), OpenDoorTipActivity.class);
        intent.putExtra("param_OpenDoorTipActivity_tag", 1);
        ActivityUtils.startActivity(getActivity(), intent);
    }

    /**
     * Tag 0 marks failure, and the password is passed along with it.
     */
    public void show_opendoor_fail_activity() {
        Intent intent = new Intent(getActivity(), OpenDoorTipActivity.class);
        intent.putExtra("param_OpenDoorTipActivity_tag", 0);
        intent.putExtra("param_OpenDoorTipActivity_pwd",
                roomPassword);
        ActivityUtils.startActivity(getActivity(), intent);
    }

    /**
     * Builds the two link listeners with click types 0 and 1; each forwards the tapped view to
     * dispatchClick with the matching mode.
     */
    private void initClickListeners() {
        loginClickListener = new LoginCheckClickListener()
                .setContext(getActivity()).setClickType(0)
                .setOnAppClickListener(new AppClickCallback() {
                    @Override
                    public void onAppClick(Context context, Intent intent, View v) {
                        LogUtils.e("verking", "onAppClick:  --->" + v.getId() + "/n");
                        dispatchClick(v, 0);
                    }
                });

        appClickListener = new LoginCheckClickListener()
                .setContext(getActivity()).setClickType(1)
                .setOnAppClickListener(new AppClickCallback() {
                    @Override
                    public void onAppClick(Context context, Intent intent, View v) {
                        LogUtils.e("verking", "onAppClick:  --->" + v.getId() + "/n");
                        dispatchClick(v, 1);
                    }
                });
    }

}

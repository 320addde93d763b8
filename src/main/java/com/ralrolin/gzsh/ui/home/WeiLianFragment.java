/*
 * Shows two lists for the WeiLian tab. The user's devices are fetched through DeviceApi with the
 * session token when the view is built, on pull-to-refresh and on a refresh event. A
 * hot-recommendation image strip is fetched from ApiConfig.IOT_LIST_URL each time the tab is
 * shown. The hot list is fetched from a thread-pool task, handed to messageHandler and rendered
 * there; isLoading is set before the fetch and cleared on error or after rendering, so overlapping
 * fetches are skipped. Tapping a hot item records its URL in linkUrl, and the login-success event
 * later reopens that URL in SyncWebActivity.
 */
package com.ralrolin.gzsh.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrolin.biz.api.DeviceApi;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.model.home.HomeData;
import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.biz.model.lifesense.LsDeviceResult;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.service.AppClickCallback;
import com.ralrolin.gzsh.service.LoginCheckClickListener;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.SyncWebActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.AddDeviceActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.viewholder.DeviceItemView;
import com.ralrolin.gzsh.ui.viewholder.WeiLianImageView;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WeiLianFragment extends BaseFragment {
    private LinearLayout listLayout;
    private LinearLayout devicesLayout;
    private LinearLayout hotLayout;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    /**
     * Last clicked hot-item URL, null until an item is clicked; onEventMainThread reads it again
     * after a login succeeds.
     */
    private String linkUrl;

    /**
     * True from the start of a hot-list fetch until the result is rendered or the request fails.
     */
    private boolean isLoading;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_weilian, null);
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    /**
     * Casts the host to MainActivity to install the toolbar as its action bar, so this fragment
     * has to live in MainActivity. The device list stays hidden until loadDevices gets a
     * successful, non-empty result.
     */
    private void initView( View rootView ) {
        MainActivity activity = (MainActivity) getActivity();
        this.toolbar = (Toolbar) rootView.findViewById(R.id.id_toolbar);
        if ( toolbar != null ) {
            activity.setSupportActionBar(this.toolbar);
            toolbar.setTitle("");
            toolbar.setOnMenuItemClickListener(menuItemListener);
        }
        listLayout = (LinearLayout) rootView.findViewById(R.id.layout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        listLayout.setVisibility(View.GONE);
        devicesLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        hotLayout = (LinearLayout) rootView.findViewById(R.id.hot_layout_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDevices();
            }
        });
        // 加载数据
        loadDevices();
    }

    /**
     * 加载数据
     */
    private void loadHotListIfIdle() {
        // Skips the fetch when one is already running or there is no network. Offline, isLoading
        // stays false, so the next onShow tries again.
        if( !isLoading ) {
            if( NetworkUtils.isNetworkConnected(getActivity()) ) {
                isLoading = true;
                ThreadPoolUtil.executeMore(new Runnable() {
                    @Override
                    public void run() {
                        fetchHotList();
                    }
                });
            }
        }

    }

    /**
     * Runs on the pool thread. The response is forwarded to messageHandler instead of being
     * rendered here, while an error only releases isLoading so a later show can retry.
     */
    private void fetchHotList() {
        new DownloadRequest.Builder()
                .url(ApiConfig.IOT_LIST_URL)
                .get(new ResponseCallback<String>() {
                    @Override
                    public void onError( Request request, Exception e ) {
                        super.onError(request, e);
                        isLoading = false;
                    }

                    @Override
                    public void onResponse( String result ) {
                        Message message = new Message();
                        message.what = 1;
                        message.obj = result;
                        messageHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Created at field initialisation, so it runs on the looper of the thread that builds the
     * fragment; it treats every message as a hot-list JSON string.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage( Message msg ) {
            renderHotList((String) msg.obj);
        }
    };

    /**
     * 渲染热门推荐
     * @param result
     */
    private void renderHotList( String result ) {
        // Clears the old strip first, so a repeated show replaces the items instead of appending
        // to them. The result is parsed as a JSON array of HomeData, giving one WeiLianImageView
        // per element, in order.
        hotLayout.removeAllViews();
        Gson gson = new Gson();
        List<HomeData> weiLianData = gson.fromJson(result, new TypeToken<List<HomeData>>() {}.getType());
        for ( final HomeData homeData : weiLianData ) {
            WeiLianImageView imageView = new WeiLianImageView(hotLayout.getContext());
            imageView.setData(homeData.getAndroid_img());
            imageView.setTag(R.id.tag_view_refrsh_login, "event_bus_tag_refresh_login_succ");
            // url_type 1 wraps the SyncWebActivity launch, with the URL as sign_url, in
            // LoginCheckClickListener with click type 0. Every other type opens the URL with
            // whatever app handles ACTION_VIEW.
            if( homeData.getUrl_type() == 1 ) {
                imageView.setOnClickListener(new LoginCheckClickListener().setContext(getContext()).setClickType(0).setOnAppClickListener(new AppClickCallback() {
                    @Override
                    public void onAppClick( Context context, Intent intent, View v ) {
                        // Stored before launching, so the login-success event can reopen the same
                        // link.
                        linkUrl = homeData.getUrl();
                        Intent urlIntent = new Intent(getContext(), SyncWebActivity.class);
                        urlIntent.putExtra("sign_url", linkUrl);
                        ActivityUtils.startActivity(getContext(), urlIntent);
                    }
                }));
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        linkUrl = homeData.getUrl();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(homeData.getUrl()));
                        startActivity(intent);
                    }
                });
            }
            hotLayout.addView(imageView);
        }
        // Cleared here rather than in onResponse, so a new fetch cannot start until the previous
        // result is on screen.
        isLoading = false;
    }


    /**
     * Requests are sent through BaseFragment.executeCmd, and both callbacks stop the refresh
     * spinner. Only code 1 with at least one device shows listLayout, after the old rows are
     * removed. Code 1 with an empty list, any other code, or a failed request hides it.
     */
    private void loadDevices() {
        executeCmd(
                DeviceApi.devices(SessionManager.getInstance().getCurrentUser().getToken()),
                new ResponseCallback<LsDeviceResult>() {
                    @Override
                    public void onError( Request request, Exception e ) {
                        refreshLayout.setRefreshing(false);
                        listLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse( LsDeviceResult result ) {
                        refreshLayout.setRefreshing(false);
                        if( result.getCode() == 1 ) {
                            listLayout.setVisibility(View.VISIBLE);
                            devicesLayout.removeAllViews();
                            if( result.getData().size() > 0 ) {
                                for ( LsDevice device : result.getData() ) {
                                    DeviceItemView itemView = new DeviceItemView(getActivity());
                                    itemView.setData(device, null);
                                    devicesLayout.addView(itemView);
                                }
                            } else {
                                listLayout.setVisibility(View.GONE);
                            }

                        } else {
                            listLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick( MenuItem menuItem ) {
            switch ( menuItem.getItemId() ) {
                // Without a login, this opens LoginActivity tagged with the WEILIAN fragment enum
                // instead of AddDeviceActivity.
                case R.id.action_add:
                    if( !SessionManager.getInstance().isUserLogin() ) {
                        // 去登陆
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("fragment", MainActivity.FragmentEnum.WEILIAN);
                        ActivityUtils.startActivity(getActivity(), intent);
                        return true;
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AddDeviceActivity.class);
                        ActivityUtils.startActivity(getActivity(), intent);
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hot-list loading is tied to onShow rather than initView, and loadHotListIfIdle drops calls
     * while a fetch is still running.
     */
    @Override
    public void onShow() {
        super.onShow();

        // 加载网络数据
        loadHotListIfIdle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread. The refresh key reloads devices, and the
     * login-success key reopens linkUrl in SyncWebActivity.
     */
    public void onEventMainThread( BaseEvent baseEvent ) {
        if( baseEvent != null ) {
            if( baseEvent != null && baseEvent.getKey().equals("event_bus_tag_weilian_fresh") ) {
                loadDevices();
            } else if ( baseEvent != null && baseEvent.getKey().equals("event_bus_tag_wei_lian_login_succ") ) {

                Intent urlIntent = new Intent(getContext(), SyncWebActivity.class);
                urlIntent.putExtra("sign_url", linkUrl);
                ActivityUtils.startActivity(getContext(), urlIntent);

            }
        }
    }
}

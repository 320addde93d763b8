/*
 * Runs the app's tabbed main screen. Each FragmentEnum value ties a radio button and a clickable
 * tab layout to a fragment class and an analytics key, and setTabSelection creates each fragment
 * the first time its tab opens, then hides or shows fragments in one transaction. If the launch
 * intent lacks "key_not_destory", the activity opens the welcome screen and finishes itself 200 ms
 * later. When a user is logged in, it loads pending invites, house-right notices, property notices
 * and the unread visitor count. Pool threads write notices through the DAOs and report counts back
 * through the handler or EventBus; these counts drive the dot on the Me tab and the badge on the
 * property tab. EventBus events and scan results then trigger more refreshes, tab switches, logout
 * on token expiry and QR-code handling.
 */
package com.ralrolin.gzsh;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ralrolin.biz.api.ClientApi;
import com.ralrolin.biz.api.DeviceApi;
import com.ralrolin.biz.api.HouseNoticeApi;
import com.ralrolin.biz.api.NoticeApi;
import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.HouseRightNoticeDao;
import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.dao.db.VisitorDao;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.lifesense.LsDeviceBindResult;
import com.ralrolin.biz.model.lifesense.ScanBindUserData;
import com.ralrolin.biz.model.lifesense.ScanUserBindResult;
import com.ralrolin.biz.model.my.HouseRightNoticeModel;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.biz.model.property.NoticeModelResult;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.PreferenceStore;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.service.AppClickCallback;
import com.ralrolin.gzsh.service.AppStartDispatcher;
import com.ralrolin.gzsh.service.LoginCheckClickListener;
import com.ralrolin.gzsh.service.ad.ResourceStartListener;
import com.ralrolin.gzsh.service.bis.contact.InviteModel;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.LoginActivity;
import com.ralrolin.gzsh.ui.activity.QRCode.QRCode2OtherUserActivity;
import com.ralrolin.gzsh.ui.activity.QRCode.QRCode2OtherUserResultActivity;
import com.ralrolin.gzsh.ui.activity.WelcomeActivity;
import com.ralrolin.gzsh.ui.activity.lifesense.WIFIDeviceActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.ui.home.BrowserFragment;
import com.ralrolin.gzsh.ui.home.HomeFragment;
import com.ralrolin.gzsh.ui.home.LifeFragment;
import com.ralrolin.gzsh.ui.home.MeFragment;
import com.ralrolin.gzsh.ui.home.WeiLianFragment;
import com.ralrolin.gzsh.util.Base64Coder;
import com.ralrolin.gzsh.util.NoticeDateComparator;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.ralrolin.httputils.request.DownloadRequest;
import com.squareup.okhttp.Request;
import com.youzan.sdk.YouzanSDK;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	String TAG = "MainActivity";

	/**
	 * Fragments created so far, keyed by their tab's button id. A tab that was never opened has no
	 * entry, so lookups such as fragments.get(R.id.rb_mine) can return null.
	 */
	private final SparseArray<BaseFragment> fragments = new SparseArray<>();

	/**
	 * buttonMap is keyed by button id and layoutMap by layout id; initTabViews fills both once,
	 * for every FragmentEnum value.
	 */
	private final SparseArray<RadioButton> buttonMap = new SparseArray<>();
	private final SparseArray<ViewGroup> layoutMap = new SparseArray<>();

	/**
	 * Count badge inside the property tab layout, driven by setIconCountVisibility.
	 */
	private Button iconCountButton;

	/**
	 * Dot inside the Me tab layout, visible while either stored unread count is above zero.
	 */
	private ImageView iconPointView;

	//未读消息数
	private int unReadCount;
	/**
	 * A pool thread writes this in loadUnreadVisitorCount; the main thread reads it once the
	 * handler receives what 3.
	 */
	private int unReadVisitorCount;
	private PreferenceStore sharedPrefs;
	private AlertDialog inviteDialog;
	/**
	 * Set from "key_refresh_data" only when handleIntent runs for a new intent.
	 */
	private boolean shouldRefreshData;
	/**
	 * Top open-door button; setTabSelection unchecks it on every tab change, so it never stays
	 * checked alongside a tab.
	 */
	RadioButton openDoorTopButton;
	/**
	 * Time of creation or of the last invite response. setTabSelection re-runs the invite and
	 * house-right checks only after more than 60 s have passed since this time.
	 */
	private long lastRefreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backMode = 4;
		// Setting the clock here means a tab switch in the first minute does not repeat the
		// fetches that refreshIfLoggedIn starts below.
		lastRefreshTime = System.currentTimeMillis();
		sharedPrefs=new PreferenceStore(activity, ApiConfig.appTag);
		// Without this extra set to true, the welcome screen opens and finish runs 200 ms later.
		// The rest of onCreate still runs, so views, listeners and EventBus registration are set
		// up, and onDestroy undoes the registration.
		boolean notDestroy=getIntent().getBooleanExtra("key_not_destory", false);
		if (!notDestroy) {
			Intent intent = new Intent();
			intent.setClass(this, WelcomeActivity.class);
			ActivityUtils.startActivity(this, intent);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 200);
		}
		// Must run before initListeners and before any setTabSelection call, because both read
		// buttonMap, layoutMap and openDoorTopButton.
		initTabViews();
		initListeners();
		//注册到事件路由
		EventBus.getDefault().register(this);
		// Runs after registration, so the events that this background work posts reach
		// onEventMainThread.
		refreshIfLoggedIn();
		// Passing true marks the creation path, so the refresh-flag branch in handleIntent is
		// skipped here.
		handleIntent(getIntent(),true);
		handleAdLink(getIntent());
		loadIceServers();
	}

	/**
	 * Sends network type, operator, OS level, app version, token and device id, and stores the raw
	 * response string on SessionManager as iceServersJson for other code to read.
	 */
	private void loadIceServers() {
		String network_operator = ((android.telephony.TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		String network_type = ActivityUtils.getNetworkType(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("network_type",network_type);
		params.put("network_operator",network_operator);
		// SDK_INT is sent as a decimal string, for example "23".
		params.put("os_version",Build.VERSION.SDK_INT+"");
		params.put("os","Android");
		params.put("token",SessionManager.getInstance().getCurrentUser().getToken());
		params.put("app_version","2.9.3");

		// Appending "" turns the device id into text, and that text is used both as a parameter
		// and as the call's client id.
		String clientId=SessionManager.getInstance().getCurrentUser().getMobile_device_id()+"";
		params.put("client_id",clientId);
		executeCmd(ClientApi.getIceServers(params,clientId), new BaseResultCallback<String>(){

			@Override
			public void onResponse(String response) {
				SessionManager.getInstance().iceServersJson = response;
			}
		});
	}

	/**
	 * Opens a non-empty "key_ad_link_url" extra in the in-app web view. It is called both on
	 * creation and on each new intent.
	 */
	private void handleAdLink(Intent newIntent) {
		String adLinkUrl=newIntent.getStringExtra("key_ad_link_url");
		if(!StringUtils.isEmpty(adLinkUrl)){
			Intent intent = new Intent(activity,
					CommonWebViewActivity.class);
			intent.putExtra("key_weburl_code",adLinkUrl);
			ActivityUtils.startActivity(this, intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		//启动服务调度者
		startServiceDispatch();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passing false lets a reused activity act on "key_refresh_data".
		handleIntent(intent, false);
		handleAdLink(intent);
	}

	/**
	 * Selects the tab named by the "fragment" extra; setTabSelection turns null into HOME. For the
	 * neighbour tab with a URL, it loads that URL in the browser fragment. Only for new intents
	 * with key_refresh_data true, it refreshes MeFragment if one exists and posts
	 * "event_bus_tag_refresh_visitors". This activity answers that event by calling
	 * refreshIfLoggedIn.
	 */
	private void handleIntent(Intent intent,boolean ifOncreate){
		// 设置要默认显示的Fragment
		FragmentEnum fragment = (FragmentEnum) intent.getSerializableExtra("fragment");
		setTabSelection(fragment);
		String neiUrl=intent.getStringExtra("key_fragment_url");
		// The cast relies on setTabSelection above having stored the neighbour fragment. That
		// method's login early return applies only to the Me and WeiLian tabs.
		if(fragment==FragmentEnum.NEIGHBOUR&&!StringUtils.isEmpty(neiUrl)){
			((BrowserFragment) fragments.get(fragment.buttonId)).gotoWebUrl(neiUrl);
		}
        if(ifOncreate==false){
            shouldRefreshData=intent.getBooleanExtra("key_refresh_data",false);
            if(shouldRefreshData){
                MeFragment meFragment= (MeFragment) fragments.get(R.id.rb_mine);
                if(meFragment!=null){
                    meFragment.refreshData();
                }
				boolean isConnectNetwork;//有网络连接了尝试请求
				if(NetworkUtils.isNetworkConnected(activity)){
					isConnectNetwork=true;//有网络连接了尝试发送
				}else{
					isConnectNetwork=false;//及时没有网络连接了也尝试发送
				}
                // The flag carries the network state, and every subscriber receives the event,
                // this activity included.
                EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_visitors",isConnectNetwork));
            }
        }
	}

	/**
	 * Waits 3 s after onStart, then registers the ResourceStartListener with AppStartDispatcher
	 * and dispatches with this activity as context.
	 */
	private void startServiceDispatch() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//服务广告需要启动的服务
				AppStartDispatcher.getInstance().addListener(ResourceStartListener.getMe());
				//服务执行
				AppStartDispatcher.getInstance().dispatch(MainActivity.this);
			}
		},3000);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * Walks FragmentEnum in declaration order and caches each tab's button and layout. The
	 * property layout holds the count badge and the mine layout holds the dot.
	 */
	private void initTabViews() {

		for (FragmentEnum fragment : FragmentEnum.values()) {
			ViewGroup viewGroup = (ViewGroup) findViewById(fragment.layoutId);
			buttonMap.put(fragment.buttonId,
					(RadioButton) findViewById(fragment.buttonId));
			layoutMap.put(fragment.layoutId, viewGroup);
			if (fragment.layoutId == R.id.layout_property) {
				iconCountButton = (Button) viewGroup
						.findViewById(R.id.btn_icon_count);
			}
			if (fragment.layoutId == R.id.layout_mine) {
				iconPointView = (ImageView) viewGroup
						.findViewById(R.id.btn_icon_point);
			}
		}
		openDoorTopButton=((RadioButton) findViewById(R.id.layout_opendoor_top));
	}

	/**
	 * Every tab layout routes clicks to this activity's onClick. The top open-door button goes
	 * through LoginCheckClickListener, whose callback opens the door through the HomeFragment when
	 * that fragment exists. Finally it shows the tab named by the launch intent.
	 */
	private void initListeners() {
		for (int i = 0,len=layoutMap.size(); i < len; i++) {
			layoutMap.valueAt(i).setOnClickListener(this);
		}
		findViewById(R.id.layout_opendoor_top).setOnClickListener(new LoginCheckClickListener().setContext
				(this).setClickType
				(0).setOnAppClickListener(new AppClickCallback() {
			@Override
			public void onAppClick(Context context, Intent intent, View v) {
				// The HOME tab is keyed by R.id.rb_life, as FragmentEnum.HOME declares.
				HomeFragment fragment= (HomeFragment) fragments.get(R.id.rb_life);
				if(fragment != null) {
					fragment.openDoor();
				}
			}
		}));
		// handleIntent in onCreate selects a tab from this same extra a second time.
		final FragmentEnum defaultFragment =(FragmentEnum) getIntent().getSerializableExtra("fragment");
		// 显示默认Fragment
		setTabSelection(defaultFragment);
	}

	@Override
	public void onClick(View v) {
		LogUtils.d(TAG, "click");
		// Only ids that match a FragmentEnum layoutId switch tabs; clicks from any other view do
		// nothing.
		int id = v.getId();
		for (FragmentEnum fragmentEnum : FragmentEnum.values()) {
			if (fragmentEnum.layoutId == id) {
				setTabSelection(fragmentEnum);
				break;
			}
		}
	}

	/**
	 * A null argument becomes HOME. The Me and WeiLian tabs need a login; without one,
	 * LoginActivity opens and the tab does not change. If the fragment is already in front, only
	 * the button states change. Otherwise every created fragment is hidden, and the target is
	 * either created and added or shown again, then the analytics key is reported.
	 */
	public void setTabSelection(FragmentEnum fragmentEnum) {
		if (fragmentEnum == null) {
			fragmentEnum = FragmentEnum.DEFAULT;
		}
		String me=MeFragment.class.getName();
		String weiLian=WeiLianFragment.class.getName();

		if((me.equals(fragmentEnum.fragmentClass.getName())||weiLian.equals(fragmentEnum.fragmentClass.getName()))
				&&!SessionManager.getInstance().isUserLogin()){
			Intent intent = new Intent(activity,
					LoginActivity.class);
			ActivityUtils.startActivity(activity, intent);
			return;
		}

		//尝试性在做几次处理
		if(System.currentTimeMillis()-lastRefreshTime> 60000L&&NetworkUtils.isNetworkConnected(this)&&SessionManager.getInstance().isUserLogin()){
			checkInviteNotice();
			loadHouseRightNotice();
		}

		// 改变选中的Button状态
		final RadioButton button = buttonMap.get(fragmentEnum.buttonId);
		if (!button.isChecked()) {
			button.setChecked(true);
		}

		// The top door button is cleared even when the tab was already checked.
		openDoorTopButton.setChecked(false);

		// 如果Fragment正在用户面前展示则什么都不做
		BaseFragment fragment = fragments.get(fragmentEnum.buttonId);
		if (fragment != null && fragment.isFront()) {
			return;
		}

		// 隐藏所有的Fragment
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// This loop also hides the target when it already exists; the show call below makes it
		// visible again within the same transaction.
		for (int i = 0,len=fragments.size(); i < len; i++) {
			transaction.hide(fragments.valueAt(i));
		}

		// 新建fragment
		if (fragment == null) {
			// newInstance needs a public no-argument constructor. If it fails, the stack trace is
			// printed, no entry is stored, and the commit applies only the hides.
			try {
				fragment = fragmentEnum.fragmentClass.newInstance();
				fragments.put(fragmentEnum.buttonId, fragment);
				transaction.add(R.id.tabcontent, fragment);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} else {//重新显示该fragment
			// Selecting the home tab again while it is hidden scrolls its content back to the top.
			if(fragmentEnum==FragmentEnum.HOME){
				((HomeFragment) fragment).smoothToTop();
			}
			transaction.show(fragment);
		}
		// commitAllowingStateLoss does not throw when state has already been saved, for example
		// when the call comes from an event; the change may then be lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();
		onUmEvent(fragmentEnum.umEvent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-open invite dialog so its window does not outlive the activity.
		if(inviteDialog!=null&&inviteDialog.isShowing()){
			inviteDialog.dismiss();
			inviteDialog = null;
		}
		//取消注册
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Dispatches on the main thread by exact key string. "event_bus_tag_refresh_vistor" and
	 * "event_bus_tag_refresh_visitors" are distinct keys with different actions.
	 */
	public void onEventMainThread(BaseEvent baseEvent){
		if(baseEvent!=null){
			if(baseEvent.getKey().equals("event_bus_tag_refresh_vistor")){
				loadUnreadVisitorCount();
			}else if(baseEvent.getKey().equals("dealHouseRightNotice")){
				checkInviteNotice();
				loadHouseRightNotice();
			}else if(baseEvent.getKey().equals("event_bus_tag_refresh_home_house")){
				if(baseEvent.getObj()!=null){
					// The cast expects an Integer, which is what saveHouseRightNotices posts; this
					// runs setIconPointVisibility a second time with the count the handler already
					// applied.
					int count =  (int) baseEvent.getObj();
					setIconPointVisibility(count, unReadVisitorCount);
				}
			}else if(baseEvent.getKey().equals("event_bus_tag_property_server_fresh")){//通知
				loadPropertyNotice();
			}else if(baseEvent.getKey().equals("event_bus_tag_refresh_visitors")){//通知网络状态变更
				// The refresh that handleIntent requests comes back through this branch.
				refreshIfLoggedIn();
			}else if(baseEvent!=null&&baseEvent.getKey().equals("event_bus_tag_wei_lian_login_succ")){//登录后到微联自动切换
				setTabSelection(FragmentEnum.WEILIAN);
			}else if(baseEvent.getKey().equals("event_bus_GO_TO_OPEN_DOOR")){//网页一键开门: 同顶部开门按钮
				// performClick goes through LoginCheckClickListener, so the same login check
				// applies as for a real tap.
				openDoorTopButton.performClick();
			}

		}
	}

	/**
	 * Starts four independent loads that report back asynchronously, so they can finish in any
	 * order.
	 */
	private void refreshIfLoggedIn() {
		if (SessionManager.getInstance().isUserLogin()) {
			loadUnreadVisitorCount();
			checkInviteNotice();
			loadHouseRightNotice();
			loadPropertyNotice();
		}
	}


	/**
	 * Dismisses any open invite dialog first, so at most one is on screen. A non-empty response
	 * sets the dot from the invite count and the stored visitor count. It then shows a
	 * non-cancelable dialog for the first invite only: accept sends "1" and refuse sends "2".
	 */
	private void checkInviteNotice() {
		if(inviteDialog!=null&&inviteDialog.isShowing()) {
			inviteDialog.dismiss();
			inviteDialog = null;
		}
		String token=SessionManager.getInstance().getCurrentUser().getToken();
		executeCmd(ResidentApi.getUntreatedList(token), new ResponseCallback<List<InviteModel>>() {

					@Override
					public void onResponse(List<InviteModel> response) {
						// Updated on every response, empty lists included, which restarts the 60 s
						// window in setTabSelection.
						lastRefreshTime=System.currentTimeMillis();
						if (response != null && response.size() > 0) {
							setIconPointVisibility(response.size(), unReadVisitorCount);
							final InviteModel model = response.get(0);
							final String mInviteId = model.getId();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            // The parts are joined with no separator; for example "A", "B" and
                            // "101" give "AB101".
                            String address = model.getCommunity_name() + model
                                    .getBuilding_name() + model.getRoom_no();
                            dialog.setTitle(address);
                            dialog.setMessage(model.getInviter_name() + getString(R.string.txt_message_info));
                            dialog.setPositiveButton(getString(R.string.txt_notice_accept), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //调用服务接口处理
                                    dealInvite(mInviteId, "1");
                                }

                            });
                            dialog.setNegativeButton(getString(R.string.txt_refuse), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
											//调用服务接口处理
                                    dealInvite(mInviteId, "2");
                                }

                            });
                            // Because it cannot be cancelled, the user must choose accept or
                            // refuse to close it.
                            dialog.setCancelable(false);
                            inviteDialog = dialog.show();
                        }
					}

					@Override
					public void onError(Request request, Exception e) {
						super.onError(request, e);
					}
				},false);
	}

	/**
	 * Sends the decision for one invite. When the code is 12001 and the user accepted, it posts
	 * "dealHouseRightNotice", so onEventMainThread fetches invites and notices again and the next
	 * pending invite appears. A refusal with that code does nothing more, and any other code shows
	 * the server message.
	 */
	private void dealInvite(final String mInviteId, final String is_accept) {
		executeCmd(HouseNoticeApi.dealHouseRightNotice(SessionManager
						.getInstance().getCurrentUser().getToken(), mInviteId, is_accept),
				new BaseResultCallback<BaseResult>() {

					@Override
					public void onResponse(BaseResult response) {
						if (response.getCode() == 12001) {//接受了邀请
							if ("1".equals(is_accept)) {
								EventBus.getDefault().post(new BaseEvent(
										"dealHouseRightNotice"));
							}
                        } else {
                            showMessage(response.getMsg());
						}
					}
				});
	}

	/**
	 * 设置提示点的可见性
	 */
	public void setIconPointVisibility(int unReadCount, int unReadVistor) {
		// Both counts are stored so later callers can pass one of them unchanged; handler case 2,
		// for example, passes a new notice count with the stored visitor count. Example: counts 0
		// and 2 show the dot, while 0 and 0 hide it. A Me fragment in front is told to redraw
		// through onShow.
		this.unReadCount=unReadCount;
		this.unReadVisitorCount=unReadVistor;
		if (unReadCount > 0||unReadVistor>0) {
			iconPointView.setVisibility(View.VISIBLE);
		} else {
			iconPointView.setVisibility(View.GONE);
		}
		BaseFragment fragment=fragments.get(R.id.rb_mine);
		if(fragment!=null&&fragment.isFront()){
			fragment.onShow();
		}
	}

	/**
	 * 设置物业icon
	 */
	public void setIconCountVisibility(int count) {
		// Example: a count of 3 shows the badge with "3"; zero or a negative count hides it.
		if (count > 0) {
			iconCountButton.setVisibility(View.VISIBLE);
			iconCountButton.setText(String.valueOf(count));
		} else {
			iconCountButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads unread visitors on a pool thread, and a null list counts as zero. Message what 3 then
	 * recomputes the dot on the main thread, using the stored unReadCount and the new visitor
	 * count.
	 */
	private void loadUnreadVisitorCount() {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				String phone = SessionManager.getInstance().getCurrentUser()
						.getPhone();
				List<DBVisitor> list = VisitorDao
						.getAllVisitorByPhoneUnRead(phone);
				//更新未读数
				unReadVisitorCount=0;
				if (list != null) {
					//更新未读数
					unReadVisitorCount=list.size();
				}
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Saves only non-empty responses; an empty or null list leaves the dot unchanged.
	 */
	private void loadHouseRightNotice() {
		String token=SessionManager.getInstance().getCurrentUser().getToken();
			executeCmd(HouseNoticeApi.getHouseRightNotice(token),new BaseResultCallback<List<HouseRightNoticeModel>>() {
						@Override
						public void onResponse(List<HouseRightNoticeModel> response) {
							if (response != null&&response.size() > 0) {
								saveHouseRightNotices(response);
							}
						}
					},false);

	}

	private void loadPropertyNotice(){
		// The stored date lives under a key that ends with the user's phone, so each account has
		// its own value; "1" is the default when none is stored.
		String date=sharedPrefs.getString("GZ_SP_KEY_PROPERTY_DATE"+SessionManager.getInstance()
				.getCurrentUser().getPhone(),"1");
		String token=SessionManager.getInstance().getCurrentUser().getToken();
		executeCmd(NoticeApi.getNoticeListByDate(token,date,"10"),new ResponseCallback<NoticeModelResult>() {
					@Override
					public void onResponse(NoticeModelResult response) {
						// Only code 1 with a non-empty data list is saved; onError below ignores
						// failures.
						if (response.getCode()==1&&response.getData().size()>0) {
							//保存to db
							saveNotices(response.getData());
						}
					}

					@Override
					public void onError(Request request, Exception e) {
					}
				},false);
	}

	/**
	 * Sorts the caller's list in place with NoticeDateComparator and saves each notice for the
	 * current phone. The first item's date_time becomes the stored date that the next
	 * loadPropertyNotice sends. It then counts unread property notices and posts
	 * "event_bus_tag_property_unread" with that count from the pool thread.
	 */
	private void saveNotices(final List<NoticeModel> list) {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				// 排序
				Collections.sort(list, new NoticeDateComparator());
				//排序后第一项的时间保存到缓存中
				for(int i=0;i<list.size();i++){
					NoticeModel notice=list.get(i);
					PropertyNoticeDao.saveNoticeModel(SessionManager.getInstance()
							.getCurrentUser().getPhone(), notice, false);
					if(i==0){
						sharedPrefs.putString("GZ_SP_KEY_PROPERTY_DATE"+SessionManager.getInstance()
								.getCurrentUser().getPhone(), notice.getDate_time(),true);
					}
				}
				int count=PropertyNoticeDao.getAllUnReadProperty(SessionManager.getInstance()
						.getCurrentUser().getPhone());
                BaseEvent baseEvent=new BaseEvent();
                baseEvent.setKey("event_bus_tag_property_unread");
                baseEvent.setObj(count);
				EventBus.getDefault().post(baseEvent);
			}
		});
	}

	/**
	 * Saves every notice for the phone, then reads the unread count. It sends that count to the
	 * handler as what 2 to update the dot, and posts it as "event_bus_tag_refresh_home_house" for
	 * other subscribers.
	 */
	private void saveHouseRightNotices(final List<HouseRightNoticeModel> list) {
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				String phone = SessionManager.getInstance().getCurrentUser()
						.getPhone();
				for (int i = 0; i < list.size(); i++) {
					HouseRightNoticeDao.saveNoticeModel(list.get(i), phone, 0);
				}
				int count=HouseRightNoticeDao.getUnreadNoticeCount(phone);
				Message msg= new Message();
				msg.what=2;
				msg.obj=count;
				handler.sendMessage(msg);
                EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_home_house",count));
			}
		});
	}

	/**
	 * Created with the activity, so it belongs to the main looper; it carries pool-thread results
	 * to the views and also runs the delayed finish and the delayed dispatch. what 1 carries a
	 * badge count, what 2 a house-right notice count, and what 3 signals a new visitor count.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int count = (int) msg.obj;
				setIconCountVisibility(count);
				break;
			case 2:
				int noticeCount = (int) msg.obj;
				setIconPointVisibility(noticeCount, unReadVisitorCount);
				break;
			case 3:
				setIconPointVisibility(getUnReadCount(), unReadVisitorCount);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_weilian, menu);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Declaration order sets the loop order in initTabViews and onClick. The constructor's tabId
	 * argument is stored as layoutId, and fragmentClass is instantiated by reflection in
	 * setTabSelection.
	 */
	public enum FragmentEnum {
		WEILIAN(R.id.rb_open, R.id.layout_open, WeiLianFragment.class,
				"GZ_APP_TAB_OPEN_DOOR"), HOME(R.id.rb_life,
				R.id.layout_life, HomeFragment.class, "GZ_APP_TAB_LIFE"),
		PROPERTY(R.id.rb_property, R.id.layout_property, LifeFragment.class,
				"GZ_APP_TAB_PROPERTY"), ME(R.id.rb_mine,
				R.id.layout_mine, MeFragment.class, "GZ_APP_TAB_MY"),
		NEIGHBOUR(R.id.rb_neighbours, R.id.layout_neighbours,
				BrowserFragment.class, "GZ_APP_TAB_NEIGHBOUR"), ;
		/**
		 * Used by setTabSelection whenever it receives null.
		 */
		public static final FragmentEnum DEFAULT = HOME;
		public final int buttonId;
		public final int layoutId;
		public final String umEvent;
		public final Class<? extends BaseFragment> fragmentClass;

		private FragmentEnum(int buttonId, int tabId,
							 Class<? extends BaseFragment> fragmentClass, String umEvent) {
			this.buttonId = buttonId;
			this.layoutId = tabId;
			this.umEvent = umEvent;
			this.fragmentClass = fragmentClass;
		}

	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public int getUnReadVistorCount() {
		return unReadVisitorCount;
	}

	/**
	 * Acts only on CODE_TOKEN_EXPIRED. It reports the device as logged out and ignores the
	 * response, runs AccountDao.logout, logs out of the store SDK, and marks the session logged
	 * out. It then finishes all activities, opens LoginActivity and shows a message. The device id
	 * is read before AccountDao.logout runs.
	 */
	public void onEventMainThread(Integer code) {
		if (code != null&&code==DownloadRequest.CODE_TOKEN_EXPIRED) {
			//上报登出
			HashMap<String, String> params = new HashMap<>();
			final String clientId=SessionManager.getInstance().getCurrentUser().getMobile_device_id()+"";
			params.put("mobile_client_id",clientId);
			executeCmd(ClientApi.putMobilesInfoStatus(params,""+SessionManager.getInstance().getCurrentUser().getMobile_device_id())	,new BaseResultCallback<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, false);
			AccountDao.logout();
			YouzanSDK.userLogout(activity);//退出有赞登录

			SessionManager.getInstance().setUserLogin(false);
			ActivityStack.finishAll();
			ActivityUtils.startActivity(this, new Intent(this, LoginActivity.class));
			showMessage(R.string.txt_refresh_token);
		}
	}

	/**
	 * 为了支持邻居tab的back键作用，overrid
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back only when the neighbour browser fragment is in front and goback returns
		// true; otherwise the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BrowserFragment fragment= (BrowserFragment)fragments.get(R.id.rb_neighbours);
			if(fragment!=null&&fragment.isFront()){
				if(fragment.goback()){
					//back事件被webview消化掉了,MainActivity返回事件停止
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry a non-empty "result" string reach handleScanResult, whatever the
		// request code.
		if(data!=null){
			String result = data.getStringExtra("result");
			if(!StringUtils.isEmpty(result)){
				handleScanResult(requestCode,resultCode,result);
			}
		}

	}

	/**
	 * Runs only for RESULT_OK. Request 10001 with the first prefix binds a device, and with the
	 * short-link prefix binds a user. Any other URL, for any request code, opens in the web view
	 * when isOwnDomainUrl accepts it; otherwise a dialog offers to open it externally. Text that
	 * is not a URL gets a dialog that offers to copy it.
	 */
	private void handleScanResult(int requestCode, int resultCode, final String result) {
		if (resultCode == RESULT_OK) {
			if(requestCode == 10001&&result.startsWith
					("https://qrcode.company.example/")){//处理微联
				// Only the text after the last "/" is Base64-decoded, and new String uses the
				// platform default charset.
				String id=new String(Base64Coder.decode(result.substring(result.lastIndexOf("/") + 1)));
				executeCmd(DeviceApi.bindingDevice(id, SessionManager.getInstance()
								.getCurrentUser().getToken(), "", ""),
						new BaseResultCallback<LsDeviceBindResult>() {

							@Override
							public void onResponse(LsDeviceBindResult response) {
								// The refresh event and the server message happen for every
								// response; only code 1 opens WIFIDeviceActivity with the returned
								// device id.
								EventBus.getDefault().post(new BaseEvent(
										"event_bus_tag_weilian_fresh"));
								showMessage(response.getMsg());
								if (response.getCode() == 1) {
									String deviceId = response.getData()
											.getDevice_id();
									Intent intent = new Intent(activity,
											WIFIDeviceActivity.class);
									intent.putExtra(
											"BINDLE_DEVICES",
											deviceId);
									ActivityUtils
											.startActivity(activity, intent);
								}
							}
						});
			}else if(requestCode == 10001&&result.startsWith("https://qrcode.resident.company.example/short_link=")){//扫描二维码进入信息
				if(NetworkUtils.isNetworkConnected(MyApplication.getInstance())){
					// Passes whatever follows the last occurrence of the prefix; for example, the
					// prefix followed by "k9" passes "k9".
					executeCmd(ResidentApi.bindUserByScan(result.substring(result.lastIndexOf("https://qrcode.resident.company.example/short_link=")+"https://qrcode.resident.company.example/short_link=".length()), SessionManager.getInstance()
									.getCurrentUser().getToken(), ""),
							new BaseResultCallback<ScanUserBindResult>() {

								@Override
								public void onResponse(ScanUserBindResult response) {
									// Code 1 opens the user screen with the returned data; any
									// other code goes to the result screen.
									if (response.getCode() == 1) {
										EventBus.getDefault().post(new BaseEvent(
												"event_bus_tag_refresh_home_house"));
										ScanBindUserData data = response.getData();
										Intent intent = new Intent(activity,
												QRCode2OtherUserActivity.class);
										intent.putExtra(
												"KEY_ACTIVITY_QRCODE2OTHERUSERACTIVITY_SCANBINDUSERDATA",
												data);
										ActivityUtils
												.startActivity(activity, intent);
									} else {
										Intent intent = new Intent(activity,
												QRCode2OtherUserResultActivity.class);
										intent.putExtra(
												"KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM",
												response.getCode());
										ActivityUtils
												.startActivity(activity, intent);
									}
								}
							});
				}else {
					// With no network, the result screen gets the fixed code 13005 and no request
					// is sent.
					Intent intent = new Intent(activity,
							QRCode2OtherUserResultActivity.class);
					intent.putExtra(
							"KEY_QRCODE2OTHERUSERRESULTACTIVITY_PARM",
							13005);
					ActivityUtils.startActivity(activity, intent);
				}

			}else if(NetworkUtils.isUrl(result)){
				if(isOwnDomainUrl(result)){//自有域名的链接在内置浏览器中打开
					Intent intent = new Intent(activity,
							CommonWebViewActivity.class);
					intent.putExtra("key_weburl_code",result);
					ActivityUtils.startActivity(this, intent);
				}else{
					AlertDialog.Builder dialog = new AlertDialog.Builder
							(this);
					dialog.setTitle(R.string.txt_scan_result_bind_error_otherlink_title);
					dialog.setMessage(result);
					dialog.setPositiveButton(getString(R.string.txt_scan_result_bind_error_otherlink_open_btn), new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(android.content
															.DialogInterface dialogInterface,
													int i) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setData(Uri.parse(result));
									ActivityUtils.startActivity(MainActivity.this, intent);
								}
							});
					dialog.setNegativeButton(getString(R.string.txt_server_cancel), null);
					dialog.show();
				}
			}else{
				AlertDialog.Builder dialog = new AlertDialog.Builder
						(this);
				dialog.setTitle(R.string.txt_scan_result_bind_error_otherlink_title);
				dialog.setMessage(result);
				dialog.setPositiveButton(getString(R.string.txt_scan_result_bind_error_otherlink_copy_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
										int i) {
						ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						myClipboard.setPrimaryClip(ClipData.newPlainText("result", result));
					}
				});
				dialog.setNegativeButton(getString(R.string.txt_server_cancel), null);
				dialog.show();
			}
		}

	}

	private boolean isOwnDomainUrl(String url) {
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null) {
			uri = Uri.parse("http://" + url);
		}
		String scheme = uri.getScheme();
		String authority = uri.getEncodedAuthority();
		String host = uri.getHost();
		if (scheme == null || host == null || authority == null || authority.indexOf('\\') >= 0) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String[] domains = {"company.example", "company-net.example", "partner.example", "partner-cn.example"};
		for (String domain : domains) {
			if (host.equals(domain) || host.endsWith("." + domain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects the home tab to have been created already, since the fragment is used without a null
	 * check.
	 */
	public void gotoDoorSet(){
		HomeFragment fragment= (HomeFragment) fragments.get(R.id.rb_life);
		fragment.gotoDoorSet();
	}
}

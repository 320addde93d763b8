/*
 * Lists the alternative ways to open a door for the user's houses (password, IC card, phone
 * authorisation, face input) and sends each tap to the matching screen. For a bound user, it
 * builds a house drop-down from the intent's list and picks the current or default house. It then
 * loads permission counts from the server, falling back to the values stored on the selected
 * DBMyHouse if the request fails. The fields password, cardTotal, inviteeTotal, cardConfine and
 * selectedIndex are shared state. Loads, house changes, password results and EventBus events all
 * update them and redraw the labels. An empty password after a load leads to a new one being
 * generated, registered, stored locally and broadcast.
 */
package com.ralrolin.gzsh.ui.activity.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolin.biz.api.PasswordApi;
import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.home.GetPermissionsResultData;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.adapter.ComboBoxAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.widget.BaseComboBox;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class OpenWaysActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout layoutPwd, layoutIcCard, layoutPower,
			layoutFaceInput;
	private TextView tvPassword, tvPwdTips, tvIcCard, tvPower;
	private View layoutTitleBar;
	private TextView tvTitleBarText;
	private ImageView ivRight;
	private View layoutWhite;
	private BaseComboBox houseComboBox;
	/**
	 * Never null after onCreate; selectedIndex is an index into this list, and every callback
	 * reads the selected house through it.
	 */
	private List<DBMyHouse> houseList;
	private Toast toast;

	private final int REQUEST_CODE_ICCARD = 100;
	private final int REQUEST_CODE_PWD = 200;

	/**
	 * When false, the title bar is hidden, no permissions are loaded, and onClick rejects every
	 * tap.
	 */
	private boolean isBinded = false;
	private String token = "";
	private String roomId = "";
	private String password = "";
	private int cardTotal = 0;
	private int inviteeTotal = 0;
	/**
	 * Zero hides the IC card row; the value is also passed to the IC card screen as the card
	 * limit.
	 */
	private int cardConfine = 0;
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isBinded = intent.getBooleanExtra("param_binded", false);
		houseList = (List<DBMyHouse>) intent.getSerializableExtra("KEY_HOUSE_LIST");
		if(houseList == null){
			houseList = new ArrayList<>();
		}

		initViews();
		// Paired with the unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);
		onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_open_ways;
	}

	private void initViews() {

		layoutPwd = (RelativeLayout) findViewById(R.id.layout_pwd);
		layoutIcCard = (RelativeLayout) findViewById(R.id.layout_iccard);
		layoutPower = (RelativeLayout) findViewById(R.id.layout_power);
		layoutFaceInput = (RelativeLayout) findViewById(R.id.layout_face_input);
		layoutFaceInput.setVisibility(View.GONE);

		tvPassword = (TextView) findViewById(R.id.tv_password);
		tvPwdTips = (TextView) findViewById(R.id.tv_pwd_tips);
		tvIcCard = (TextView) findViewById(R.id.tv_iccard);
		tvPower = (TextView) findViewById(R.id.tv_power);

		layoutWhite = findViewById(R.id.layout_white);

		layoutTitleBar = findViewById(R.id.layout_home_titlebar);
		layoutTitleBar.setBackgroundColor(ContextCompat.getColor(
				OpenWaysActivity.this, R.color.transparent));
		tvTitleBarText = (TextView) layoutTitleBar
				.findViewById(R.id.tv_home_titlebar_text);
		tvTitleBarText.setTextColor(ContextCompat.getColor(
				OpenWaysActivity.this, R.color.common_text_small_black_color));
		Drawable drawable = ContextCompat.getDrawable(this,
				R.drawable.icon_localization_white);
		tvTitleBarText.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);

		ivRight = (ImageView) layoutTitleBar.findViewById(R.id.iv_right);
		ivRight.setImageResource(R.drawable.icon_choose_blue);

		layoutPwd.setOnClickListener(this);
		
		layoutTitleBar.setOnClickListener(this);

		initData();
	}

	private void initData() {

		layoutPwd.setOnClickListener(this);
		layoutFaceInput.setOnClickListener(this);
		layoutIcCard.setOnClickListener(this);
		layoutPower.setOnClickListener(this);

		// Requires a current user and a current house in the session; token and roomId are used by
		// both server calls.
		token = SessionManager.getInstance().getCurrentUser().getToken();
		roomId = SessionManager.getInstance().getCurrentHouse().getRoom_id();

		// The order matters: the selector must exist before selectCurrentHouse reads its adapter,
		// and selectedIndex must be set before loadPermissions, whose callbacks index houseList
		// with it.
		if (isBinded) {// 已绑定的处理
			layoutTitleBar.setVisibility(View.VISIBLE);
			initHouseSelector();
			selectCurrentHouse();
			loadPermissions(true);
		} else {
			showToast();
			layoutTitleBar.setVisibility(View.GONE);
		}
	}


	private void showToast() {
		// The toast is built and shown once per activity; later calls do nothing.
		if (toast == null) {
			toast = Toast.makeText(OpenWaysActivity.this, "",
					Toast.LENGTH_SHORT);
			View view = LayoutInflater.from(this).inflate(
					R.layout.two_textview_toast, null);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 加载权限次数等
	 */
	private void loadPermissions(boolean needProgress) {
		// needProgress is passed through to executeCmd; the initial load and house switches pass
		// true, while the refresh event passes its own flag.
		executeCmd(ResidentApi.getPermissions(token, roomId),
				new BaseResultCallback<GetPermissionsResultData>() {

					@Override
					public void onError(Request request, Exception e) {
						// On failure, the counts come from the locally stored copy of the selected
						// house instead of the server.
						password = houseList.get(selectedIndex).getRoom_pwd();
						cardTotal = houseList.get(selectedIndex)
								.getRoom_card_total();
						inviteeTotal = houseList.get(selectedIndex)
								.getInvitee_total();
						cardConfine = houseList.get(selectedIndex)
								.getCard_confine();

						if (cardConfine == 0) {
							layoutIcCard.setVisibility(View.GONE);
						} else {
							layoutIcCard.setVisibility(View.VISIBLE);
						}

						// Null is normalised to empty, so refreshCounts below treats both the same
						// way and generates a password.
						if (TextUtils.isEmpty(password)) {
							password = "";
						}

						tvPassword.setVisibility(View.VISIBLE);
						showPasswordTip();
						tvPassword.setText(Html
								.fromHtml(getString(
										R.string.txt_more_open_ways_password_num,
										password)));
						tvIcCard.setText(Html.fromHtml(getString(
								R.string.txt_more_open_ways_iccard_count,
								cardTotal)));
						tvPower.setText(Html.fromHtml(getString(
								R.string.txt_more_open_ways_opened_count,
								inviteeTotal)));

						refreshCounts();// 更新界面的可用次数
					}

					@Override
					public void onResponse(GetPermissionsResultData response) {
						// A null response leaves all fields and labels as they were.
						if(response != null){
							password = response.getData().getRoom_pwd();
							cardTotal = response.getData().getRoom_card_total();
							inviteeTotal = response.getData().getInvitee_total();
							cardConfine = response.getData().getCard_confine();

							if (TextUtils.isEmpty(password)) {
								password = "";
							}

							if (cardConfine == 0) {
								layoutIcCard.setVisibility(View.GONE);
							} else {
								layoutIcCard.setVisibility(View.VISIBLE);
							}

							tvPassword.setVisibility(View.VISIBLE);
							showPasswordTip();

							tvPassword.setText(Html.fromHtml(getString(
									R.string.txt_more_open_ways_password_num,
									password)));
							tvIcCard.setText(Html.fromHtml(getString(
									R.string.txt_more_open_ways_iccard_count,
									cardTotal)));
							tvPower.setText(Html.fromHtml(getString(
									R.string.txt_more_open_ways_opened_count,
									inviteeTotal)));

							refreshCounts();// 更新界面的可用次数
						}

					}
				}, needProgress);
	}

	void showPasswordTip() {
		DBMyHouse model = houseList.get(selectedIndex);
		// Any gate device on the house (count above zero) selects the alternative tip text.
		if (model.getGate_device_count() > 0) {
			tvPwdTips
					.setText(R.string.txt_more_open_ways_pasword_info_weiqiang);
		} else {
			tvPwdTips.setText(R.string.txt_more_open_ways_pasword_info);
		}
	}

	/**
	 * 在显示房屋时， 默认是显示默认房仓；
	 * 如果有未默认的房仓信息，且在houseList有显示。那么以最后访问的房仓信息作为最新默认房屋信息进行显示。
	 */
	private void selectCurrentHouse() {

		// With no houses, the adapter gets no data and selectedIndex stays at its previous value.
		if (houseList == null || houseList.size() <= 0) {
			return;
		}

		ComboBoxAdapter adapter = (ComboBoxAdapter) houseComboBox.getAdapter();
		adapter.setData(houseList);

		// A house matching both the session's room id and resident id wins and ends the loop.
		// Otherwise each default house met sets the selection, so the last default wins. For
		// example, with [A default, B current], index 0 is chosen first and then replaced by 1. If
		// nothing matches and there is no default, the title text is left unset.
		for (int i = 0; i < houseList.size(); i++) {
			DBMyHouse model = houseList.get(i);
			if (SessionManager.getInstance().getCurrentHouse().getRoom_id()
					.equals(model.getRoom_id())
					&& SessionManager.getInstance().getCurrentHouse()
							.getResident_id()
							.equals(model.getResident_id())) {
				tvTitleBarText.setText(model.toString());

				if (model.getCard_confine() == 0) {
					layoutIcCard.setVisibility(View.GONE);
				} else {
					layoutIcCard.setVisibility(View.VISIBLE);
				}

				((ComboBoxAdapter) houseComboBox.getAdapter())
						.setSelectedIndex(i);
				selectedIndex = i;
				return;
			} else { // 没有保存过，则显示默认房仓
				if (model.getIs_default() == 1) {
					tvTitleBarText.setText(model.toString());

					if (model.getCard_confine() == 0) {
						layoutIcCard.setVisibility(View.GONE);
					} else {
						layoutIcCard.setVisibility(View.VISIBLE);
					}

					((ComboBoxAdapter) houseComboBox.getAdapter())
							.setSelectedIndex(i);
					selectedIndex = i;
				}
			}
		}

	}

	private void initHouseSelector() {

		layoutTitleBar.setOnClickListener(this);

		// The combo box is created only once and reused on later calls.
		if (houseComboBox == null) {
			houseComboBox = new BaseComboBox(OpenWaysActivity.this);
		}

		houseComboBox.setBindView(layoutTitleBar, Gravity.CENTER,
				R.color.white);

		ComboBoxAdapter housesAdapter = new ComboBoxAdapter(
				OpenWaysActivity.this);
		housesAdapter
				.setOnClickListener(new ComboBoxAdapter.ComboBoxItemListener() {

					@Override
					public void onListItemClick(View view, int position) {
						houseComboBox.closeDropDownView();

						// Tapping the already selected house only closes the drop-down; nothing is
						// reloaded.
						if (selectedIndex != position) {
							DBMyHouse item = ((ComboBoxAdapter) houseComboBox
									.getAdapter()).getData().get(position);
							((ComboBoxAdapter) houseComboBox.getAdapter())
									.setSelectedIndex(position);
							tvTitleBarText.setText(item.toString());
							// Updating roomId makes the following permission load and any password
							// generation target the newly chosen house.
							roomId = item.getRoom_id();
							selectedIndex = position;

							if (item.getCard_confine() == 0) {
								layoutIcCard.setVisibility(View.GONE);
							} else {
								layoutIcCard.setVisibility(View.VISIBLE);
							}

							loadPermissions(true);
							
							//通知刷新密码
							EventBus.getDefault().post(
									new BaseEvent("event_bus_tag_refresh_pwd",
											selectedIndex));
						}
					}
				});

		houseComboBox.setAdapter(housesAdapter);
		housesAdapter.setData(houseList);
		((ComboBoxAdapter) houseComboBox.getAdapter()).setSelectedIndex(0);

		houseComboBox
				.setOnPopupWindowListener(new BaseComboBox.PopupWindowListener() {
					@Override
					public void onOpen(BaseComboBox view) {
						layoutWhite.setVisibility(View.VISIBLE);
						ivRight.setImageResource(R.drawable.icon_choose_blue_opened);
					}

					@Override
					public void onClose(BaseComboBox view) {
						layoutWhite.setVisibility(View.GONE);
						ivRight.setImageResource(R.drawable.icon_choose_blue);
					}
				});
	}

	/**
	 * 刷新可用次数
	 */
	private void refreshCounts() {
		// An empty password after a load triggers generating and registering a new one.
		if (TextUtils.isEmpty(password)) {
			generatePassword();
		}

		// 刷下卡、开锁次数
		if (cardTotal > 0) {
			// INVISIBLE keeps the row's layout space, unlike GONE, so the rows stay aligned when a
			// count is zero.
			tvIcCard.setVisibility(View.VISIBLE);
		} else {
			tvIcCard.setVisibility(View.INVISIBLE);
		}

		if (inviteeTotal > 0) {
			tvPower.setVisibility(View.VISIBLE);
		} else {
			tvPower.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 生成密码
	 */
	private void generatePassword() {
		// roomId is the house chosen in the drop-down, the one savePassword stores it on.
		// The password is assigned before the request, so the callback below sees it as non-empty
		// and saves it on code 14001.
		password = StringUtils.createPassword();
		// No progress flag is passed here. Code 14001 is treated as success and the new password
		// is stored and shown. Codes 14004 and 14002 hide the password label. Any other code
		// leaves the label unchanged while the field still holds the generated value.
		executeCmd(PasswordApi.setPassword(roomId, token, password),
				new BaseResultCallback<BaseResult>() {
					@Override
					public void onResponse(BaseResult response) {
						if (response.getCode() == 14001) {
							if (TextUtils.isEmpty(password)) {
								password = "";
							} else {
								savePassword();

								tvPassword.setVisibility(View.VISIBLE);
								showPasswordTip();
								tvPassword.setText(Html.fromHtml(getString(
										R.string.txt_more_open_ways_password_num,
										password)));
							}
						} else if (response.getCode() == 14004
								|| response.getCode() == 14002) {
							tvPwdTips.setText("尚未设置密码");
							tvPassword.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every tap, including the title bar, is blocked while unbound or when there are no
		// houses.
		if (!isBinded || houseList == null || houseList.size() == 0) {
			showMessage(R.string.txt_not_binded);
			return;
		}

		Intent intent;
		switch (v.getId()) {

		case R.id.layout_pwd:// 密码开锁

			intent = new Intent(OpenWaysActivity.this, OpenByPwdActivity.class);
			// The current password is handed to the password screen; any changed value comes back
			// through onActivityResult under REQUEST_CODE_PWD.
			intent.putExtra("param_pwd", password);
			intent.putExtra("param_house", houseList.get(selectedIndex));
			ActivityUtils.startActivityForResultSafely(OpenWaysActivity.this,
					intent, REQUEST_CODE_PWD);
			break;

		case R.id.layout_home_titlebar:
			// The drop-down width is set to the full display width on each opening.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			houseComboBox.setDropDownViewWidth(wm.getDefaultDisplay()
					.getWidth());
			houseComboBox.showDropDownView();
			break;

		case R.id.layout_power:// 授权开锁
			intent = new Intent(OpenWaysActivity.this,
					OpenByPhoneActivity.class);
			intent.putExtra("param_house", houseList.get(selectedIndex));
			ActivityUtils.startActivity(OpenWaysActivity.this, intent);
			break;

		case R.id.layout_iccard:// IC卡开锁
			intent = new Intent(OpenWaysActivity.this,
					OpenByIcCardActivity.class);
			intent.putExtra("param_house", houseList.get(selectedIndex));
			// cardConfine comes from the last permission load or fallback, not from the house
			// object passed alongside it.
			intent.putExtra("param_max_card", cardConfine);
			ActivityUtils.startActivity(OpenWaysActivity.this, intent);
			break;

		case R.id.layout_face_input:
			intent = new Intent(OpenWaysActivity.this,
					FaceInputActivity.class);
			ActivityUtils.startActivity(OpenWaysActivity.this, intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PWD:
			// A cancelled result or missing data leaves the current password untouched.
			if (resultCode == RESULT_OK && data != null) {
				password = data.getStringExtra("param_pwd");
				// An empty returned password hides the label and is not saved.
				if (TextUtils.isEmpty(password)) {
					password = "";
					tvPassword.setVisibility(View.INVISIBLE);
				} else {
					savePassword();

					tvPassword.setVisibility(View.VISIBLE);
					showPasswordTip();
					tvPassword.setText(Html.fromHtml(getString(
							R.string.txt_more_open_ways_password_num, password)));
				}
			}
			break;
		}
	}

	/**
	 * 保存密码
	 */
	private void savePassword() {
		// Runs on a pool thread and reads houseList.get(selectedIndex) when it executes. A house
		// switch made before it runs therefore changes which house is updated.
		ThreadPoolUtil.executeMore(new Runnable() {

			@Override
			public void run() {
				// The stored row is looked up by the user's phone and the room id. If no row
				// exists, only the in-memory house object below is updated.
				DBMyHouse db = MyHouseDao.getDBMyHouseByRoomId(SessionManager
						.getInstance().getCurrentUser().getPhone(),
						houseList.get(selectedIndex).getRoom_id());
				if (db != null) {
					db.setRoom_pwd(password);
					MyHouseDao.saveMyHouseModel(db);
				}

				// 通知刷新密码
				DBMyHouse model = houseList.get(selectedIndex);
				model.setRoom_pwd(password);
				// This activity's own event handler ignores this key; the event carries the
				// selected index for other subscribers.
				EventBus.getDefault().post(
						new BaseEvent("event_bus_tag_refresh_pwd",
								selectedIndex));

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The EventBus method-name convention delivers these events on the main thread, so the views
	 * can be touched directly.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event.getKey().equals("event_bus_tag_make_iccard_success")) {
			// A successfully made card is counted locally without reloading permissions from the
			// server.
			cardTotal++;
			tvIcCard.setText(Html.fromHtml(getString(
					R.string.txt_more_open_ways_iccard_count, cardTotal)));
			refreshCounts();
		}

		if (event.getKey().equals("event_bus_tag_refresh_iccard_num")) {
			// The event's object must be a Boolean; the cast unboxes it, so a null object would
			// throw.
			boolean needProgress = (boolean) event.getObj();
			loadPermissions(needProgress);
		}
	}

}

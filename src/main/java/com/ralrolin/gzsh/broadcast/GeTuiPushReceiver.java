/*
 * Handles push broadcasts, and only while the session reports a logged-in user. Action 10001
 * carries a JSON payload, which is parsed into GetTuiModel and dispatched on its msgtype. Action
 * 10002 carries a client id, which is posted on EventBus. Depending on the type, a push may mark a
 * stored notice read, record a visitor in the local database on a pool thread, post refresh events
 * for screens, and show a system notification. showNotification turns an internal flag into the
 * screen the notification opens; the flag is chosen by onReceive and is not the msgtype itself.
 */
package com.ralrolin.gzsh.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrolin.biz.dao.db.AccountStateDao;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.dao.db.VisitorDao;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.biz.model.getui.GetTuiModel;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.biz.model.websocket.ask.CallAsk;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.eventbus.GeTuiClientIdEvent;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.activity.PropertyActivity;
import com.ralrolin.gzsh.ui.activity.me.HouseRightNoticeActivity;
import com.ralrolin.gzsh.ui.activity.me.VisitorActivity;
import com.ralrolin.gzsh.util.NotificationUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * 个推推送消息处理广播
 *
 */
public class GeTuiPushReceiver extends BroadcastReceiver {
    private final String messageTypeKey = "msgtype";

    /**
     * @param context  content
     * @param flagType -1-->产权通知
     *                 0-->主页
     *                 1-->物业
     *                 11-->微联
     *                 12-->访客记录
     *                 13-->营销广告webview
     */
    private void showNotification(Context context, int flagType, GetTuiModel getTuiModel) {
        Intent intent = new Intent();

        // The new-task flag lets the intent start an activity from the receiver's context, which
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_not_destory", true);

        // onReceive only passes -1, 0, 11, 12 and 13. For MainActivity the tab is chosen through
        // the fragment extra.
        switch (flagType) {
            case 0://0（发广播给所有用户      所有人收到，默认跳主页）
                intent.setClass(context.getApplicationContext(), MainActivity.class);
                break;
            case 1://1（发广播给所有物业用户  物业和业主看到）
                intent.setClass(context.getApplicationContext(), MainActivity.class);
                intent.putExtra("fragment", MainActivity.FragmentEnum.PROPERTY);
                break;
            case -1://（点击这条通知跳转至产权通知）
                intent.setClass(context.getApplicationContext(), HouseRightNoticeActivity.class);
                break;
            case 11://11（发广播给所有微联用户）
                intent.setClass(context.getApplicationContext(), MainActivity.class);
                intent.putExtra("fragment", MainActivity.FragmentEnum.WEILIAN);
                break;
            case 12://12（跳转至访客记录）
                intent.setClass(context.getApplicationContext(), VisitorActivity.class);
                break;
            case 13://13（跳营销广告webview）
                // The web view opens only when the push carries a non-empty link; otherwise the
                // notification falls back to MainActivity's home tab.
                if (getTuiModel != null && !StringUtils.isEmpty(getTuiModel.getLink_url())) {
                    intent.setClass(context.getApplicationContext(), CommonWebViewActivity.class);
                    intent.putExtra("key_weburl_code", getTuiModel.getLink_url());
                } else {
                    intent.setClass(context.getApplicationContext(), MainActivity.class);
                    intent.putExtra("fragment", MainActivity.FragmentEnum.HOME);
                }
                break;
        }

        // Title and content are the same for every flag; only the target intent differs.
        NotificationUtil.makeActivityNotification(context, R.drawable.icon, getTuiModel.getTitle(),
                getTuiModel.getContent(), intent, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pushes that arrive while no user is logged in are dropped completely, including the
        // client id.
        if (SessionManager.getInstance().isUserLogin()) {
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                LogUtils.d("GeTuiPushReceiver", "key = " + key + ";value = " + bundle.get(key));
            }

            LogUtils.d("GeTuiPushReceiver", "onReceive() action=" + bundle.getInt("action"));

            // Only actions 10001 and 10002 are handled; any other action is ignored.
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传（payload）数据
                    byte[] payload = bundle.getByteArray("payload");

                    if (payload != null) {
                        // The bytes are decoded with the platform's default charset.
                        String data = new String(payload);

                        LogUtils.d("GeTuiPushReceiver", "Got Payload:" + data);

                        GetTuiModel getTuiModel = null;
                        int type = -1;
                        Gson gson = new Gson();
                        // Parsing can fail in two ways. The JSON can be malformed, or an empty
                        // payload can make Gson return null so that getMsgtype throws. Either way
                        // the exception is caught, getTuiModel stays null and the whole message is
                        // skipped.
                        try {
                            getTuiModel = gson.fromJson(data, GetTuiModel.class);
                            type = getTuiModel.getMsgtype();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getTuiModel != null) {
                            Intent messageIntent = new Intent();
                            // Message types 1 to 9, 11 and 13 are acted on; 10, 12 and any other
                            // value do nothing.
                            switch (type) {
                                case 1:  // 新闻公告
                                case 2:  // 便民事项
                                    // News and convenience-notice pushes build their own intent to
                                    // PropertyActivity and do not go through showNotification.
                                    messageIntent.setClass(context.getApplicationContext(), PropertyActivity.class);
                                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    final String noticeId = getTuiModel.getNoticeId();

                                    // With a notice id, the stored notice is updated on a pool
                                    // thread and event_bus_tag_property_fresh is posted after the
                                    // save. Without one, nothing is written and
                                    // event_bus_tag_property_server_fresh is posted at once.
                                    if (!TextUtils.isEmpty(noticeId)) {
                                        ThreadPoolUtil.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 置为已读
                                                NoticeModel nm = PropertyNoticeDao.getNoticeModel(SessionManager.getInstance().getCurrentUser().getPhone(), noticeId);
                                                nm.setStatus(5);
                                                PropertyNoticeDao.saveNoticeModel(SessionManager.getInstance().getCurrentUser().getPhone(), nm, false);

                                                EventBus.getDefault().post(new BaseEvent("event_bus_tag_property_fresh"));
                                            }
                                        });
                                    } else {
                                        EventBus.getDefault().post(new BaseEvent("event_bus_tag_property_server_fresh"));
                                    }

                                    // This notification is shown right away and does not wait for
                                    // the background update above.
                                    NotificationUtil.makeActivityNotification(context, R.drawable.icon, getTuiModel.getTitle(), getTuiModel.getContent(), messageIntent, true);
                                    break;
                                case 3:  // 产权更新
                                case 4:  // 产权更新
                                case 5:  // 产权更新
                                case 6:  // 产权更新
                                    // All four update types post the same event and use flag -1,
                                    // which opens HouseRightNoticeActivity.
                                    EventBus.getDefault().post(new BaseEvent("dealHouseRightNotice"));

                                    showNotification(context, -1, getTuiModel);
                                    break;
                                case 7://(发广播给所有用户)
                                    showNotification(context, 0, getTuiModel);
                                    break;
                                case 8://(呼叫消息推送)
                                    // A call push is handled only when the account's disturb flag
                                    // is 0. Any other value drops it with no visitor record and no
                                    // notification.
                                    if (AccountStateDao.getDBAccountState(SessionManager.getInstance().getCurrentUser().getPhone()).getDistrubFlag() == 0) {
                                        // msgbody is a second JSON string inside the payload; it
                                        // is parsed into CallAsk separately, on the pool thread.
                                        final String msgbody = getTuiModel.getMsgbody();
                                        // The database work runs on a pool thread while the
                                        // notification below is shown at once, so the visitor list
                                        // may refresh after the notification appears.
                                        ThreadPoolUtil.executeMore(new Runnable() {
                                            @Override
                                            public void run() {
                                                Gson gson = new Gson();

                                                try {
                                                    CallAsk item = gson.fromJson(msgbody, CallAsk.class);

                                                    // The room id is turned into a string to find the
                                                    // user's house for the record title.
                                                    DBMyHouse mDBMyHouse = MyHouseDao.getDBMyHouseByRoomId(SessionManager.getInstance().getCurrentUser().getPhone(), item.getRoom_id() + "");
                                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");

                                                    DBVisitor dbVisitor = new DBVisitor();
                                                    String phone = SessionManager.getInstance().getCurrentUser().getPhone();
                                                    // A visitor is saved only when no record with this
                                                    // session id exists for the phone. A repeated push
                                                    // for the same call therefore adds no duplicate and
                                                    // posts no second refresh event.
                                                    if (VisitorDao.getVisitorBySessionId(phone, item.getSession_id()).size() <= 0) {
                                                        dbVisitor.setDate(formatter.format(new Date()));

                                                        if (mDBMyHouse == null) {
                                                            dbVisitor.setTitle("");
                                                        } else {
                                                            // Community, building and room number are joined
                                                            // with no separator, as SessionManager.getAddress
                                                            // does.
                                                            dbVisitor.setTitle(mDBMyHouse.getCommunity_name() + mDBMyHouse.getBuilding_name() + mDBMyHouse.getRoom_no());
                                                        }
                                                        dbVisitor.setImgPath(item.getPhoto_url());
                                                        dbVisitor.setState(0);
                                                        dbVisitor.setPhone(phone);
                                                        dbVisitor.setSession_id(item.getSession_id());

                                                        VisitorDao.saveDBVisitor(dbVisitor);

                                                        EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_vistor"));
                                                    }

                                                } catch (Exception e) {
                                                    // A bad msgbody or a database error is printed and
                                                    // swallowed; the notification has already been
                                                    // requested independently.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        // Flag 12 makes the notification open VisitorActivity.
                                        showNotification(context, 12, getTuiModel);
                                    }

                                    break;
                                case 9://9（跳转至访客记录）
                                    // Type 9 follows the same disturb-flag rule as type 8 but only
                                    // shows the notification, writing nothing.
                                    if (AccountStateDao.getDBAccountState(SessionManager.getInstance().getCurrentUser().getPhone()).getDistrubFlag() == 0) {
                                        showNotification(context, 12, getTuiModel);
                                    }
                                    break;
                                case 11://11（发广播给所有微联用户）
                                    showNotification(context, 11, getTuiModel);
                                    break;
                                case 13://13（跳营销广告webview）
                                    showNotification(context, 13, getTuiModel);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    break;
                case 10002:
                    // 获取ClientID(CID)
                    String cid = bundle.getString("clientid");

                    LogUtils.d("GeTuiPushReceiver", "Got ClientID:" + cid);

                    // The id is not stored here, only posted as an event; a missing extra is
                    // posted as null.
                    EventBus.getDefault().post(new GeTuiClientIdEvent(cid));

                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Keeps process-wide session state in a lazily created singleton: the current user, the current
 * house, the login flag and a list of WebSocket server addresses. User and house are loaded from
 * the local account and house tables on first read and are never returned as null, so callers can
 * read their fields without checks. Setting the login flag starts or stops the WebSocket service
 * and push. The current user's phone must therefore be available before login is set to true.
 */
package com.ralrolin.gzsh.config;

import android.content.Intent;

import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.AccountStateDao;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.biz.dao.db.model.DBAccountState;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.user.UserModel;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.service.WebSocketService;
import com.ralrolin.gzsh.util.PushUtil;

import java.util.Random;

/**
 * 缓存管理类(数据)
 *
 */
public class SessionManager {
    public static String getImageCacheDir()
    {
        return "skynetseer/imageCache";
    }

    private static SessionManager sharedInstance;
    public String iceServersJson;

    private UserModel currentUser;

    private DBMyHouse currentHouse;

    private boolean userLoggedIn = false;

    private SessionManager()
    {
    }

    public static SessionManager getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new SessionManager();
        }
        return sharedInstance;
    }

    /**
     * 保存当前用户信息
     */
    public void setCurrentUser(UserModel user)
    {
        // A null user is replaced by an empty UserModel, so getCurrentUser returns it as is and
        // does not reload from the database.
        if(user == null) {
            currentUser = new UserModel();
        } else {
            currentUser = user;
        }
    }

    /**
     * 获取当前用户信息
     */
    public UserModel getCurrentUser() {
        // The account row is read only while no user is cached. If there is no logged-in account,
        // the empty user is kept and the row is not looked up again.
        if(currentUser == null) {
            currentUser = new UserModel();
            DBAccount dbAccount = AccountDao.getLoginDBAccount();
            if(dbAccount != null) {
                currentUser.setToken(dbAccount.getToken());
                currentUser.setRefresh_token(dbAccount.getRefresh_token());
                currentUser.setPhone(dbAccount.getPhone());
                currentUser.setAccount_id(dbAccount.getAccount_id());
                currentUser.setMobile_device_id(dbAccount.getMobile_device_id());
            }
        }

        return currentUser;
    }

    public boolean isUserLogin()
    {
        return userLoggedIn;
    }

    public void setUserLogin(boolean isLogin) {
        LogUtils.d("setUserLogin", "loginState>>" + isLogin);

        userLoggedIn = isLogin;

        // Logging in starts WebSocketService, initializes push, then opens push when the account's
        // system-notice flag is 1 and closes it for any other value.
        if (userLoggedIn) {
            Intent intent = new Intent(MyApplication.getInstance(), WebSocketService.class);
            MyApplication.getInstance().startService(intent);

            PushUtil.initialize(MyApplication.getInstance());

            // The account state is looked up by the current user's phone, so setCurrentUser or a
            // stored login account must come first.
            DBAccountState mDBAccountState = AccountStateDao.getDBAccountState(SessionManager.getInstance().getCurrentUser().getPhone());
            if(mDBAccountState.getSystemNoticeFlag() == 1) {
                PushUtil.openPush(MyApplication.getInstance());
            } else {
                PushUtil.closePush(MyApplication.getInstance());
            }
        } else {
            Intent intent = new Intent(MyApplication.getInstance(), WebSocketService.class);
            MyApplication.getInstance().stopService(intent);

            // On logout, push is stopped only if its service is reported running.
            if(PushUtil.isServerRuning(MyApplication.getInstance())) {
                PushUtil.stopPush(MyApplication.getInstance());
            }
        }
    }

    public void setCurrentHouse(DBMyHouse model)
    {
        // As with the user, null becomes an empty house so that getCurrentHouse stops querying the
        // database.
        if(model == null) {
            currentHouse = new DBMyHouse();
        } else {
            currentHouse = model;
        }
    }

    /**
     * 获取默认户屋
     */
    public DBMyHouse getCurrentHouse() {
        if(currentHouse == null) {
            // If no default house is stored for the phone, an empty DBMyHouse is cached; after
            // that only setCurrentHouse replaces it.
            currentHouse = MyHouseDao.getDefaultDBMyHouseByPhone(getCurrentUser().getPhone());

            if(currentHouse == null) {
                currentHouse = new DBMyHouse();
            }
        }

        return currentHouse;
    }

    /**
     * 获取默认的完整户屋地址
     */
    public String getAddress() {
        String address = "";
        // This reads the field directly rather than through getCurrentHouse, so it returns ""
        // until a house has been loaded or set. The parts are joined with no separator.
        if(currentHouse != null) {  // 户屋存在
            StringBuffer sb = new StringBuffer();
            sb.append(currentHouse.getCommunity_name());
            sb.append(currentHouse.getBuilding_name());
            sb.append(currentHouse.getRoom_no());
            address = sb.toString();
        }

        return  address;
    }

    /**
     * 根据给定的户屋，获取户屋的完整地址
     * @param mHouse 户屋信息
     */
    public String getAddress(DBMyHouse mHouse) {
        String address = "";
        if(mHouse != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(mHouse.getCommunity_name());
            sb.append(mHouse.getBuilding_name());
            sb.append(mHouse.getRoom_no());
            address = sb.toString();
        }

        return  address;
    }

    //  随机返回url
    public String getRandomUrl() {
        Random rand = new Random();
        // nextInt(3) yields 0, 1 or 2, matching the three entries of serverUrls; adding or
        // removing an address needs this bound changed too.
        int num = rand.nextInt(3);

        return serverUrls[num];
    }

    public static String []serverUrls = {"ws://203.0.113.1:8086/api/v1/ws/app", "ws://203.0.113.3:8086/api/v1/ws/app", "ws://203.0.113.5:8086/api/v1/ws/app"};

    /**
     *  自动获取默认的户屋
     * @return 默认户屋的信息
     */
    public DBMyHouse getDefaultHouse() {
        // Unlike getCurrentHouse, this queries on every call, can return null and leaves the
        // cached house untouched.
        return MyHouseDao.getDefaultDBMyHouseByPhone(getCurrentUser().getPhone());
    }
}

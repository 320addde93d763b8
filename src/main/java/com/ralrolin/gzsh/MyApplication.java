package com.ralrolin.gzsh;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.DbInitializer;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;

import java.io.File;

/**
 * The application: starts the local database, Fresco, the bundled H5 page and its update, and
 * logs a stored account back in.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Called by the base screens as they are destroyed; no leak watcher is bundled, so nothing
     * is watched.
     */
    public static void memoryLeakWatch(Object watched) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DbInitializer.initAllDBClass(this);
        Fresco.initialize(this);
        DynamicResource h5 = DynamicResource.get();
        if (!new File(h5.getCurrentH5PathHtml()).exists()) {
            h5.firstTimeLoad(this);
        }
        h5.downloadResource(this);
        if (AccountDao.getLoginDBAccount() != null) {
            SessionManager.getInstance().setUserLogin(true);
        }
    }
}

package com.ralrolin.gzsh;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.DbInitializer;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.service.dynamic.DynamicResource;

import java.io.File;

/**
 * The application: starts the local database, Fresco and the bundled H5 page, and logs a stored
 * account back in.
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
        // The bundled H5 page, until a newer one is installed; the update runs with the start
        // dispatcher (ResourceStartListener).
        if (!new File(DynamicResource.get().getCurrentH5PathHtml()).exists()) {
            DynamicResource.get().firstTimeLoad(this);
        }
        if (AccountDao.getLoginDBAccount() != null) {
            SessionManager.getInstance().setUserLogin(true);
        }
    }
}

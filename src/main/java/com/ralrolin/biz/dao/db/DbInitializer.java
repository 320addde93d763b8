/*
 * Registers the eight ActiveAndroid model classes used by the DAOs and initializes ActiveAndroid
 * with that configuration. It has to run with a Context before any of the Select or Delete queries
 * in the DAO classes.
 */
package com.ralrolin.biz.dao.db;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.biz.dao.db.model.DBAccountState;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.biz.dao.db.model.DBHouseRightNotice;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.dao.db.model.DBPropertyNotice;
import com.ralrolin.biz.dao.db.model.DBVisitor;

public class DbInitializer {

    public static void initAllDBClass(Context context) {
        Configuration.Builder configurationBuilder = new Configuration.Builder(context);
        configurationBuilder.addModelClasses(DBAccount.class);
        configurationBuilder.addModelClasses(DBAccountState.class);
        configurationBuilder.addModelClasses(DBHouseRightNotice.class);
        configurationBuilder.addModelClasses(DBMyHouse.class);
        configurationBuilder.addModelClasses(DBPropertyNotice.class);
        configurationBuilder.addModelClasses(DBVisitor.class);
        configurationBuilder.addModelClasses(DBAd.class);
        configurationBuilder.addModelClasses(DBGate.class);
        // A model class left out of the builder calls above is not part of the configuration
        // passed here, so new DB model classes belong in that list.
        ActiveAndroid.initialize(configurationBuilder.create());
    }

}

/*
 * Picks one ad whose time window contains a given timestamp, choosing at random among the matches;
 * initData clears the whole ad table.
 */
package com.ralrolin.biz.dao.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.core.utils.LogUtils;

import java.util.List;

public class AdDao {

    public static DBAd getAdDbByDate(long timeStamp) {
        DBAd dbAd = null;
        From from = new Select().from(DBAd.class)
                .where("t_begin_time < ? and t_end_time > ?", timeStamp, timeStamp);
        if (from != null) {
            List<DBAd> list = from.execute();
            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {
                    LogUtils.e("AdDao", "getAdDbByDate:  --->" + list.get(i).getBegin_time() + " " + list.get(i).getEnd_time());
                }
                // Math.random() lies in [0,1), so the index stays in range; for three matches, a
                // draw of 0.7 gives 2.1, which is cast to 2.
                int index = (int) (Math.random() * list.size());//随机数
                dbAd = list.get(index);
            }

        }
        return dbAd;
    }

    public static void initData() {
        new Delete().from(DBAd.class).execute();
    }


}

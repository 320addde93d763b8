/*
 * Packages NoticeService requests for paged notices, notices by date and ad display as Command
 * objects that look up the service through obtainService and forward their captured arguments with
 * the ResponseCallback when mExecute runs.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.NoticeService;
import com.ralrolin.httputils.callback.ResponseCallback;

public class NoticeApi extends ServiceCache {

    private static NoticeService getService() {
        return obtainService(NoticeService.class);
    }

    /**
     * page and row are Strings passed through unchanged; no paging arithmetic happens here.
     */
    public static Command<Boolean> getNoticeList(final String token, final String page, final String row) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getNoticeList(token, page, row, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> getNoticeListByDate(final String token, final String date, final String num) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getNoticeListByDate(token, date, num, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> getAdShow(final String token, final String advertiser_id, final String ad_id, final String ad_name, final String advertiser_name) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                // Arguments go out as token, advertiser_id, advertiser_name, ad_id, ad_name, not
                // in this method's own parameter order, so the mapping is by name and must be kept
                // if either signature changes.
                getService().getAdShow(token, advertiser_id, advertiser_name, ad_id, ad_name, resultCallback);
                return true;
            }
        };
    }
}

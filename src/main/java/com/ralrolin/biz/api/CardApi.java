/*
 * Wraps three card operations of CardService as Command objects, each built by a static factory
 * that captures its arguments and, when mExecute runs, looks up the service through the inherited
 * obtainService and forwards those arguments plus the supplied ResponseCallback.
 */
package com.ralrolin.biz.api;

import com.ralrolin.biz.command.ServiceCache;
import com.ralrolin.biz.command.Command;
import com.ralrolin.biz.api2.CardService;
import com.ralrolin.httputils.callback.ResponseCallback;

public class CardApi extends ServiceCache {

    /**
     * Called inside each mExecute rather than in the factory, so the service instance used is
     * whatever obtainService yields when the command runs, not when it is built.
     */
    private static CardService getService() {
        return obtainService(CardService.class);
    }

    public static Command<Boolean> getCardList(final String roomId, final String token, final String residentId) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().getCardList(roomId, token, residentId, resultCallback);
                return true;
            }
        };
    }

    public static Command<Boolean> deleteCard(final String token, final String roomId, final String cardNo) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().deleteCard(token, roomId, cardNo, resultCallback);
                return true;
            }
        };
    }

    /**
     * Takes cardNos as one String, unlike deleteCard, and passes it on unchanged.
     */
    public static Command<Boolean> deleteCards(final String token, final String roomId, final String cardNos) {
        return new Command<Boolean>() {
            @Override
            public Boolean mExecute(ResponseCallback resultCallback) throws Exception {
                getService().deleteCards(token, roomId, cardNos, resultCallback);
                return true;
            }
        };
    }
}

/*
 * Holds the account data returned by login: account id, websocket URL, client id, token and
 * refresh token. The client id and tokens start at 0L and "" rather than null, and the URL getter
 * turns null into "", so a freshly built object yields no nulls from those getters unless a setter
 * has stored one.
 */
package com.ralrolin.biz.model.account;

import java.io.Serializable;

public class AccountLoginResultData implements Serializable {
    /**
     * Primitive long, so it reads 0 until set and cannot be null.
     */
    private long account_id;
    private String ws_url;
    /**
     * Boxed Long starting at 0L; setClient_id(null) stores null, which getClient_id then returns
     * as is.
     */
    private Long client_id=0L;
    /**
     * Starts as "" so an unset token reads empty rather than null; setToken(null) still stores
     * null.
     */
    private String token = "";
    private String refresh_token = "";

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public String getWs_url() {
        // A null URL is replaced by "" and kept, so later reads return that same "" until
        // setWs_url runs again.
        if(ws_url==null){
            ws_url= "";
        }
        return ws_url;
    }

    public void setWs_url(String ws_url) {
        this.ws_url = ws_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public Long getClient_id() {
        return client_id;
    }

    public void setClient_id(Long client_id) {
        this.client_id = client_id;
    }
}

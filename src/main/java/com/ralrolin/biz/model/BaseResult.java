/*
 * Fields have no setters, so they are only filled when a reply is parsed into this type or a
 * subclass.
 */
package com.ralrolin.biz.model;

import java.io.Serializable;

/**
 * The envelope of every server reply: {code, msg, data}. Subclasses add data in the type they need.
 */
public class BaseResult implements Serializable {
    /**
     * An absent code stays 0.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

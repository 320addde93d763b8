/*
 * Callback that a ContactModel fires once each time its start() task ends.
 */
package com.ralrolin.gzsh.service.bis.contact;

/**
 * 每个联系人更新完毕的监听接口
 */
public interface ContactUpdateListener {
    void onUpdate();
}

package com.ralrolin.biz.websocket;

/**
 * 事件接口
 */
public interface WebSocketListener {
    /**
     * 链接成功
     */
    void onOpen();

    /**
     * 链接关闭
     *
     * @param code
     * @param reason
     */
    void onClose(int code, String reason);

    /**
     * 接收到消息
     *
     * @param message
     */
    void onRecv(String message);

    /**
     * 消息发送失败
     *
     * @param cmd
     * @param Reason
     */
    void onSendFaild(String cmd, String Reason);
}

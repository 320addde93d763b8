package com.ralrolin.biz.model.websocket.ask;

/**
 * 门禁开始读卡, door_id 为读卡的门禁
 */
public class StartReadICCardAsk extends BaseAsk {
}

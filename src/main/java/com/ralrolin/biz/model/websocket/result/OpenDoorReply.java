/*
 * Names an open-door reply type that adds no fields or methods to BaseReply.
 */
package com.ralrolin.biz.model.websocket.result;

public class OpenDoorReply extends BaseReply {
}

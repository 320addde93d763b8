/*
 * Base for the app's services that runs a server request Command against the application instance
 * and delivers its result to the given callback.
 */
package com.ralrolin.gzsh.service;

import android.app.Service;

import com.ralrolin.biz.command.Command;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.httputils.callback.ResponseCallback;

public abstract class BaseService extends Service {
  /**
   * 通过CMD执行服务器请求
   *
   * @param cmdRequest     cmdRequest
   * @param resultCallback resultCallback
   */
  public <T> void executeCmd(Command cmdRequest, ResponseCallback<T> resultCallback) {
    try {
      // An exception thrown while starting the command is only logged, and the callback then
      // receives nothing.
      cmdRequest.execute(MyApplication.getInstance(), resultCallback);
    } catch (Exception e) {
      LogUtils.e("BaseService", e.getMessage());
    }

  }

}

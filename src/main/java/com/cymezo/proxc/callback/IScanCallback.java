/*
 * Lets a scan report its start, each item it finds, and the finished list of items to a listener.
 */
package com.cymezo.proxc.callback;

import com.cymezo.proxc.model.JunkInfo;

import java.util.ArrayList;

public interface IScanCallback {

    /**
     * 开始回调
     */
    void onBegin();

    /**
     * 进度回调
     */
    void onProgress(JunkInfo junk);

    /**
     * 完成回调
     */
    void onFinish(ArrayList<JunkInfo> childList);


}

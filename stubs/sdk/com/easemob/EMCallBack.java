// Stand-in for EaseMob chat SDK 2.x com.easemob.EMCallBack: the result of a chat call.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

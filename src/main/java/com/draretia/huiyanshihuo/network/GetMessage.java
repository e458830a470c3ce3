package com.draretia.huiyanshihuo.network;

import android.os.Message;

/**
 * Message "what" codes delivered to onEventMainThread. Values must stay distinct for receivers to
 * tell them apart.
 */
public interface GetMessage {

    /**
     * 接收消息类型
     */
    int PUSH_MSG_WHAT = 1;
    int PUSH_1688_WHAT = 2;
    int GET_TOPICS_WHAT = 3;
    int LOGOUT_WHAT = 4;
    int HISOTRY_SEARCH = 5;
    int CONVERSATION_MSG = 6;
    int PICK_CATEGORY = 7;
    int PICK_TUWEN = 8;
    int PUSH_UPDATE_AUTH_STORE = 9;
    int BATCH_DO_RANDOM_NUMBER = 10;
    int CHANGE_PERMISSION = 15;
    int AUTHORIZATION_ERRORS = 16;

    /**
     * 接收到消息
     *
     * @param msg 消息
     */
    void onEventMainThread(Message msg);
}

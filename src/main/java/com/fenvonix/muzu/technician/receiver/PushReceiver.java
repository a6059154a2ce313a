/*
 * Relays JPush custom messages to the main screen. It copies the message body and the extra JSON
 * field from the JPush intent into a new broadcast under the app's own action.
 */
package com.fenvonix.muzu.technician.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.fenvonix.muzu.technician.constant.Constant;

/**
 * 推送的自定义消息（订单地址，及PushInfo格式的附加字段）转给主界面
 *
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent push = new Intent(Constant.PUSH_MAIN_ACTION);
            push.putExtra(Constant.PUSH_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            // The extra field travels under PUSH_CONTENT, apart from the message text, so
            // receivers read the two separately.
            push.putExtra(Constant.PUSH_CONTENT, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(push);
        }
    }
}

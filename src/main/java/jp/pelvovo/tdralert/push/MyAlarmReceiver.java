/*
 * Turns an alarm broadcast into a local notification: the integer "notify_type" extra picks one of
 * four LocalNotifyType cases, and the matching TDRAlert method builds the notice. For the
 * ride-time, show-time and free-time cases, the "uuid" extra is passed along as well.
 */
package jp.pelvovo.tdralert.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.pelvovo.tdralert.TDRAlert;
import jp.pelvovo.tdralert.model.LocalNotifyType;

public class MyAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TDRAlert.log("alarm - onReceive");
        int typeInt = intent.getIntExtra("notify_type", 0);
        // A missing extra reads as 0, so an intent without a type shows nothing; only positive
        // values reach the enum lookup.
        if (typeInt > 0){
            LocalNotifyType type = LocalNotifyType.valueOf(typeInt);
            if (type == LocalNotifyType.FP_RIDE_TIME) {
                String uuid = intent.getStringExtra("uuid");
                TDRAlert.notificationLocalForFPRideTime(uuid);
            }
            else if (type == LocalNotifyType.FP_NEXT_TIME){
                // The next-time notice takes no uuid, so none is read for this case.
                TDRAlert.notificationLocalForFPNextTime();
            }
            else if (type == LocalNotifyType.SHOW_TIME){
                String uuid = intent.getStringExtra("uuid");
                TDRAlert.notificationLocalForShowTime(uuid);
            }
            else if (type == LocalNotifyType.FREE_TIME){
                String uuid = intent.getStringExtra("uuid");
                TDRAlert.notificationLocalForFreeTime(uuid);
            }
        }
    }
}

/*
 * Receives Firebase Cloud Messaging events. A refreshed registration token is sent on through
 * TDRAlert.httpPushToken, and a data message is routed by its "notifytype" field to an attraction
 * or an official local notification. A message with an empty data map, or with any other type
 * value, produces no notification.
 */
package jp.pelvovo.tdralert.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.pelvovo.tdralert.TDRAlert;

public class MyPushListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The second argument is null, and the empty callback means the upload result, success or
        // failure, is not acted on.
        TDRAlert.httpPushToken(token, null, new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String result, Object data) {
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (message.getData().size() > 0) {
            String type = data.get("notifytype");
            if (type.equals("attraction")){
                String title = data.get("title");
                String body = data.get("message");
                String park = data.get("park");
                String category = data.get("category");
                String id = data.get("id");
                // Attraction messages pass two more fields, category and id, than official ones,
                // which carry only title, message and park.
                TDRAlert.notificationLocalForAttraction(title, body, park, category, id);
            }
            else if (type.equals("official")){
                String title = data.get("title");
                String body = data.get("message");
                String park = data.get("park");
                TDRAlert.notificationLocalForOfficial(title, body, park);
            }
        }
    }



}

package jp.pelvovo.tdralert.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.pelvovo.tdralert.TDRAlert;

/**
 * Receives push tokens and data messages from Firebase Cloud Messaging.
 */
public class MyPushListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // A new token is reported to the server at once; the result is ignored.
        TDRAlert.httpPushToken(s, null, new TDRAlert.OnApiResultCallback() {
            @Override
            public void onResult(String tag, Object result) {
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getFrom();
        Map data = message.getData();
        // Only data payloads are handled; a message without data shows nothing here.
        if (message.getData().size() > 0) {
            // A data message without "notifytype" makes type null and the equals call throws.
            String type = (String)data.get("notifytype");
            if (type.equals("attraction")){
                String title = (String)data.get("title");
                String body = (String)data.get("message");
                String park = (String)data.get("park");
                String category = (String)data.get("category");
                String id = (String)data.get("id");
                // The "attraction" type also needs park, category and id so the notification can
                // point at one attraction.
                TDRAlert.notificationLocalForAttraction(title, body, park, category, id);
            }
            else if (type.equals("official")){
                String title = (String)data.get("title");
                String body = (String)data.get("message");
                String park = (String)data.get("park");
                // The "official" type carries no category or id, only park.
                TDRAlert.notificationLocalForOfficial(title, body, park);
            }
        }
    }



}

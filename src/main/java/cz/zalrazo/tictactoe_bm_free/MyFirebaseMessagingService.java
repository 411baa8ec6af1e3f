/*
 * Receives Firebase push tokens and data messages and passes them on inside the app as local
 * broadcasts. A new token is stored in the shared TicTacToe.registrationId. A message's "data"
 * value is split into a numeric type and text. Types 100 and up go whole to the M_DISPLAY_MESSAGE
 * action. Lower types go to DISPLAY_MESSAGE, and an optional second section is sent on as a
 * type-100 message.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;



public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {

    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        TicTacToe.registrationId = token;
        if(TicTacToe.debugEnabled == true) {
            Log.d("Firebase", "MyFirebaseMessagingService NewToken " + token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(TicTacToe.debugEnabled == true) {
            Log.d("Firebase", "MyFirebaseMessagingService onMessageReceived(): " + remoteMessage.getData().toString());
        }

        String msg = remoteMessage.getData().get("data");
        if (msg != null) {
            // Example: "5<!-TYP-!>hi<!-COUNT-!>3" gives type 5 and text "hi<!-COUNT-!>3". That
            // becomes a type-100 message "3" and a type-5 display "hi". A value without exactly
            // one type separator is dropped.
            String[] parts = msg.split("<!-TYP-!>");
            if (parts.length == 2) {
                // A non-numeric type makes Integer.valueOf throw NumberFormatException, which
                // leaves this method.
                int typMessage = Integer.valueOf(parts[0]);
                String zprava = parts[1];
                if (TicTacToe.debugEnabled == true) {
                    Log.d("Firebase", "GCM message: (" + typMessage + ") " + zprava);
                }
                // For types below 100, text with more than one count separator matches neither
                // branch below, so nothing is sent.
                String[] part = zprava.split("<!-COUNT-!>");
                // types from 100 up are passed on whole
                if(typMessage >= 100) {
                    sendMessageBroadcast(typMessage, zprava);
                }
                else if (part.length == 2) {
                    sendMessageBroadcast(100, part[1]);
                    sendDisplayBroadcast(typMessage, part[0]);
                }
                else if (part.length == 1) {
                    sendDisplayBroadcast(typMessage, part[0]);
                }
            }
        }
    }


    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    public final void sendMessageBroadcast(int typMessage, String message){
        Intent intent = new Intent();
        intent.setAction("cz.zalrazo.tictactoe_bm_free.M_DISPLAY_MESSAGE");
        intent.putExtra("zprava_z_www", message);
        intent.putExtra("", typMessage);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if(TicTacToe.debugEnabled == true) {
            Log.d("Firebase", "M_displayMessage() " + typMessage + " - " + message);
        }
    }

    /**
     * Carries the text under "message" and the type under "typ_message".
     */
    public final void sendDisplayBroadcast(int typMessage, String message){
        Intent intent = new Intent("cz.zalrazo.tictactoe_bm_free.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        intent.putExtra("typ_message", typMessage);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if(TicTacToe.debugEnabled == true) {
            Log.d("Firebase", "displayMessage() " + typMessage + " - " + message);
        }
    }
}

/*
 * Shows a panel for picking a multiplayer mode and hands the pick back to the activity that
 * started it. Each mode button puts an int extra "typ_multiplayeru" (0 to 3 for the lokal, pc, lan
 * and internet buttons) into a result Intent and finishes. The zpet button, the Back and Escape
 * keys and the single menu item all finish without setting a result. While the activity is
 * resumed, a Timer posts a check to the UI thread every 50 ms. That check updates the shared
 * TicTacToe.networkType and shows or hides the internet row. The finishOnPause flag separates
 * leaving through a button from being paused any other way; only the second case calls
 * TicTacToe.disableAds.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;


@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Multiplayer_vyber extends Activity{
    /**
     * Read from the "multiplaer_internet" extra in onCreate; when false the internet row starts
     * hidden, though the refresh task in onResume later decides its visibility on its own flags.
     */
    public Boolean internetModeActive = false;

    public WebView webView = null;
    public Button lokalMPButton = null;
    public Button pcMPButton = null;
    public Button lanMPButton = null;
    public Button internetMPButton = null;
    public Button zpetButton = null;
    public String stavText = "";
    /**
     * Reset to true in onCreate and set to false just before any button calls finish, so onPause
     * can tell a chosen exit from an interruption.
     */
    public Boolean finishOnPause = true;
    public LinearLayout internetLayout = null;
    public LinearLayout lokalLayout = null;
    public LinearLayout pcLayout = null;
    public LinearLayout onlineLayout = null;

    /**
     * The timer, handler and task are built in onResume and cancelled and nulled in onPause, so
     * onPause relies on onResume having run before it.
     */
    public Timer casovac = null;
    public Handler call_handler = null;
    public TimerTask refresh_task = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate - start");

        setContentView(R.layout.multiplayer_vyber_panel);
        finishOnPause = true;

        // Tablets may rotate with the sensor, while phones are locked to portrait; an
        // IllegalStateException from the request is swallowed so creation continues with the
        // current orientation.
        try{
            if(TicTacToe.isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                log("Tablet UI");
            }
            else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                log("Mobil UI");
            }
        }catch (IllegalStateException e){}

        Window w = getWindow();
        // Full width but only as tall as its content, so the panel sits like a dialog rather than
        // filling the screen.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        LinearLayout l = findViewById(R.id.multiplayerStatusPanel);
        l.setBackgroundColor(TicTacToe.buttonColor);

        internetLayout = findViewById(R.id.internetButtons);
        lokalLayout = findViewById(R.id.lokalButtons);
        pcLayout = findViewById(R.id.pcButtons);
        onlineLayout = findViewById(R.id.onlineButtons);
        internetLayout.setBackgroundColor(TicTacToe.backgroundColor);
        lokalLayout.setBackgroundColor(TicTacToe.backgroundColor);
        pcLayout.setBackgroundColor(TicTacToe.backgroundColor);
        onlineLayout.setBackgroundColor(TicTacToe.backgroundColor);

        l = findViewById(R.id.multiplayerCancel);
        l.setBackgroundColor(TicTacToe.buttonColor);

        // Extras are null when the activity is started without any, and then internetModeActive
        // keeps its default of false.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            internetModeActive = extras.getBoolean("multiplaer_internet", false);
        }
        if(internetModeActive == false)
        {
            log("");
            internetLayout.setVisibility(View.GONE);
        }

        lokalMPButton = findViewById(R.id.lokalMPButton);
        lokalMPButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // The lokal button returns mode 0.
                Bundle bundle = new Bundle();
                bundle.putInt("typ_multiplayeru", 0);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);

                // When this activity runs inside a parent activity, the result must be set on the
                // parent so the original caller receives it.
                if (getParent() == null) {
                    setResult(RESULT_OK, mIntent);
                } else {
                    getParent().setResult(RESULT_OK, mIntent);
                }
                // Cleared before finish so the onPause that follows does not treat this exit as an
                // interruption.
                finishOnPause = false;
                finish();
            }
        });

        pcMPButton = findViewById(R.id.pcMPButton);
        pcMPButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Bundle bundle = new Bundle();
                // Same flow as the lokal button, returning mode 1.
                bundle.putInt("typ_multiplayeru", 1);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);

                if (getParent() == null) {
                    setResult(RESULT_OK, mIntent);
                } else {
                    getParent().setResult(RESULT_OK, mIntent);
                }

                finishOnPause = false;
                finish();
            }
        });

        lanMPButton = findViewById(R.id.lanMPButton);
        lanMPButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Bundle bundle = new Bundle();
                // Returns mode 2.
                bundle.putInt("typ_multiplayeru", 2);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);

                if (getParent() == null) {
                    setResult(RESULT_OK, mIntent);
                } else {
                    getParent().setResult(RESULT_OK, mIntent);
                }

                finishOnPause = false;
                finish();
            }
        });

        internetMPButton = findViewById(R.id.internetMPButton);
        internetMPButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Bundle bundle = new Bundle();
                // Returns mode 3.
                bundle.putInt("typ_multiplayeru", 3);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);

                if (getParent() == null) {
                    setResult(RESULT_OK, mIntent);
                } else {
                    getParent().setResult(RESULT_OK, mIntent);
                }

                finishOnPause = false;
                finish();
            }
        });

        zpetButton = findViewById(R.id.zpetMPButton);
        zpetButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // No setResult here, so the caller gets Android's default RESULT_CANCELED with no
                // data.
                finishOnPause = false;
                finish();
            }
        });

        log("onCreate - konec");
    }

    @Override
    public void onDestroy() {
        log("onDestroy() - Start");
        super.onDestroy();
        log("onDestroy() - End");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The back entry is created with id Menu.FIRST, which onOptionsItemSelected matches.
        menu.add(0, Menu.FIRST, Menu.FIRST, R.string.menuBack);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Index 0 is the single item added in onCreateOptionsMenu.
        MenuItem item=menu.getItem(0);
        item.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case Menu.FIRST:
                // Routes the menu choice through the zpet button so all exits share one path.
                zpetButton.performClick();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            // The click finishes the activity; returning false still reports the key as not
            // handled.
            zpetButton.performClick();
            return false;
        }
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public synchronized void onPause() {
        log("onPause() - Start");
        super.onPause();
        // Only an exit that did not pass through a button, such as switching apps, turns the ads
        // off.
        if(finishOnPause) {

            log("");
            TicTacToe.disableAds();
        }
        casovac.cancel();
        // Both the timer and its task are cancelled, and the fields are nulled so the next
        // onResume builds fresh ones.
        refresh_task.cancel();

        call_handler = null;
        casovac = null;
        refresh_task = null;
        log("onPause() - End");
    }

    @Override
    public void onResume() {
        log("onResume() - Start");
        super.onResume();
        casovac = new Timer();
        // The Handler is created in onResume on the main thread, so the Runnables it receives
        // touch views on the UI thread rather than on the Timer's thread.
        call_handler = new Handler();
        // A final local copy is captured by the task, so runs already posted keep a handler even
        // after onPause nulls the field.
        final Handler handler = call_handler;
        refresh_task = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {

                    public void run() {
                        // A change of connection type is stored in the shared field and triggers a
                        // new push-token request. For example, going from 1 (WIFI) to 0 calls
                        // requestPushToken once.
                        if(TicTacToe.networkType != getNetworkType()) {
                            TicTacToe.networkType = getNetworkType();
                            TicTacToe.requestPushToken();
                        }
                        // The internet row is shown only when both shared flags are true, which
                        // overrides the hiding done in onCreate.
                        if((TicTacToe.animationEnabled == true) && (TicTacToe.adsRemoved == true)) {
                            internetLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            internetLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // The first run is after 20 ms, and then one runs every 50 ms.
        casovac.schedule(refresh_task, 20, 50);
        log("onResume() - End");
    }



    // 0 = no connection, 1 = WIFI, 2 = mobile data
    public int getNetworkType() {
        // Every connected network is checked in array order and later matches overwrite earlier
        // ones. With WIFI and MOBILE both connected and listed in that order, the result is 2.
        int result = 0;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    result = 1;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    result = 2;
        }
        return result;
    }

    public void log(String pLog) {
        // Output goes to verbose log under tag "LOG" only in debug mode; concatenating with ""
        // turns a null argument into the text "null".
        if(TicTacToe.debugEnabled == true) {
            Log.v ("LOG", "" + pLog);
        }
    }
}

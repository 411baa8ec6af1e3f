/*
 * Shows the multiplayer legal terms in a WebView, loaded from a server page whose query string
 * carries the player and device details passed in as extras. LegalTermsWebClient keeps every link
 * inside the WebView, shows a busy title while a page loads and swaps in a bundled local page when
 * loading fails. Only the accept button with the box ticked sets RESULT_OK; decline and back
 * finish with the activity's default result, RESULT_CANCELED, and accept does nothing while the
 * box is unticked.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;


/**
 * setLayerType, used in onCreate, needs API level 11, the level this annotation names.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Multiplayer_legal_terms extends Activity {
	
	public class LegalTermsWebClient extends WebViewClient {
		public LegalTermsWebClient() {
			
			
		}
		// pri vyber pro zobrazeni, ze zobrazuje
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // nastavit filmecek
    		Multiplayer_legal_terms.this.setProgressBarIndeterminateVisibility(true);    		
    		Multiplayer_legal_terms.this.setTitle(R.string.loading);			
    	    // History is cleared on every page start, so the WebView never builds up a back stack.
    	    webView.clearHistory();
        }
        // po nahrani, ze je hotovo        
        @Override
        public void onPageFinished(WebView view, String url) {
            Multiplayer_legal_terms.this.setProgressBarIndeterminateVisibility(false);
        	Multiplayer_legal_terms.this.setTitle(R.string.legalTermsTitle);
         }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	 // Loading the URL here and returning true keeps link navigation inside this WebView
        	 // instead of handing it to another app.
        	 view.loadUrl(url);
        	 return true;
        }
        
    	// co delat, kdyz nastane chyba
    	@Override
    	public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
    		view.clearFormData();
    		view.clearHistory();
    		
    		// The fallback file is picked by the languageCode resource, so each language needs its
    		// own 404 legal-terms page among the assets.
    		view.loadUrl("file:///android_asset/" + getResources().getString (R.string.languageCode) + "-404-legal_terms.html");
    	}		

	}
	
	/**
	 * Filled from extras in onCreate; without extras they keep these defaults.
	 */
	public String systemUrl = "";
	public int appVersion = 0;
	public String countryCode = "";
	public WebView webView = null;
	public CheckBox termsCheck = null;
	public String playerName = "";
	public String playerId = "";
	public String playerDevice = "";
	public String playerDeviceId = "";
	
	
		
		/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// nactu layout pro zobrazeni
			setContentView(R.layout.activity_multiplayer_legal_terms);
			if (TicTacToe.isTablet) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
			}		
			this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);			
			((LinearLayout) findViewById(R.id.mainLayout)).setBackgroundColor(TicTacToe.backgroundColor);
			((LinearLayout) findViewById(R.id.contentLayout)).setBackgroundColor(TicTacToe.buttonColor);
			((LinearLayout) findViewById(R.id.buttonsLayout)).setBackgroundColor(TicTacToe.buttonColor);
			((TextView) findViewById(R.id.headerText)).setBackgroundColor(TicTacToe.buttonColor);
			
			webView = (WebView) findViewById(R.id.webViewLegalTerms);
			// webview se prepne na softwarove vykreslovani
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
			// The layer type is reset and then set to software, turning off hardware rendering for
			// the WebView; the fully transparent background lets the layout colour show through.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.setBackgroundColor(0x00000000);
			
			
			// klient, ktery hlida co delat, kdyz startuje web
			webView.setWebViewClient(new LegalTermsWebClient());		
			
			webView.setBackgroundDrawable(null);
			webView.setBackgroundResource(0);
	
			
			Bundle extras = getIntent().getExtras(); 
	
			if (extras != null) {			
				systemUrl = extras.getString("system_URL");
				appVersion = extras.getInt("app_version");
				countryCode = extras.getString("countryCode");
				playerName = extras.getString("player_name");
				playerId = extras.getString("player_id");
				playerDevice = extras.getString("player_device");
				playerDeviceId = extras.getString("player_device_id");
			}
			
			// Example: a systemUrl ending in a slash, country CZ and version 12 give
			// legal_terms.php?for_device=1&country=CZ&app_version=12 followed by the four player
			// and device fields, each URL-encoded.
			String web = systemUrl + "legal_terms.php";
			String parameters = "for_device=1";
			parameters = parameters + "&country=" + URLEncoder.encode(countryCode);
			parameters = parameters + "&app_version=" + URLEncoder.encode(String.valueOf(appVersion));
			// String.valueOf turns a missing extra into the text null, which is then sent as the
			// value.
			parameters = parameters + "&player_name=" + URLEncoder.encode(String.valueOf(playerName));
			parameters = parameters + "&player_id=" + URLEncoder.encode(String.valueOf(playerId));
			parameters = parameters + "&player_device=" + URLEncoder.encode(String.valueOf(playerDevice));
			parameters = parameters + "&player_device_id=" + URLEncoder.encode(String.valueOf(playerDeviceId));
			String totalUrl = web +"?"+ parameters;
			webView.loadUrl(totalUrl);
				
			
			termsCheck = (CheckBox) findViewById(R.id.checkAcceptTerms);
			
			Button discardButton = (Button) findViewById(R.id.buttonDecline);	
			// co se stane kdyz se stiskne 
			discardButton.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   finish();
				   }
				});
				
			Button acceptButton = (Button) findViewById(R.id.buttonAccept);
			// co se stane kdyz se stiskne 
			acceptButton.setOnClickListener(new View.OnClickListener() {
				   public void onClick(View v) {
					   
					   // With the box unticked the tap does nothing and the screen stays open.
					   if (termsCheck.isChecked() == true) {
						   Intent returnIntent = new Intent();
						   Multiplayer_legal_terms.this.setResult(RESULT_OK, returnIntent);
						   
						   finish();
					   } 		   
				   }
				});
		
			
		
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes the screen directly, leaving the result at its default, so the caller
			// receives RESULT_CANCELED.
			if (keyCode == KeyEvent.KEYCODE_BACK) {					    
				Multiplayer_legal_terms.this.finish();
			    return false;
			}
				return super.onKeyDown(keyCode, event);
		}
		
		
		
		
		@Override
		public void onResume() {  
			super.onResume();



		}
		
		
		@Override
		  public synchronized void onPause() {			
			super.onPause();
		}
		
	
	
	
	
}

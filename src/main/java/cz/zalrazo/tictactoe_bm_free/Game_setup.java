/*
 * Settings screen that shows the current game options passed in as intent extras, lets the user
 * change them, and hands the new values back to the caller as result extras. onCreate binds every
 * widget, fills the spinners, then copies each extra into its widget; saveSettings reads the
 * widgets back into a Bundle under the same keys and sets it as the result. The start button, the
 * back and escape keys and the single options-menu item all lead to the same click handler, which
 * saves and finishes. The colour-scheme spinner writes straight to the shared TicTacToe state, and
 * onPause disables ads unless the screen is closing through that handler.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;


/**
 * stranka pro ruzne nastaveni
 */
public class Game_setup extends Activity {	
	public Button startButton = null;
	/**
	 * Read from the "orientace_mozno_otacet" extra; when true the landscape screen-size spinner is
	 * shown and its choice is saved, otherwise it is hidden and left out of the result.
	 */
	public boolean rotationAllowed = false;	
	/**
	 * Stays true until the start handler clears it, so onPause calls TicTacToe.disableAds for
	 * every pause except the one caused by confirming the settings.
	 */
	public boolean adEnabled = true;
	
	// moznosti nastaveni
	public EditText playerNameField = null;
	public Spinner symbolSpinner = null;
	public Spinner difficultySpinner = null;
	public Spinner schemaSpinner = null;
	
	public Spinner screenSizeSpinner = null;
	public Spinner screenSizeLSpinner = null;
	
	public CheckBox soundCheck = null;
	public CheckBox vibrateCheck = null;
	public CheckBox moveByTouchCheck = null;
	public CheckBox sendStatsCheck = null;
	public CheckBox waitInternetCheck = null;
	public CheckBox bluetoothEnableCheck = null;
	public CheckBox bluetoothSendCheck = null;
	public CheckBox bluetoothNotAcceptCheck = null;
	public CheckBox reserveCheck = null;
	public CheckBox autoScrollCheck = null;
	public Spinner countrySpinner = null;
	/**
	 * Non-blank country names from TicTacToe.countryNames, sorted; spinner positions index this
	 * array, so it has to stay in the same order as the adapter built from it.
	 */
	public String[] countryNames = null;
	
	/**
	 * Paints the screen from the shared TicTacToe.backgroundColor and buttonColor; it runs at
	 * start and again whenever a new colour scheme is picked, so this screen follows the scheme
	 * live.
	 */
	public void applyColors() {
		
		((LinearLayout) findViewById(R.id.mainLayout)).setBackgroundColor(TicTacToe.backgroundColor);
		((LinearLayout) findViewById(R.id.settingsLayout)).setBackgroundColor(TicTacToe.buttonColor);
		
		((TextView) findViewById(R.id.headerText)).setBackgroundColor(TicTacToe.buttonColor);
		((TextView) findViewById(R.id.secondHeaderText)).setBackgroundColor(TicTacToe.buttonColor);
		((TextView) findViewById(R.id.thirdHeaderText)).setBackgroundColor(TicTacToe.buttonColor);
		((TextView) findViewById(R.id.fourthHeaderText)).setBackgroundColor(TicTacToe.buttonColor);
	
		
	
	}

	/**
	 * Builds the result Bundle from the widgets under the same keys onCreate reads. Most
	 * checkboxes are stored as int 1 or 0 rather than booleans, matching the int reads in
	 * onCreate; only move_via_touch is a boolean. Spinners are stored by position, not by text.
	 */
	public void saveSettings() {
		// zjisteni nastaveni
		Bundle zmenaNastaveni = new Bundle();

		
		zmenaNastaveni.putInt("krizek_kolecko", symbolSpinner.getSelectedItemPosition());
		zmenaNastaveni.putInt("difficulty", difficultySpinner.getSelectedItemPosition());
		
		// Checked becomes 1 and unchecked 0; the same pattern repeats for each int flag below.
		int play_sound = 1;
		if (soundCheck.isChecked()) {
			play_sound = 1;									
		} else {
			play_sound = 0;												
		}
		zmenaNastaveni.putInt("play_sound", play_sound);		
		
		
		int vibrate = 1;
		if (vibrateCheck.isChecked()) {
			vibrate = 1;									
		} else {
			vibrate = 0;												
		}
		zmenaNastaveni.putInt("vibrate", vibrate);
		
		
		
		zmenaNastaveni.putBoolean("move_via_touch", moveByTouchCheck.isChecked());
		
		zmenaNastaveni.putInt("schema", schemaSpinner.getSelectedItemPosition());
		

		int send_statisticz = 1;
		if (sendStatsCheck.isChecked()) {
			send_statisticz = 1;									
		} else {
			send_statisticz = 0;												
		}
		zmenaNastaveni.putInt("send_statisticz", send_statisticz);		
	
		
		int wait_multiplayer_internet = 1;
		if (waitInternetCheck.isChecked()) {
			wait_multiplayer_internet = 1;									
		} else {
			wait_multiplayer_internet = 0;												
		}
		zmenaNastaveni.putInt("wait_multiplayer_internet", wait_multiplayer_internet);		
		
		
		int bluetooth_enable_adapter = 1;
		if (bluetoothEnableCheck.isChecked()) {
			bluetooth_enable_adapter = 1;									
		} else {
			bluetooth_enable_adapter = 0;												
		}
		zmenaNastaveni.putInt("bluetooth_enable_adapter", bluetooth_enable_adapter);		
		
		int bluetooth_send_info = 1;
		if (bluetoothSendCheck.isChecked()) {
			bluetooth_send_info = 1;									
		} else {
			bluetooth_send_info = 0;												
		}
		zmenaNastaveni.putInt("bluetooth_send_info", bluetooth_send_info);		
		
		int bluetooth_not_accept_info = 1;
		if (bluetoothNotAcceptCheck.isChecked()) {
			bluetooth_not_accept_info = 1;									
		} else {
			bluetooth_not_accept_info = 0;												
		}
		zmenaNastaveni.putInt("bluetooth_not_accept_info", bluetooth_not_accept_info);		
		
		
	
		// pridam jmeno hrace
		zmenaNastaveni.putString("player_name", playerNameField.getText().toString().trim());
		// Reverse lookup from the displayed name back to its code: every map entry with a
		// non-blank name is compared to the name at the spinner position. The empty string stays
		// if nothing matches, and if two codes share a name, the last key visited wins. For
		// example, with CZ and SK mapped to different names, picking the row showing CZ's name
		// yields CZ.
		String country = ""; 
		for (String key: TicTacToe.countryNames.keySet()) {
			// zkontroluje se, ze je vyplnen region a vybere se ten z vybrane oblasti
			if ( (TicTacToe.countryNames.get(key)).trim().length() > 0 ) {
				if  (  countryNames[countrySpinner.getSelectedItemPosition()].equals ( ( TicTacToe.countryNames.get(key) )  )      )  {
					country = key;
				}
			}
		}
		
		zmenaNastaveni.putString("countryCode", country);
		
		
		int auto_scrolling = 1;
		if (autoScrollCheck.isChecked()) {
			auto_scrolling = 1;									
		} else {
			auto_scrolling = 0;												
		}
		zmenaNastaveni.putInt("auto_scrolling", auto_scrolling);				
		
		// Screen-size choices are positions into the arrays passed in as velikost_obrazovek and
		// velikost_obrazovek_l; the landscape position is written only when rotation is allowed,
		// so otherwise that key is absent from the result.
		zmenaNastaveni.putInt("velikost_obrazovky", screenSizeSpinner.getSelectedItemPosition());
		if (rotationAllowed) {
			zmenaNastaveni.putInt("velikost_obrazovky_l", screenSizeLSpinner.getSelectedItemPosition());
		}

		Intent zmenaNastaveniIntent = new Intent();
		zmenaNastaveniIntent.putExtras(zmenaNastaveni);
		// When this screen runs embedded in a parent activity, the result is set on the parent
		// instead of on this child.
		if (this.getParent() == null) {
			setResult(Activity.RESULT_OK, zmenaNastaveniIntent);
		}
		else {
			this.getParent().setResult(Activity.RESULT_OK, zmenaNastaveniIntent);
		}		             		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// nactu layout pro ruzna nastaveni
		setContentView(R.layout.activity_game_setup);
		if (TicTacToe.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}		
		// Stretches the window to full width and height, so the screen is filled whatever size the
		// activity's theme would give it.
		this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);

		applyColors();
		
		adEnabled = true;
		
		
		
		// pole pro jmeno hrace
		playerNameField = (EditText) findViewById(R.id.editPlayerName);
				
		// vytahnu nabidku zemi
		countrySpinner = (Spinner) findViewById(R.id.spinnerCountry);
		
		
		
		
		// zemí bude dostatek, tzn dynamicky array
		ArrayList<String> tempCountries = new ArrayList<String>();
		// Blank names are skipped, so such codes never appear in the spinner and cannot be
		// selected or saved.
		for (String key: TicTacToe.countryNames.keySet()) {
			if ( (TicTacToe.countryNames.get(key)).trim().length() > 0 ) {
				tempCountries.add( (TicTacToe.countryNames.get(key))  ) ;
			}
			
		}
		countryNames = tempCountries.toArray(new String[tempCountries.size()]); 
		
		
		
		// serazeni zemi podle abecedy
     if ((countryNames!= null) && (countryNames.length>1)) {
    	 
		// Plain String.compareTo order compares character codes, so uppercase sorts before
		// lowercase and accented initials come after Z. The sort is skipped for zero or one name.
		Arrays.sort(countryNames, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((String) o1).compareTo((String) o2);					
			}
		});
     }
		
		
		
		//	nastavim, ze se ma pouzit spinner obsahujici seznam zemi
		ArrayAdapter<String> countryAdapter;
		countryAdapter = new ArrayAdapter<String>(Game_setup.this, android.R.layout.simple_spinner_item, countryNames);
		// nastavim hezci layout pro seznam
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// a seznam zemi do spinneru
		countrySpinner.setAdapter(countryAdapter);


		
				
		// pripravim nabidku pro symbol
		symbolSpinner = (Spinner)findViewById(R.id.spinnerSymbol);
		// nastavim ji pole ze zdroju
		ArrayAdapter<CharSequence> symbolAdapter = ArrayAdapter.createFromResource(this, R.array.krizek_kolecko, android.R.layout.simple_spinner_item);
		// nastavim hezci layout pro seznam
		symbolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// a seznam do spinneru
		symbolSpinner.setAdapter(symbolAdapter);
		
		// pripravim nabidku pro obtiznost
		difficultySpinner = (Spinner)findViewById(R.id.spinnerDifficulty);
		// nastavim ji pole ze zdroju
		ArrayAdapter<CharSequence> difficultyAdapter = ArrayAdapter.createFromResource(this, R.array.difficulty, android.R.layout.simple_spinner_item);
		// nastavim hezci layout pro seznam
		difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// a seznam do spinneru
		difficultySpinner.setAdapter(difficultyAdapter);		
		
				
		// nabidka barevneho schema
		schemaSpinner = (Spinner)findViewById(R.id.spinnerSchema);
		ArrayAdapter<CharSequence> schemeAdapter = ArrayAdapter.createFromResource(this, R.array.schema, android.R.layout.simple_spinner_item);
	    schemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    schemaSpinner.setAdapter(schemeAdapter);
	    
	    // A scheme takes effect before the screen is confirmed: the shared scheme is changed, the
	    // game board is redrawn and this screen is recoloured at once.
	    schemaSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
	    	@Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	    		TicTacToe.setColorScheme(position);
				TicTacToe.boardView.postInvalidate();
				applyColors();
	        }
	
	        public void onNothingSelected(AdapterView<?> parent) {
	            // Do nothing
	        }
	    });
	    
	    
	    
	    screenSizeSpinner = (Spinner) findViewById(R.id.spinnerScreenSize);
	    // Both screen-size spinners get empty adapters first, so they have an adapter even when no
	    // extras arrive; the real lists from the extras replace them below.
	    String[] emptyString = new String[0];
	    screenSizeLSpinner = (Spinner) findViewById(R.id.spinnerScreenSizeLandscape);
		ArrayAdapter<String> NothingSelectedScreenSizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, emptyString);
		ArrayAdapter<String> NothingSelectedScreenSizeLAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, emptyString);
		screenSizeSpinner.setAdapter(NothingSelectedScreenSizeAdapter);
		screenSizeLSpinner.setAdapter(NothingSelectedScreenSizeLAdapter);

	    
	    
		// zvukovy efekt
		soundCheck = (CheckBox) findViewById(R.id.checkSound);		
		
		// vibrace
		vibrateCheck = (CheckBox) findViewById(R.id.checkVibrate);
		
		
		// presouvani
		moveByTouchCheck = (CheckBox) findViewById(R.id.checkMoveViaTouch);
		
		sendStatsCheck = (CheckBox) findViewById(R.id.checkSendStatistics);
		
		
		waitInternetCheck = (CheckBox) findViewById(R.id.checkWaitMultiplayer);
		
		bluetoothEnableCheck = (CheckBox) findViewById(R.id.checkBluetoothEnable);
				
		bluetoothSendCheck = (CheckBox) findViewById(R.id.checkBluetoothSendInfo);
		
		bluetoothNotAcceptCheck = (CheckBox) findViewById(R.id.checkBluetoothNotAccept);
		
		autoScrollCheck = (CheckBox) findViewById(R.id.checkAutoScrolling);
	

		
	// tady se vsechno nastavi, co tam prijde
	Bundle extras = getIntent().getExtras();
	// With no extras every widget keeps its layout default and rotationAllowed stays false.
	if (extras != null) {
				
		// Missing int keys read as 0, which selects the first spinner entry or leaves the matching
		// box unchecked.
		int krizek_kolecko = extras.getInt("krizek_kolecko",   0);
    	symbolSpinner.setSelection(krizek_kolecko);
    	
    	int difficulty = extras.getInt("difficulty", 0);
    	difficultySpinner.setSelection(difficulty);
    	
    	int play_sound = extras.getInt("play_sound", 0);
    	if (play_sound == 0) {
    		soundCheck.setChecked(false);
    	} else {
    		soundCheck.setChecked(true);
    	}
    	
    	int vibrate = extras.getInt("vibrate", 0);
    	if (vibrate == 0) {
    		vibrateCheck.setChecked(false);    		
    	} else { 
    		vibrateCheck.setChecked(true);
    	}
    	
    	boolean move_via_touch = extras.getBoolean("move_via_touch",  false   );
    	if (move_via_touch == false) {
    		moveByTouchCheck.setChecked(false);
    	} else {
    		moveByTouchCheck.setChecked(true);
    	}

    	// Read here, before the rotation check further down that sets the label text and the
    	// landscape spinner's visibility.
    	rotationAllowed = extras.getBoolean("orientace_mozno_otacet", false);


    	
    	String playerName = extras.getString("player_name");
    	playerNameField.setText(playerName);
    	playerNameField.setSelection(0, playerNameField.getText().length());
    	
    	// Maps the saved code to its display name, then searches the sorted array for that name;
    	// if the code is unknown or its name is blank, index 0, the alphabetically first country,
    	// is selected.
    	String countryCode = extras.getString("countryCode");
        String countryName = TicTacToe.countryNames.get(countryCode);
        int selectedIndex = 0;
        for (int i = 0; i < countryNames.length; i++) {          
            if (countryNames[i].equals(countryName))
            	selectedIndex = i;
        }
    	countrySpinner.setSelection(selectedIndex);


    	
    	
    	// This read has no explicit default; a missing key still gives 0, so the box ends up
    	// unchecked.
    	int auto_scrolling = extras.getInt("auto_scrolling");
    	if (auto_scrolling == 0) {
    		autoScrollCheck.setChecked(false);
    	} else {
    		autoScrollCheck.setChecked(true);
    	}
    	
    	
    	
        int send_statisticz = extras.getInt("send_statisticz", 0);
    	if (send_statisticz == 0) {
    		sendStatsCheck.setChecked(false);
    	} else {
    		sendStatsCheck.setChecked(true);
    	}   	
    	
    	int wait_multiplayer_internet = extras.getInt("wait_multiplayer_internet" , 0);
    	if (wait_multiplayer_internet == 0) {
    		waitInternetCheck.setChecked(false);
    	} else { 
    		waitInternetCheck.setChecked(true);
    	}
    	
    	
    	
    	
    	int bluetooth_enable_adapter= extras.getInt("bluetooth_enable_adapter" , 0);
    	if (bluetooth_enable_adapter == 0) {
    		bluetoothEnableCheck.setChecked(false);
    	} else { 
    		bluetoothEnableCheck.setChecked(true);
    	}
    	
    	int bluetooth_send_info= extras.getInt("bluetooth_send_info" , 0);
    	if (bluetooth_send_info == 0) {
    		bluetoothSendCheck.setChecked(false);
    	} else { 
    		bluetoothSendCheck.setChecked(true);
    	}  
   	
    	int bluetooth_not_accept_info= extras.getInt("bluetooth_not_accept_info" , 0);
    	if (bluetooth_not_accept_info == 0) {
    		bluetoothNotAcceptCheck.setChecked(false);
    	} else { 
    		bluetoothNotAcceptCheck.setChecked(true);
    	}
    	
    	
    	// Rows are hidden here for non-multiplayer callers, but the adsRemoved check after this
    	// block sets the visibility of both rows again and so decides what is finally shown.
    	boolean multiplayer = extras.getBoolean("multiplaer_internet");
    	TableRow statsRow = (TableRow) findViewById(R.id.statsRow);
    	TableRow bluetoothRow =(TableRow) findViewById(R.id.bluetoothRow);
    	if (!multiplayer) {
    		statsRow.setVisibility(View.GONE);
    		bluetoothRow.setVisibility(View.GONE);
    	}
    	
    	
		int schema = extras.getInt("schema",  0);
    	schemaSpinner.setSelection(schema);

    	
    	
       	// The list of screen sizes comes from the caller, and the saved positions are indexes into
       	// this same array.
       	String[] velikost_obrazovek = extras.getStringArray("velikost_obrazovek");
       	ArrayAdapter<String> velikost_obrazovekAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, velikost_obrazovek);
    	screenSizeSpinner.setAdapter(velikost_obrazovekAdapter);

    	int velikost_obrazovky = extras.getInt("velikost_obrazovky", -1);
    	if (velikost_obrazovky > -1) {
    		screenSizeSpinner.setSelection(velikost_obrazovky);
    	}
    	
    	
       	String[] velikost_obrazovek_l = extras.getStringArray("velikost_obrazovek_l");
       	ArrayAdapter<String> velikost_obrazovek_lAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, velikost_obrazovek_l);
    	screenSizeLSpinner.setAdapter(velikost_obrazovek_lAdapter);

    	int velikost_obrazovky_l = extras.getInt("velikost_obrazovky_l", -1);
    	if (velikost_obrazovky_l > -1) {
    		screenSizeLSpinner.setSelection(velikost_obrazovky_l);
    	}
    	
	}
	
	TableRow statsRow = (TableRow) findViewById(R.id.statsRow);
	TableRow bluetoothRow =(TableRow) findViewById(R.id.bluetoothRow);
	
	// The statistics and Bluetooth rows are shown only when TicTacToe.adsRemoved is set.
	if (TicTacToe.adsRemoved) {
		statsRow.setVisibility(View.VISIBLE);
		bluetoothRow.setVisibility(View.VISIBLE);
	} else {
		statsRow.setVisibility(View.GONE);
		bluetoothRow.setVisibility(View.GONE);		
	}
	
	TextView screenSettings = (TextView) findViewById(R.id.labelScreenSize);
	TextView screenSettings2 = (TextView) findViewById(R.id.labelScreenSizeLandscape);
	// With rotation allowed, the first spinner is labelled as portrait and the landscape spinner
	// is shown; otherwise a single generic label is used and the landscape spinner and its label
	// are hidden.
	if (rotationAllowed) {
		screenSettings.setText(getResources().getString(R.string.screenSizePortrait));
		screenSettings2.setText(getResources().getString(R.string.screenSizeLandscape));
		screenSettings2.setVisibility(View.VISIBLE);
		screenSizeLSpinner.setVisibility(View.VISIBLE);
	} else {
		screenSettings.setText(getResources().getString(R.string.screenSize));
		screenSettings2.setVisibility(View.GONE);
		screenSizeLSpinner.setVisibility(View.GONE);
	}	
	

	
	
	
	// co se stane, kdyz se klikne na tlacitko rozkliknout 
		startButton = (Button) findViewById(R.id.buttonStart);		
		// The one exit that keeps the changes: adEnabled is cleared so the following onPause
		// leaves ads alone, and saveSettings runs before finish so the result is in place when the
		// screen closes.
		startButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   adEnabled = false;
				   saveSettings();
					finish();
			   }
			});		
		
	
	}
	
	
	  // menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  
			 	
			// Item id 0 is what onOptionsItemSelected and onPrepareOptionsMenu look for; it acts
			// like the start button.
			menu.add(0, 0, 0, R.string.menuConfirm);
		  return super.onCreateOptionsMenu(menu);
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and escape trigger the start button's handler, so they save and close as well; this
		// screen has no path that drops the changes.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {	
			startButton.performClick();			    
		    return false;
		}
			return super.onKeyDown(keyCode, event);
	}
	// menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		    // Only the confirm item, id 0, does anything; it reuses the start handler so menu,
		    // button and back key behave alike.
		    if (item.getItemId() == 0){
		     // Zkopirovat provedeni akce pri stisknuti tlacitka START
		    	startButton.performClick();	
		    }
		  return super.onOptionsItemSelected(item);
	}
	
	  // menu
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
		    // Item 0 is the single confirm entry added in onCreateOptionsMenu; it is made visible
		    // and enabled each time the menu is prepared.
		    MenuItem item = menu.getItem(0);
	
		    item.setVisible(true);
		    item.setEnabled(true);
		    
		    return super.onPrepareOptionsMenu(menu);
		}
	
	
	
	
	@Override
	public void onResume() {  
		super.onResume();

		

	}

	/**
	 * Verbose log with tag LOG, written only when TicTacToe.debugEnabled is set.
	 */
	public void logDebug(String text) {
		if (TicTacToe.debugEnabled) {
			Log.v("LOG", "gamesetup="+text);
		}
	}
	
	
	@Override
	  public synchronized void onPause() {

		
		super.onPause();
		

		logDebug("OnPause -start-");		
		

		// adEnabled is still true for any pause not caused by the start handler, such as leaving
		// the app, so ads are stopped then.
		if (adEnabled) {
			logDebug("Stop adMob");
			TicTacToe.disableAds();			
		}
		logDebug("OnPause -pause-");
	}
	
	
}

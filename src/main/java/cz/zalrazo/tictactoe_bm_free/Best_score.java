/*
 * Shows a ranked table of best scores for one difficulty, either fetched as XML from the game
 * server for a chosen period or read from a local XML file when online statistics are off.
 * onCreate reads its settings from the intent extras, sets up the period and difficulty spinners
 * and makes the first loadScores call; later spinner changes call loadScores again while the
 * spinners are enabled. loadScores empties the shared scores list, disables both spinners and
 * starts a LoadScoresTask. The task parses player elements in the background, caches flags and
 * country names in TicTacToe, and publishes each row to addScore on the UI thread. onPostExecute
 * re-enables the spinners, falls back to showNoData when no row arrived, and scrolls to this
 * device's own online row, which ScoreAdapter also highlights.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;


public class Best_score extends Activity{

    /**
     * Prefixed directly, with nothing inserted between, to the best_score/ request paths for both
     * the score XML and the flag images.
     */
    public String serverUrl = "";  /* URL web serveru z intentu */
	public int version = 0; /* Aktualni verze hry */
    /**
     * Position in the difficulty spinner; it also chooses the offline file
     * best_score_<difficulty>.xml and fills the difficulty query parameter.
     */
    public int difficulty = 0; /* Úroveň obtížnosti */
    /**
     * Values 0 to 3 build a server request and 4 reads the local file; readScores, addScore and
     * ScoreAdapter all read this field to tell online from offline.
     */
    public int period = 0; /* Jaký výsledek se zobrazuje - Dnes, včera, týden, měsíc, offline */
    public Spinner period_spinner = null; /* Inicializace spinneru */
    public Spinner difficulty_spinner = null; /* Inicializace spinneru */
	/**
	 * Both dates are yyyy-MM-dd strings set in onCreate and sent as the date parameter of the
	 * server request.
	 */
	public String today_date = ""; /* Dnešní datum */
    public String yesterday_date = ""; /* Včerejší datum */
    public String language = ""; /* Země */
    public String player = "";
    public String deviceId = ""; /*Id zarizeni */
	public int color_id = 0; /* Barva výsledku hráče */
	public Boolean champion_round = false;
    /**
     * Only the value 1 shows the period spinner and loads from the server; any other value shows
     * offline results.
     */
    public int onlineStat = 0; /* Je mozne pracovat online či offline */
    public int rozhrani_tabletu = 0; // 0 - obycejne rozhrani, 1- rozhrani pro tablet
    public Button navrat_button = null;
    /**
     * Index in scores of the last row whose device id equals this device's, set only for online
     * periods; reset to 0 by every load and used by onPostExecute to scroll.
     */
    public int id_score_actual = 0;
    /**
     * Raw list that scoresAdapter was built on; addScore appends ScoreEntry objects to it on the
     * UI thread.
     */
    public ArrayList scores = null;
	public ScoreAdapter scoresAdapter = null;
    public ListView scoresList = null;
    /**
     * Row with the loading indicator; addScore hides it when a row arrives and showNoData hides it
     * when nothing can be shown.
     */
    public TableRow loadingTR = null;
    public TextView noData = null;
    /**
     * Time in milliseconds of the last accepted row tap, shared by all rows for the double-tap
     * check in ScoreAdapter.
     */
    public long cas = 0;
    /**
     * Cleared by exitScreen so that onPause does not call TicTacToe.disableAds when the screen is
     * left through the back actions.
     */
    public boolean adMob = true;

    // Obnovi seznam vysledku a skryje nacitani
    public final Runnable refreshScores = new Runnable() {
        @Override
        public void run() {
            // The loading row is hidden only when at least one score exists; the progress
            // indicator is turned off either way, and any exception is printed instead of thrown.
            try {
                scoresAdapter.notifyDataSetChanged();
                if (scores.size() > 0) {
                    if (loadingTR != null) {
                        loadingTR.setVisibility(View.GONE);
                    }
                }
                setProgressBarIndeterminateVisibility(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Bound to the looper of the thread that constructs the activity, so runnables posted to it
     * run on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * Joins the map's entries as key=value pairs separated by &, URL-encoding each value as UTF-8;
     * the pair order follows the map's key iteration. For example a map holding name -> "a b"
     * gives name=a+b. Keys are cast to String and are not encoded.
     */
    public static String encodeParams(Map pParams) {
        StringBuilder parameterBuf = new StringBuilder();
        Iterator keys = pParams.keySet().iterator();

        String val;
        String sp;
        while(keys.hasNext()) {
            sp = (String)keys.next();
            val = null;

            try {
                if(pParams.get(sp) != null) {
                    val = URLEncoder.encode((String)pParams.get(sp), "UTF-8");
                }
            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace();
            }

            if(parameterBuf.length() > 0) {
                parameterBuf.append("&");
            }

            // Pairs whose value is null, or whose encoding failed, are not written.
            if(pParams.get(sp) != null && val != null) {
                parameterBuf.append(sp + "=" + val);
            }
        }

        return parameterBuf.toString();
    }

    /**
     * Puts the list and controls into a loading state, then starts one LoadScoresTask for the
     * given period and difficulty, or shows the no-data text when nothing can be loaded.
     */
    public void loadScores(int period,int difficulty_level){

        // The adapter holds this same list, so both clears empty it and the notify redraws the
        // list empty before new rows arrive.
        scores.clear();
        scoresAdapter.clear();
        scoresAdapter.notifyDataSetChanged();

        // The spinners stay disabled until onPostExecute or showNoData; their listeners ignore
        // selections while disabled, so a second load cannot start during this one.
        period_spinner.setEnabled(false);
        difficulty_spinner.setEnabled(false);
        // Reset so that a scroll target from the previous result is not reused.
        id_score_actual = 0;

        Best_score.this.setTitle(R.string.loading);

        if(loadingTR != null && loadingTR.getVisibility()==View.GONE){
            loadingTR.setVisibility(loadingTR.VISIBLE);
            setProgressBarIndeterminateVisibility(true);
        }

        if(noData != null && noData.getVisibility()==View.VISIBLE){
            noData.setVisibility(View.GONE);
        }

        loadingTR.refreshDrawableState();

        // Periods 0 and 1 send today's or yesterday's date; 2 and 3 send today's date with
        // doba_periody 7 or 30. Player and device id are URL-encoded as UTF-8, and the other
        // values are inserted as they are. A period outside 0 to 4 starts no task and leaves the
        // spinners disabled.
        if(period == 0){
            try {
                new LoadScoresTask().execute (new String[]{this.serverUrl+"best_score/xml.php?version="+this.version+"&date="+today_date+"&lan=" + this.language +"&player=" + java.net.URLEncoder.encode(this.player,"UTF-8") +"&device_id=" + java.net.URLEncoder.encode(this.deviceId,"UTF-8")+"&rozhrani_tabletu="+this.rozhrani_tabletu+"&difficulty=" + difficulty_level});
            } catch (UnsupportedEncodingException e) {
                // Reached only if UTF-8 is reported as unsupported; no task starts, so showNoData
                // re-enables the spinners.
                showNoData();
            }
        }
        if(period == 1){
            try {
                new LoadScoresTask().execute (new String[]{this.serverUrl+"best_score/xml.php?version="+this.version+"&date="+yesterday_date+"&lan=" + this.language +"&player=" + java.net.URLEncoder.encode(this.player,"UTF-8") +"&device_id=" + java.net.URLEncoder.encode(this.deviceId,"UTF-8")+"&rozhrani_tabletu="+this.rozhrani_tabletu+"&difficulty=" + difficulty_level});
            } catch (UnsupportedEncodingException e) {
                showNoData();
            }
        }
        if(period == 2){
            try {
                new LoadScoresTask().execute (new String[]{this.serverUrl+"best_score/xml.php?version="+this.version+"&date="+today_date+"&doba_periody=7&lan="+ this.language +"&player=" + java.net.URLEncoder.encode(this.player,"UTF-8") +"&device_id=" + java.net.URLEncoder.encode(this.deviceId,"UTF-8")+"&rozhrani_tabletu="+this.rozhrani_tabletu+"&difficulty=" + difficulty_level});
            } catch (UnsupportedEncodingException e) {
                showNoData();
            }
        }
        if(period == 3){
            try {
                new LoadScoresTask().execute (new String[]{this.serverUrl+"best_score/xml.php?version="+this.version+"&date="+today_date+"&doba_periody=30&lan="+ this.language +"&player=" + java.net.URLEncoder.encode(this.player,"UTF-8") +"&device_id=" + java.net.URLEncoder.encode(this.deviceId,"UTF-8")+"&rozhrani_tabletu="+this.rozhrani_tabletu+"&difficulty=" + difficulty_level});
            } catch (UnsupportedEncodingException e) {
                showNoData();
            }
		}
        if(period == 4){
            // offline vysledky jsou v souboru, ktery ma stejne XML jako server
            java.io.File results = new java.io.File(getFilesDir(), "best_score_" + difficulty_level + ".xml");
            if(results.exists()){
                new LoadScoresTask().execute (new String[]{results.getPath()});
            }
            else{
                // Without the file no task runs, so the title and the spinners are restored here
                // instead of in onPostExecute.
                setTitle(R.string.best_score);
                showNoData();
            }
        }
    }

    /**
     * Swaps the loading row for the no-data text, stops the progress indicator and re-enables both
     * spinners; used when a load cannot start or ends with no rows.
     */
    public void showNoData(){

        log("Statistika není dostupná");

        if(loadingTR != null && loadingTR.getVisibility()==View.VISIBLE){
            loadingTR.setVisibility(loadingTR.GONE);
        }

        if(noData != null && noData.getVisibility()==View.GONE){
            noData.setVisibility(View.VISIBLE);
        }

        noData.refreshDrawableState();

        setProgressBarIndeterminateVisibility(false);
        period_spinner.setEnabled(true);
        period_spinner.setClickable(true);
        difficulty_spinner.setEnabled(true);
        difficulty_spinner.setClickable(true);
    }

    /**
     * Runs before every exit through the back button, the back or escape key and the back menu
     * item, each of which then calls finish.
     */
    public void exitScreen(){

        log("Navrat - Start");

        // Pri odchodu se reklama v onPause nezastavuje
        adMob =false;

        log("Navrat - konec");
    }

	@Override
    public void onCreate(Bundle savedInstanceState){

        log("OnCreate -start-");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.best_score);

        adMob = true;

        // Má se při otočení obrazovky obrátit či nic?
        if(TicTacToe.isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        today_date = dateFormat.format(new Date());
        today_date = today_date.trim();

        // Yesterday is now minus 86,400,000 ms (24 hours), formatted the same way;
        // SimpleDateFormat.format accepts the boxed Long as a Number of milliseconds.
        yesterday_date = dateFormat.format(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        yesterday_date = yesterday_date.trim();

        loadingTR = (TableRow) this.findViewById(R.id.loading_row);
        noData = (TextView) this.findViewById(R.id.no_data);

		setProgressBarIndeterminateVisibility(true);

        scores = new ArrayList();
        // The adapter and the scores field share one list object, so rows added to scores appear
        // after notifyDataSetChanged.
        scoresAdapter = new ScoreAdapter(this.getBaseContext(),R.layout.score_item,scores);

        scoresList = (ListView) findViewById(R.id.score_list);
		scoresList.setAdapter(scoresAdapter);

        scoresList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        scoresList.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				// Zpracovava se jen stisk klavesy (down)
				if (event.getAction() != KeyEvent.ACTION_DOWN){
					// Returning true consumes every non-down event for all keys, not only Enter
					// and Space.
					return true;
				}

				if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SPACE)){

					// A position of -1 means no row is selected, so nothing is shown and the event
					// falls through to return false.
					int itemPosition = scoresList.getSelectedItemPosition();

					if(itemPosition > -1){
                        ScoreEntry score = (ScoreEntry) scores.get(itemPosition);
						TicTacToe.showToast(5,score.getCountry());
                        return true;
					}
				}
				return false;
			}
		});

		registerForContextMenu(scoresList);

        scores.clear();
        scoresAdapter.clear();

        LinearLayout layoutTMP = (LinearLayout) findViewById(R.id.main_layout);
        layoutTMP.setBackgroundColor(TicTacToe.backgroundColor);

        LinearLayout layoutTMP2 = (LinearLayout) findViewById(R.id.top_layout);
        layoutTMP2.setBackgroundColor(TicTacToe.buttonColor);

		LinearLayout layoutTMP4 = (LinearLayout) findViewById(R.id.bottom_layout);
		layoutTMP4.setBackgroundColor(TicTacToe.buttonColor);

        TextView kategorie = (TextView) findViewById(R.id.category);

		// Without extras all fields keep their defaults: onlineStat 0 selects offline results and
		// difficulty 0 is preselected.
		Bundle extras = getIntent().getExtras();
        if (extras != null){

			this.serverUrl = extras.getString("system_URL");

			//Aktuální verze hry
			this.version = extras.getInt("version");

            this.difficulty = extras.getInt("difficulty");

            this.language = extras.getString("country");

            //Jsou online statistiky zapnuty/vypnuty?
            this.onlineStat = extras.getInt("online_stat");

			this.deviceId = extras.getString("device_id");

			//Barva pro označení výsledků hráče
			this.color_id = extras.getInt("color_id");

            //Jméno hráče
            this.player = extras.getString("player");

            //Jde o mistrovský výsledek?
            this.champion_round = extras.getBoolean("champion_round");

            //Rozhrani pro tablet
            this.rozhrani_tabletu = extras.getInt("rozhrani_tabletu");

        }

		period_spinner = (Spinner) findViewById(R.id.period_spinner);
        difficulty_spinner = (Spinner) findViewById(R.id.difficulty_spinner);

        // Disabled while adapters, selections and listeners are attached; the listeners below
        // start a load only while their spinner is enabled.
        period_spinner.setEnabled(false);
        difficulty_spinner.setEnabled(false);

        //Je je volba zobrazení výsledků
        if(this.onlineStat == 1){

            kategorie.setText(R.string.online_results);
            period_spinner.setVisibility(View.VISIBLE);

            // Vytváření adaptéru pro období a jeho následné nastavení
            ArrayAdapter<CharSequence> adapter_period = ArrayAdapter.createFromResource(this, R.array.periods, android.R.layout.simple_spinner_item);
            // sice volitelné, ale je vhodné si jej nastavit
            adapter_period.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // nakonec jej vložíme
            period_spinner.setAdapter(adapter_period);

            period_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // zde mohu zobrazovat přislušný obsah listu podle vybraného prvku
                    period = position;

                    // While a load runs the spinner is disabled, so a selection reported then
                    // starts no second load.
                    if(period_spinner.isEnabled()){
                        loadScores(period,difficulty);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
        else{

            kategorie.setText(R.string.offline_results);
            // Offline mode hides the period choice; period is then fixed to 4 below.
            period_spinner.setVisibility(View.GONE);
        }

        // Vytváření adaptéru pro obtížnost a jeho následné nastavení
        ArrayAdapter<CharSequence> adapter_difficulty = ArrayAdapter.createFromResource(this, R.array.difficulties, android.R.layout.simple_spinner_item);
        // sice volitelné, ale je vhodné si jej nastavit
        adapter_difficulty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // nakonec jej vložíme
        difficulty_spinner.setAdapter(adapter_difficulty);

        // Preselects the difficulty passed in the intent before the listener is attached.
        difficulty_spinner.setSelection(difficulty);
        difficulty_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // zde mohu zobrazovat přislušný obsah listu podle vybraného prvku
                difficulty = position;

                if(difficulty_spinner.isEnabled()){
                    loadScores(period,difficulty);
                }

            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Enabled here and disabled again at once by loadScores, which leaves them for
        // onPostExecute or showNoData to re-enable.
        period_spinner.setEnabled(true);
        difficulty_spinner.setEnabled(true);

        //Jsou online statistiky zapnuty?
        if(this.onlineStat == 1){
            this.period = 0;
            loadScores(this.period,difficulty);
        }
        else{
            this.period = 4;
            loadScores(this.period,difficulty);
        }

        navrat_button = (Button) findViewById(R.id.back_button);
        navrat_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // exitScreen runs first, so adMob is already false when finish leads to onPause.
                exitScreen();
                finish();
            }
        });

		log("OnCreate -konec-");
    }

	//Vytvoreni nabidky
	public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 is what onOptionsItemSelected matches, and this is the first item read by
        // onPrepareOptionsMenu.
        menu.add(0, 0, 0, R.string.back);

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Back and escape take the same exit path as the back button; every other key goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE){
            exitScreen();
            finish();
            return false;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

	//Nastala akce z nabídky
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // Clicking the back button reuses its exitScreen and finish handling.
            navrat_button.performClick();
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        //Zapnuti polozek v menu
        MenuItem itemMenu = menu.getItem(0);
        itemMenu.setVisible(true);
        itemMenu.setEnabled(true);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stops ads through TicTacToe.disableAds only while adMob is still true, that is when the
     * screen pauses without going through exitScreen.
     */
    public synchronized void onPause() {

        super.onPause();

        log("OnPause -start-");

        if(adMob){

            log("Stop adMob");

            TicTacToe.disableAds();
        }

        log("OnPause -end-");
    }

    public void onResume(){
        log("onResume -konec-");

        super.onResume();

        log("onResume -konec-");
    }

	/**
	 * Raw AsyncTask used with String arguments and String[] progress rows: doInBackground reads
	 * and parses, onProgressUpdate adds each parsed row, and onPostExecute restores the controls.
	 * Rows are published one at a time, so the list fills while parsing continues.
	 */
	public class LoadScoresTask extends AsyncTask{

		/**
		 * Takes one URL or file path in pParams[0]. For online periods the whole HTTP response is
		 * first read into a string; for period 4 the parser reads the file stream. Checked
		 * exceptions from the network, file and parser are printed instead of thrown, leaving
		 * either no rows or only those published before the failure.
		 */
		public String readScores(String... pParams){

            log("XXXYYY " + pParams[0]);

			String stringUrl = pParams[0];
			String result = "";

            // Periods 0 to 3 fetch from the server; period 4 skips the network and the file path
            // is opened further down.
            if(period < 4){

                log("XXXYYY Provadim cteni ze serveru");

                try {

                    String data = "";
                    // The map is empty, so the body written below is an empty string and every
                    // parameter travels in the URL built by loadScores.
                    Map headerMap = new HashMap();

                    String param = buildQueryString(headerMap);
                    data = param;

                    // Sends the request and receives response

                    // Create a URL connection.
                    HttpURLConnection connection = null;
                    BufferedReader rd = null;
                    StringBuilder sb = null;
                    String line = null;

                    try{
                        connection = (HttpURLConnection) new URL(stringUrl).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoOutput(true);
                        // A read that waits more than 7000 ms throws, and the catch below leaves
                        // result empty.
                        connection.setReadTimeout(7000);

                        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                        writer.write(data);
                        writer.flush();
                        writer.close();

                        sb = new StringBuilder();

                        rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        // Lines are rejoined with a newline each; the trim afterwards removes the
                        // outer whitespace.
                        while ((line = rd.readLine()) != null) {
                            sb.append(line + "\n");
                        }

                        result = sb.toString();

                    }
                    catch(Exception e){
                        // Any failure here leaves result empty, so parsing is skipped and
                        // onPostExecute finds no rows and calls showNoData.
                        e.printStackTrace();
                        Log.d("XXXYYY","XXXYYY chyba " + e.getMessage());
                    }

                    finally{
                        // The reader and the connection are released whether or not the read
                        // succeeded.
                        if(rd!=null){
                            try{
                                rd.close();
                            }
                            catch(IOException e){
                                e.printStackTrace();
                            }
                        }
                        if(connection!=null){
                            connection.disconnect();
                        }
                    }

                } catch (Exception e) {
                    Log.d("XXXYYY","XXXYYY chyba " + e.getMessage());
                }

                result = result.trim();

            }

            result = result.trim();
            // An empty server reply skips parsing; offline results are always parsed, since they
            // come from the file rather than from result.
            if (result.length()>0 || period == 4) {

			     //Ve výsledku je nějaký řetězec

                XmlPullParserFactory pullParserFactory;

                XmlPullParser parser = null;
                try {
                    pullParserFactory = XmlPullParserFactory.newInstance();
                    parser = pullParserFactory.newPullParser();
                } catch (XmlPullParserException e1) {
                    e1.printStackTrace();
                }

                InputStream in_s = null;

                if(period == 4){
                    // offline vysledky se ctou ze souboru
                    try {
                        log(stringUrl);

                        in_s = new FileInputStream(stringUrl);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // specify the new file's input stream
                // for the Pull Parser

                try {
                    if(period == 4){
                        // The file is decoded as UTF-8; the server reply is already a String, so
                        // no encoding is given for it.
                        parser.setInput(in_s, "UTF-8");
                    }
                    else{
                        parser.setInput(new StringReader(result));
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                try {
                    //Read the file until the end is reached
                    int event_type = parser.getEventType();

                    // One set of fields for the current player element, filled from text events
                    // and emitted at its end tag.
                    String Text = "";
                    String mobile_id = "";
                    String hrac = "";
                    String datum = "";

                    String chod = "";
                    String celk_cas = "";
                    String vyher = "";
                    String proher = "";
                    String country_code = "";
                    String country = "";


                    // Holds the last opened tag and is not cleared at end tags, which is why empty
                    // text is skipped below.
                    String currentTag = "";

                    while( event_type != XmlPullParser.END_DOCUMENT){

                        if(event_type == XmlPullParser.START_DOCUMENT){
                            log("Start document");
                        }
                        else if(event_type == XmlPullParser.START_TAG){

                            currentTag = parser.getName();

                            // A new player element clears all fields, so a tag missing from one
                            // player does not carry over a value from the previous one.
                            if(parser.getName().equals("player")){
                                mobile_id = "";
                                hrac = "";
                                datum = "";
                                chod = "";
                                celk_cas = "";
                                vyher = "";
                                proher = "";
                                country_code = "";
                                country = "";
                            }

                        }else if(event_type == XmlPullParser.END_TAG){

                            // The end of a player element completes one row: the flag and country
                            // name are cached first, so ScoreEntry can take the flag from the
                            // cache when addScore builds it on the UI thread.
                            if(parser.getName().equals("player")){

                                Drawable drawTemp = null;
                                // Each flag is downloaded only while its country code is missing
                                // from TicTacToe.flagCache, and is then cached there for the
                                // whole app. If the download throws, nothing is stored, so the
                                // next player with the same code tries again.
                                if(TicTacToe.flagCache.size() == 0 || TicTacToe.flagCache.get(country_code) == null){

                                    try (InputStream is = (InputStream) new URL(serverUrl + "best_score/get_flag_image.php?country="+country_code).getContent()) {
                                        drawTemp = Drawable.createFromStream(is, "countryflag");
                                        TicTacToe.flagCache.put(country_code,drawTemp);
                                    } catch (Exception e) {
                                    }
                                }

                                //Vysledek
                                if(TicTacToe.countryNameCache.size() == 0 || TicTacToe.countryNameCache.get(country_code) == null){

                                    // Only the first name seen for a country code is stored; a
                                    // later, different name for the same code stays out of the
                                    // cache but is still sent with its row.
                                    TicTacToe.countryNameCache.put(country_code,country.trim());
                                }

                                // The order must match the ScoreEntry constructor: device id,
                                // name, date, steps, time, country code, wins, losses, country;
                                // addScore accepts only arrays of exactly nine.
                                publishProgress(new String[]{mobile_id,hrac,datum,chod,celk_cas,country_code,vyher,proher,country});
                            }

                        }else if(event_type == XmlPullParser.TEXT){

                            // Whitespace between elements trims to empty and is ignored, so it
                            // cannot overwrite the field of the last opened tag.
                            Text = parser.getText().trim();
                            if(!Text.equals("")){

                                if(currentTag.equals("name")){
                                    hrac = Text;
                                }
                                else if(currentTag.equals("date")){
                                    datum = Text;
                                }
                                else if(currentTag.equals("phonemodel")){
                                }
                                else if(currentTag.equals("time_of_games")){

                                    celk_cas = Text;

                                }else if(currentTag.equals("number_of_steps")){

                                    chod = Text;

                                    }else if(currentTag.equals("device_id")){

                                        mobile_id = Text;

                                        }else if(currentTag.equals("vyher")){
                                            vyher = Text;
                                        }
                                        else if(currentTag.equals("proher")){
                                            proher = Text;
                                        }
                                        else if(currentTag.equals("country_code")){
                                            country_code = Text;
                                        }
                                        else if(currentTag.equals("country")){
                                            country = Text;
                                        }

                            }

                        }
                        event_type = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only the offline file stream needs closing; the server reply was read
                    // through a StringReader.
                    if(in_s != null){
                        try{
                            in_s.close();
                        }
                        catch(IOException e){
                            e.printStackTrace();
                        }
                    }
                }

            }

            // This string is what onPostExecute receives and logs.
            return "Executed";
        }

		@Override
		protected Object doInBackground(Object[] params) {
			// The varargs array from execute is cast back to String[], so execute must be given
			// strings, as loadScores does.
			return readScores((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {

            log((String)result);

            // Runs on the UI thread after every row has been published, so scores.size() here is
            // the final count.
            setTitle(R.string.best_score);
			setProgressBarIndeterminateVisibility(false);

            period_spinner.setEnabled(true);
            difficulty_spinner.setEnabled(true);

            if(scores.size() == 0){
                showNoData();
            }

            //Presun na vybranou pozici ve výsledcích
            if(id_score_actual > 0){

                scoresList.setSelection(id_score_actual);
            }
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
            // Each publishProgress call passes one row array, which arrives here as values.
            addScore((String[]) values);
		}

		/**
		 * Adds one parsed row on the UI thread, records the device's own row and hides the loading
		 * row once a result is shown.
		 */
		public void addScore(String... params) {

            //Přidání do seznamu
            if(params.length == 9){

                scores.add(
                    new ScoreEntry(params[0], params[1], params[2], params[3], params[4],params[5],params[6],params[7],params[8])
                );
                scoresAdapter.notifyDataSetChanged();

			    //Číslo výsledku který náleží konkrétnímu hráči
                if(deviceId.equals(params[0])){
                    // For online periods the last matching row wins: matches at indexes 2 and 5
                    // leave id_score_actual at 5. Offline rows never set it.
                    if(period < 4 && scores.size()>0){
                        id_score_actual = scores.size()-1;
                    }
                }

                //Vypnuti loading
                if(loadingTR != null && loadingTR.getVisibility()==View.VISIBLE){
                    loadingTR.setVisibility(loadingTR.GONE);
                }

                scoresList.refreshDrawableState();
            }
		}
	}

    /**
     * One displayed row holding the parsed strings as received; the country code is used only to
     * look up the flag.
     */
    public class ScoreEntry {
		public String playerName;
		public String date;
		public String steps;
		public String timeOfGames;
		public String deviceId;
		public Drawable flag = null;
        public String wins = null;
        public String losses = null;
        public String country = null;

        public ScoreEntry(String deviceId,String playerName, String date, String steps, String timeOfGames, String country_code,String wins,String losses,String country) {
			this.deviceId = deviceId;
			this.playerName = playerName;
			this.date = date;
			this.steps = steps;
			this.timeOfGames = timeOfGames;

            Drawable flagTemp = null;

            // The flag is copied from TicTacToe.flagCache when the entry is built and stays null
            // if no flag was cached for that code.
            if(TicTacToe.flagCache.size() > 0 && TicTacToe.flagCache.get(country_code) != null){
                flagTemp = TicTacToe.flagCache.get(country_code);
            }

            if(flagTemp != null){
                this.flag = flagTemp;
            }

            this.wins = wins;
            this.losses = losses;
            this.country = country;
		}

        /**
         * Appends the wins:losses pair only when both are non-empty; for example wins 3 and losses
         * 1 give the date followed by " - 3:1".
         */
        public String getDateResult(){

            if(wins.equals("") || losses.equals("")){
                return date;
            }
            else{
                return date + " - " + wins + ":" + losses;
            }

        }

        /**
         * Divides the numeric timeOfGames text by 60 for the part before the colon and takes it
         * modulo 60 for the part after: 125 gives 2 and 5, the 5 being handed to TicTacToe.padLeft
         * with 2, then a trailing space is added. Empty or non-numeric text makes Integer.valueOf
         * throw NumberFormatException.
         */
        public String getFormattedTime(){
            return (int)Math.floor(Integer.valueOf(timeOfGames) / 60) + ":" + TicTacToe.padLeft(String.valueOf(Math.round((Integer.valueOf(timeOfGames)) % 60)), 2) + " ";
        }

        public String getCountry(){
            return this.country;
        }

		public String getDeviceId(){
			return this.deviceId;
		}

		public Drawable getFlag(){
			return this.flag;
		}

		public String getPlayerName(){
			return this.playerName;
		}

		public String getSteps(){
			return this.steps;
		}
	}

	/**
	 * Binds ScoreEntry rows to the score_item layout and reuses recycled views, so every visual
	 * property set for one row is set again for each later row.
	 */
	public class ScoreAdapter extends ArrayAdapter {

		public ArrayList items;

		public ScoreAdapter(Context context, int textViewResourceId, ArrayList items) {
            super(context, textViewResourceId, items);

            this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled view keeps its old contents and listeners; everything below is set again
            // for the current entry.
            if(v == null){
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.score_item, null);
			}

			final ScoreEntry o = (ScoreEntry)items.get(position);
			if(o != null){

				LinearLayout tlacitko = (LinearLayout) v.findViewById(R.id.row_button);
                LinearLayout tlacitko2 = (LinearLayout) v.findViewById(R.id.row_content);
				TextView order_score = (TextView) v.findViewById(R.id.order_score);
				TextView name_score = (TextView) v.findViewById(R.id.name_score);
				TextView date_score = (TextView) v.findViewById(R.id.date_score);
				TextView steps_score = (TextView) v.findViewById(R.id.steps_score);
				TextView timeOfGames_score = (TextView) v.findViewById(R.id.time_score);
				ImageView flag = (ImageView) v.findViewById(R.id.flag);

                //Barva výsledku hráče u online výsledků
                if(deviceId.equals(o.getDeviceId()) && period < 4){
                    scoresList.setSelection(position);
                    v.setBackgroundColor(color_id);
                }
                else{
                    v.setBackgroundColor(0);
                }

                // The width comes from the weight: 0.67 offline, where the flag is hidden, and
                // 0.47 online, leaving room for the flag.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);

                //Online nebo offline výsledky
                if(period == 4){
                    lp.weight = 0.67F;

                    tlacitko2.setLayoutParams(lp);

                    flag.setVisibility(View.GONE);
                }
                else{
                    lp.weight = 0.47F;

                    tlacitko2.setLayoutParams(lp);

                    flag.setVisibility(View.VISIBLE);
                }


				if (order_score != null) {
                    // Positions are shown from 1, so index 0 appears as "1)".
                    order_score.setText((position + 1) + ")");
				}

				if (flag != null) {
					if(o.getFlag() != null){
						flag.setImageDrawable(o.getFlag());
					}
					else{
						// Entries without a flag clear the image, so a recycled view does not show
						// the previous row's flag.
						flag.setImageDrawable(null);
                        flag.setImageResource(0);
                        flag.setImageResource(android.R.color.transparent);
					}
				}

                if (name_score != null) {

                    String cz = "";
                    // The name's bytes in the platform default charset are decoded again as UTF-8;
                    // if UTF-8 were unsupported the name is used as is. The date, steps and time
                    // fields below repeat this.
                    try {
                        cz = new String(o.getPlayerName().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        cz = o.getPlayerName();
                    }

                    name_score.setText(String.valueOf(cz));
                }

				if (date_score != null) {

                    String cz = "";
                    try {
                        cz = new String(o.getDateResult().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        cz = o.getDateResult();
                    }

                    date_score.setText(String.valueOf(cz));
                }

				if (steps_score != null) {

                    String cz = "";
                    try {
                        cz = new String(o.getSteps().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        cz = o.getSteps();
                    }

                    steps_score.setText(String.valueOf(cz));
                }

				if (timeOfGames_score != null) {

                    String cz = "";
                    try {
                        cz = new String(o.getFormattedTime().getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        cz = o.getFormattedTime();
                    }

                    timeOfGames_score.setText(String.valueOf(cz));
                }

                // Listeners are replaced on each bind so that they act on the entry this view now
                // shows.
                flag.setOnClickListener(new View.OnClickListener(){
                    public void onClick( View pView ){
                        TicTacToe.showToast(5,o.getCountry());
                    }
                });

                tlacitko.setOnClickListener( new View.OnClickListener(){
					public void onClick( View pView ){

                        // cas is shared by all rows: a tap within 1000 ms of the last accepted tap
                        // shows the country, so taps at t and t+600 ms show it and taps at t and
                        // t+1500 ms do not. Only a later time moves cas forward.
                        long cas_tmp = Calendar.getInstance().getTimeInMillis();

                        if (cas < cas_tmp){
                            if((cas_tmp - cas) <= 1000){
                                TicTacToe.showToast(5,o.getCountry());
                            }
                            cas = cas_tmp;
                        }
					}
				});
			}
			return v;
		}
	}

    /**
     * Verbose logging under tag LOG, active only while TicTacToe.debugEnabled is true.
     */
    public void log(String message){
        if(TicTacToe.debugEnabled){
            Log.v("LOG","bestscore="+ message);
        }
    }
    /**
     * Delegates to encodeParams; readScores calls it with an empty map, which yields an empty
     * string.
     */
    public static String buildQueryString(Map params){
        return encodeParams(params);
    }
}

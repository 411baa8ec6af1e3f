/*
 * Shows a dialog-style list of online players, lets the user challenge one, cancel a pending
 * challenge or leave, and reports the outcome to the calling activity as a "stav_formu" result.
 * onCreate registers a LocalBroadcastManager receiver for "DATA-SERVICE" and binds
 * Service_multiplayer_check_online; onServiceConnected fills mService and sets mBound_service, and
 * every handler that calls the service checks that flag first. The service drives the screen
 * through broadcasts whose "typ_dat" code adds, removes or updates players, reports errors, starts
 * a game or closes the screen. Flags such as cekejici_zadost, je_stav and send_hry are shared by
 * the receiver, the buttons, the timer task and the lifecycle methods, and opponent, score and
 * board data live in static TicTacToe fields.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Multiplayer_www_name extends Activity {

	/**
	 * Set to this in onCreate and used to build the adapter and the nickname EditText.
	 */
	public Context context = null;

	/**
	 * Comes from the "player_id" extra and is replaced by an MD5 of device id, name and "MB" when
	 * the nickname dialog is confirmed; the receiver never lists or removes an entry with this id.
	 */
	public String player_id = "";
	public String player_name = "";
	/**
	 * Read from the "z_waitu" extra (0 when there are no extras) and passed to setStavHracaWait as
	 * soon as the service connects.
	 */
	public int z_waitu = 0;
	public String pending_message = "";

	public String gcm_id = "";

	/**
	 * Backing list shared with mHracAdapter; the receiver reads and removes from it directly, so
	 * each change must be followed by notifyDataSetChanged to reach the ListView.
	 */
	public ArrayList hraci = null;
	public PlayerAdapter mHracAdapter = null;
	public ListView lv_hraci = null;
	public TextView tv_status = null;
	/**
	 * True while the status line may show the player count; code 3 sets it false so the error text
	 * stays up until the timer task restores it.
	 */
	public boolean je_stav = true;
	public TextView tv_info = null;

	public Service_multiplayer_check_online mService = null;

	public boolean mBound_service = false;
	// The binding itself, held from bindService until unbindService. mBound_service is true only
	// while mService can be called.
	public boolean mBound_connection = false;
	/**
	 * True while the user's own challenge awaits an answer; while set, the receiver does not
	 * overwrite the status line with the player count.
	 */
	public boolean cekejici_zadost = false;

	/**
	 * Set true on each path that leaves the screen on purpose; onPause raises the ring alert and
	 * notification, and onResume clears the ring alert, only while it is still false.
	 */
	public boolean send_hry = false;

	public boolean mPaused = false;

	public Button bt_zrusit = null;
	public Button bt_hrat = null;
	/**
	 * The timer's background thread runs statusTask, which posts its work to mHandler so the
	 * TextView is changed on the main thread where the Handler was created.
	 */
	public Timer statusTimer = null;
	public TimerTask statusTask = null;
	/**
	 * Captured from tv_status before any red error text, so the timer task can restore the
	 * original color.
	 */
	public int defaultTextColor = 0;
	public Handler mHandler = null;

	// Receiver of the "DATA-SERVICE" broadcasts
	public DataReceiver mMessageReceiver = null;

	/**
	 * The nickname dialog, built once in onCreate and shown when broadcast code 11 arrives.
	 */
	public static AlertDialog myQuittingDialogBox = null;

	/**
	 * True while the screen counts as shown; every exit path sets it false before finish, and
	 * onPause disables ads only while it is true.
	 */
	public boolean is_zobrazeno_okno_mutliplayer = true;
	/**
	 * Written by VyzvaThread with the challenged player's id; code 3 uses it to put that player
	 * back to "[wait]".
	 */
	public String id_hrace_selected = "";

	public AlertDialog.Builder dialogBuilder = null;

	public static AlertDialog.Builder dialogBuilder2 = null;

	/**
	 * Window-level spinner that the receiver shows only while the player list is empty.
	 */
	public ProgressBar phb_merim = null;

	/**
	 * Last measured height of a row's ll_main, written on each getView call.
	 */
	public int itemheight = 0;

	// Get the root activity instance
	public Activity getRootActivity() {
		// Walks getParent up to the outermost activity; for an activity without a parent it
		// returns this, so setResult in codes 6, 10 and 12 targets the top of the chain.
		Activity parent = this;
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 open_log("onCreate - start");
		context = this;
		super.onCreate(savedInstanceState);

		// Touches outside the window do not finish the activity, so leaving goes through the
		// buttons, Back or the service broadcasts.
		this.setFinishOnTouchOutside(false);

		is_zobrazeno_okno_mutliplayer = true;

		setContentView(R.layout.multiplayer_www_ks);
		// Tablets follow the sensor rotation while phones stay in portrait.
		if (TicTacToe.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // otocit
															// podle
															// rotace
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Full-width window whose height wraps the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Receiver of intents from the DataService
		mMessageReceiver = new DataReceiver();

		// Registered on the application context's LocalBroadcastManager; the same instance is used
		// to unregister on the exit paths and in onDestroy.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
				mMessageReceiver, new IntentFilter("DATA-SERVICE"));

		// Timer owns a background thread until statusTimer.cancel in onDestroy.
		statusTimer = new Timer();
		mHandler = new Handler();

		mService = null;

		LinearLayout ll01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		ll01.setBackgroundColor(TicTacToe.backgroundColor);

		LinearLayout ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
		ll_buttons.setBackgroundColor(TicTacToe.buttonColor);

		phb_merim = (ProgressBar) findViewById(R.id.pHB_merim); /* pHB Spinner */

		// Without extras the id and name stay "" and z_waitu stays 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			player_id = extras.getString("player_id");
			player_name = extras.getString("player_name");
			z_waitu = extras.getInt("z_waitu");
		}

		 open_log("onCreate Bundle");

		send_hry = false;

		// The adapter wraps this very list object, so adapter and list changes refer to the same
		// data.
		hraci = new ArrayList();
		mHracAdapter = new PlayerAdapter(context, R.layout.list_item, hraci);

		mHracAdapter.clear();

		lv_hraci = (ListView) findViewById(R.id.LV_hraci);
		lv_hraci.setAdapter(mHracAdapter);

		registerForContextMenu(lv_hraci);

		tv_status = (TextView) findViewById(R.id.tV_status);

		tv_status.setBackgroundColor(TicTacToe.buttonColor);

		tv_info = (TextView) findViewById(R.id.tV_info);
		tv_info.setText("");
		tv_info.setBackgroundColor(TicTacToe.buttonColor);

		// Read before any error turns the text red.
		defaultTextColor = tv_status.getTextColors().getDefaultColor();

		bt_zrusit = (Button) findViewById(R.id.bt_zrusit);

		// The button has two roles chosen by service state: in "[vyzva_hrace]" it cancels the
		// pending challenge, in "[wait]" it leaves multiplayer, and in any other state or while
		// unbound it does nothing.
		bt_zrusit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBound_service == true && mService.getState()
						.equals("[vyzva_hrace]")) {
					// The UI is unlocked first, and setStavHracaWait(0) then runs on its own
					// thread so the click handler returns without waiting for the service call.
					bt_zrusit.setEnabled(false);
					bt_hrat.setEnabled(true);
					cekejici_zadost = false;

					mHracAdapter.notifyDataSetChanged();

					Thread mThread = new Thread() {
						public void run() {
							open_log("Zrusena zadost ");
							mService.setStavHracaWait(0);
						}
					};
					mThread.start();

					set_kliknutelne_hraci(true);

				} else {
					 open_log("Vypnutí multiplayeru pres Internet");
					 open_log("get_stav_hrace() " + (mService != null ? mService.getState() : ""));
					// Leaving in "[wait]" shuts the service down, clears the game globals,
					// unbinds, unregisters the receiver and sets gameMode to 0, in that order,
					// before finishing.
					if (mBound_service == true
							&& mService.getState().equals("[wait]")) {
						 open_log("BBB");
						// Set before finish so the onPause that follows neither rings nor posts a
						// notification.
						send_hry = true;
						if (mBound_service == true) {
							 open_log("Odeslano quit");
							mService.opustit_hru(false);
							// Cleared before unbinding so later handlers and lifecycle methods
							// stop calling mService.
							mBound_service = false;
							TicTacToe.jmeno_protihrace = "";
							TicTacToe.id_hry = "";
							TicTacToe.je_tah_moj = false;
							is_zobrazeno_okno_mutliplayer = false;

							Multiplayer_www_name.this
									.unbindService(mConnection);
							// Cleared so onDestroy does not call unbindService a second time for a
							// binding already released.
							mBound_connection = false;

							LocalBroadcastManager.getInstance(
									getApplicationContext())
									.unregisterReceiver(mMessageReceiver);

							TicTacToe.gameMode = 0;
							finish();
						}
					}
				}

			}
		});

		bt_hrat = (Button) findViewById(R.id.bt_vybrat);

		// Returns stav_formu 0 to this activity's caller and clears the opponent globals; the
		// binding and receiver are left for onDestroy to release.
		bt_hrat.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				send_hry = true;

				Bundle b;
				b = new Bundle();
				b.putInt("stav_formu", 0);

				Intent intent = new Intent();
				intent.putExtras(b);

				setResult(Activity.RESULT_OK, intent); // Vrátím celé menu

				TicTacToe.jmeno_protihrace = "";
				TicTacToe.id_hry = "";
				TicTacToe.je_tah_moj = false;

				is_zobrazeno_okno_mutliplayer = false;

				finish();

			}
		});

		// Title-bar spinner, separate from phb_merim and the per-row spinners.
		setProgressBarIndeterminateVisibility(true);

		if (je_stav) {
			tv_status.setText(getResources().getString(R.string.status_ceka));
		}

		cekejici_zadost = false;

		// Binding is attempted only when TicTacToe.applicationContext is set; otherwise mService
		// stays null and every handler guarded by mBound_service does nothing. mBound_connection
		// is set right after bindService, before the connection arrives, to record that an unbind
		// is owed.
		if ((!mBound_service) && (TicTacToe.applicationContext != null)) {

			Intent mIntent = new Intent(TicTacToe.applicationContext,
					Service_multiplayer_check_online.class);
			bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
			mBound_connection = true;
		}

		// Built here but shown only when the service sends code 11.
		dialogBuilder2 = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);

		dialogBuilder2.setTitle(getResources().getString(
				R.string.zadejsvojejmeno));

		dialogBuilder2.setCancelable(false);
		dialogBuilder2.setMessage(getResources().getString(
				R.string.tvuj_herni_nick));
		dialogBuilder2.setIcon(R.drawable.ic_launcher_transparent);

		final EditText input = new EditText(context);
		input.setTextColor(Color.BLACK);

		input.setText(player_name);
		input.setSelection(0, input.getText().length());
		input.requestFocus();
		// The field accepts up to 22 characters, while the name saved to preferences is cut to 20
		// below.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(22) });

		dialogBuilder2.setView(input);
		dialogBuilder2.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing is sent while unbound or when the text is empty after trim and
						// TicTacToe.cleanTekst.
						if (mBound_service == true) {
							String input_string = input.getText().toString()
									.trim();

							String output_string = TicTacToe.cleanTekst(input_string);

							if (output_string.length() > 0) {

								TicTacToe.player_name = output_string;
								// Only the stored preference is capped, e.g. a 22-character name
								// is saved as its first 20 characters, while player_name and the
								// name sent to zjisti_jmeno keep the full cleaned text.
								if (TicTacToe.player_name.length() > 20) {
									TicTacToe.player_name = TicTacToe.player_name
											.substring(0, 20);
								}

								TicTacToe.ulozit_preference();
								player_name = output_string;

								// The id depends only on device id and name, so the same nickname
								// on the same device always yields the same player_id.
								String s = Service_multiplayer_check_online.md5(TicTacToe.device_id
										+ player_name + "MB");
								player_id = s;
								mService.zjisti_jmeno(output_string, player_id);

								dialog.cancel();
							}
						}
					}
				});
		// Cancel leaves multiplayer the same way the leave path of bt_zrusit does, but first
		// switches the ring alert off.
		dialogBuilder2.setNegativeButton(
				getResources().getString(R.string.storno),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send_hry = true;
						if (mBound_service == true) {
							mService.setRingAlert(false);
							mService.opustit_hru(false);
							mBound_service = false;
							TicTacToe.jmeno_protihrace = "";
							TicTacToe.id_hry = "";
							TicTacToe.je_tah_moj = false;

							TicTacToe.je_tah_moj = false;
							is_zobrazeno_okno_mutliplayer = false;

							Multiplayer_www_name.this.unbindService(mConnection);
							mBound_connection = false;

							LocalBroadcastManager.getInstance(getApplicationContext())
									.unregisterReceiver(mMessageReceiver);

							TicTacToe.gameMode = 0;
							finish();

							dialog.cancel();

						}

					}
				});

		// Created once per onCreate and shown by code 11.
		myQuittingDialogBox = dialogBuilder2.create();

		 open_log("onCreate - end");

	}

	/**
	 * Dispatches on the "typ_dat" extra, default 0, with each code in its own if block; after the
	 * codes, a shared tail re-syncs the status text, buttons and spinners with the current list
	 * size and service state. LocalBroadcastManager delivers on the main thread, so the views can
	 * be changed directly.
	 */
	public class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int stav;
			stav = intent.getIntExtra("typ_dat", 0);
			 open_log("DATA --- DataServiceReceiver multiplayer_www.java " + stav);

			// Code 0 empties the list.
			if (stav == 0) {
				mHracAdapter.clear();
			}

			// Code 1 adds a player built from the extras, with a flag drawable decoded from the
			// "ikona" bytes or the world_map drawable when none are sent.
			if (stav == 1) {
				String jmeno_hrace = intent.getStringExtra("jmeno");
				String id_hrace = intent.getStringExtra("id");
				String gcm_id = intent.getStringExtra("gcm_id");
				String popis_hrace = intent.getStringExtra("popis");
				String stav_hrace = intent.getStringExtra("stav_hrace");
				String country_hrace = intent.getStringExtra("country");

				byte[] b = intent.getByteArrayExtra("ikona");

				Drawable drawable_z = null;
				if (b != null) {
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					Drawable drawable = Drawable.createFromStream(bais,
							"flagImage");
					drawable_z = drawable;
				} else {
					drawable_z = TicTacToe.applicationContext.getResources()
							.getDrawable(R.drawable.world_map);
				}

				// Scans the whole list so a player whose id is already listed is not added twice.
				Boolean je_v_poli = false;
				for (int i = 0; i < hraci.size(); i++) {
					Player hrac = (Player) hraci.get(i);

					if (hrac.getId().equals(id_hrace)) {
						je_v_poli = true;
					}
				}

				// A player is added only when the id is not this player's own id, not already
				// listed, not blank after trim and not TicTacToe.id_hrace; for example an id of "
				// " is dropped because its trimmed length is 0.
				if (!player_id.equals(id_hrace)
						&& je_v_poli == false
						&& id_hrace.trim().length() > 0
						&& (!(id_hrace.equals(TicTacToe.id_hrace)))) {
					Player mPlayer = new Player(jmeno_hrace, popis_hrace,
							drawable_z, id_hrace, gcm_id, true, stav_hrace,
							country_hrace);

					if (TicTacToe.debugEnabled)
						Log.d("Add",
								"ADD new usrer " + jmeno_hrace + " - "
										+ popis_hrace + " - " + gcm_id);

					if (!(id_hrace.equals(TicTacToe.id_hrace)))
						mHracAdapter.add(mPlayer);

					mHracAdapter.notifyDataSetChanged();

				}

			}

			// Code 2 removes a player by id, using the last matching index; the player's own id is
			// never removed.
			if (stav == 2) {

				String id_hrace = intent.getStringExtra("id");
				int remove_index = -1;

				for (int i = 0; i < hraci.size(); i++) {
					Player hrac = (Player) hraci.get(i);

					if (hrac.getId().equals(id_hrace)) {
						remove_index = i;

					}
				}

				if (remove_index > -1 && !player_id.equals(id_hrace)) {
					hraci.remove(remove_index);
					mHracAdapter.notifyDataSetChanged();
				}
			}

			// Code 3 reports a failed challenge: "0" and "1" pick an error text, and any other
			// message keeps the previous text but turns it red.
			if (stav == 3) {
				tv_status.setTextColor(Color.RED);

				String message = intent.getStringExtra("message");

				open_log("message: " + message);

				if (message.equals("0")) {
					tv_status.setText(getResources().getString(
							R.string.chybna_verze));
				}

				if (message.equals("1")) {
					tv_status.setText(getResources().getString(
							R.string.chybne_heslo));
				}

				// Blocks the count text until the timer task runs.
				je_stav = false;

				// After 3500 ms the task restores the text color and, if je_stav is still false,
				// writes either the waiting text or the player count for the current list size.
				statusTask = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								tv_status.setTextColor(defaultTextColor);
								if (je_stav == false) {
									je_stav = true;

									if (cekejici_zadost == false) {

										if (hraci.size() == 0) {
											tv_status
													.setText(getResources()
															.getString(
																	R.string.status_nikdo));
										} else if (hraci.size() == 1)
											tv_status
													.setText(getResources()
															.getString(
																	R.string.status_jeden));
										else {
											tv_status
													.setText(getResources()
															.getString(
																	R.string.status_vyzva_cast1)
															+ " "
															+ String.valueOf(hraci
																	.size())
															+ " "
															+ getResources()
																	.getString(
																			R.string.status_vyzva_cast2));

										}

									} else {

										tv_status
												.setText(getResources()
														.getString(
																R.string.status_vyzva_ceka));
									}

								}
							}
						});
					}
				};
				statusTimer.schedule(statusTask, 3500);

				// The challenged player goes back to "[wait]" so his challenge button is shown
				// again.
				for (int i = 0; i < hraci.size(); i++) {
					Player hrac = (Player) hraci.get(i);

					if (hrac.getId().equals(id_hrace_selected)) {

						hrac.setStatus("[wait]");

					}
				}

				mHracAdapter.notifyDataSetChanged();

				// Clears the opponent, the score and the board, then unlocks the list and the play
				// button.
				TicTacToe.jmeno_protihrace = "";
				TicTacToe.id_hry = "";
				int[] score = TicTacToe.score;
				score[0] = 0;
				score[1] = 0;
				TicTacToe.mojePole.clear();
				bt_hrat.setEnabled(true);
				mHracAdapter.notifyDataSetChanged();
				setProgressBarIndeterminateVisibility(false);
				set_kliknutelne_hraci(true);
				cekejici_zadost = false;
			}

			// Code 4 closes without a result; the binding and receiver are released by onDestroy.
			if (stav == 4) {
				setProgressBarIndeterminateVisibility(false);
				cekejici_zadost = false;
				set_kliknutelne_hraci(true);
				is_zobrazeno_okno_mutliplayer = false;
				finish();
			}

			// Code 5 sets the status of every listed player with the given id.
			if (stav == 5) {
				String id_hrace = intent.getStringExtra("id");
				String stav_hrace = intent.getStringExtra("stav_hrace");

				for (int i = 0; i < hraci.size(); i++) {
					Player hrac = (Player) hraci.get(i);

					if (hrac.getId().equals(id_hrace))
						hrac.setStatus(stav_hrace);

				}

				mHracAdapter.notifyDataSetChanged();

			}

			// Code 6 starts a game: stav_formu 1 with opponent id, GCM id, description and chat
			// flag goes to the root activity as the result.
			if (stav == 6) {
				String id_protihrace = intent.getStringExtra("id_protihrace");
				String popis_protihrace = intent
						.getStringExtra("popis_protihrace");
				String zobrazit_chat = intent.getStringExtra("zobrazit_chat");
				String mGcm_id = intent.getStringExtra("gcm_id");

				 open_log("Přijaté pole zapínám hru");

				Bundle b;
				b = new Bundle();
				b.putInt("stav_formu", 1);
				b.putString("id_protihrace", id_protihrace);
				b.putString("gcm_id", mGcm_id);
				b.putString("popis_protihrace", popis_protihrace);
				b.putString("zobrazit_chat", zobrazit_chat);

				int[] score = TicTacToe.score;
				// The chat flag is reset only when the score is 0:0.
				if (score[0] == 0 && score[1] == 0)
					TicTacToe.je_zobrazen_chat = false;

				Intent intent_mGcm_id = new Intent();
				intent_mGcm_id.putExtras(b);

				send_hry = true;

				getRootActivity().setResult(Activity.RESULT_OK,
						intent_mGcm_id); // Vrátím celé menu

				is_zobrazeno_okno_mutliplayer = false;

				finish();

			}

			// Code 7 shows the service's info text under the list.
			if (stav == 7) {
				String moje_info = intent.getStringExtra("moje_info");
				tv_info.setText(getResources().getString(R.string.info)
						+ ": " + moje_info);

			}

			// Code 8 leaves the game on the service and finishes without setting a result.
			if (stav == 8) {

				if (mBound_service == true) {
					mService.opustit_hru(false);
					mService.setRingAlert(false);
					mBound_service = false;
				}

				TicTacToe.jmeno_protihrace = "";
				TicTacToe.id_hry = "";
				TicTacToe.je_tah_moj = false;

				send_hry = true;
				is_zobrazeno_okno_mutliplayer = false;
				finish();
			}

			// Code 9 updates a status like code 5, then enters waiting-for-answer mode:
			// cekejici_zadost is set, the list and the play button are locked, and the waiting
			// text is shown.
			if (stav == 9) {
				String id_hrace = intent.getStringExtra("id");
				String stav_hrace = intent.getStringExtra("stav_hrace");

				 open_log("stav 9 přišel");

				for (int i = 0; i < hraci.size(); i++) {
					Player hrac = (Player) hraci.get(i);

					if (hrac.getId().equals(id_hrace))
						hrac.setStatus(stav_hrace);

				}

				mHracAdapter.notifyDataSetChanged();

				je_stav = true;
				cekejici_zadost = true;
				setProgressBarIndeterminateVisibility(true);
				tv_status.setTextColor(defaultTextColor);
				tv_status.setText(getResources().getString(
						R.string.status_vyzva_ceka));
				set_kliknutelne_hraci(false);
				bt_hrat.setEnabled(false);

			}

			// Code 10 leaves the game and passes title and text to the root activity with
			// stav_formu 2.
			if (stav == 10) {

				String title = intent.getStringExtra("title");
				String text = intent.getStringExtra("text");

				if (mBound_service == true) {
					mService.opustit_hru(false);
					mBound_service = false;
				}

				TicTacToe.jmeno_protihrace = "";
				TicTacToe.id_hry = "";
				TicTacToe.je_tah_moj = false;

				Bundle b;
				b = new Bundle();
				b.putInt("stav_formu", 2);
				b.putString("title", title);
				b.putString("text", text);

				Intent intent_zprava = new Intent();
				intent_zprava.putExtras(b);

				getRootActivity().setResult(Activity.RESULT_OK, intent_zprava); // Vrátím

				send_hry = true;

				is_zobrazeno_okno_mutliplayer = false;

				finish();
			}

			if (stav == 11) { // Zobrazení okna pro zadání jména
				myQuittingDialogBox.show();

			}

			// Code 12 also returns stav_formu 2, but without title or text, and releases the
			// binding and receiver itself before finishing.
			if (stav == 12) {

				TicTacToe.je_tah_moj = false;
				send_hry = true;

				Bundle b;
				b = new Bundle();
				b.putInt("stav_formu", 2);

				Intent intent_b = new Intent();
				intent_b.putExtras(b);

				getRootActivity().setResult(Activity.RESULT_OK, intent_b); // Vrátím

				open_log("Odeslano vypnuti www z legal term ");

				is_zobrazeno_okno_mutliplayer = false;
				unbindService(mConnection);
				mBound_connection = false;
				LocalBroadcastManager.getInstance(getApplicationContext())
						.unregisterReceiver(mMessageReceiver);
				finish();
			}

			// A pending challenge is dropped once the list is empty and the service is back in
			// "[wait]".
			if (cekejici_zadost == true) {
				if (hraci.size() == 0 && mService.getState().equals("[wait]")) {

					cekejici_zadost = false;
					bt_hrat.setEnabled(true);
					bt_zrusit.setEnabled(true);
					lv_hraci.setClickable(true);
				}
			}

			// Count text: 0 players gives status_nikdo, 1 gives status_jeden, and n of 2 or more
			// gives status_vyzva_cast1, a space, n, a space and status_vyzva_cast2, e.g. 3 players
			// gives "<cast1> 3 <cast2>".
			if (cekejici_zadost == false) {
				if (je_stav) {
					if (hraci.size() == 0) {
						tv_status.setText(getResources().getString(
								R.string.status_nikdo));
					} else if (hraci.size() == 1)
						tv_status.setText(getResources().getString(
								R.string.status_jeden));
					else {
						tv_status.setText(getResources().getString(
								R.string.status_vyzva_cast1)
								+ " "
								+ String.valueOf(hraci.size())
								+ " "
								+ getResources().getString(
										R.string.status_vyzva_cast2));
					}
				}

				setProgressBarIndeterminateVisibility(false);
			}

			// Final sync by service state: "[vyzva_hrace]" keeps the list and play button locked,
			// any other state unlocks both buttons and the list.
			if (mService.getState() != null
					&& mService.getState().equals("[vyzva_hrace]")) {
				setProgressBarIndeterminateVisibility(true);
				set_kliknutelne_hraci(false);
				bt_hrat.setEnabled(false);

			} else {
				bt_zrusit.setEnabled(true);
				setProgressBarIndeterminateVisibility(false);
				set_kliknutelne_hraci(true);
				bt_hrat.setEnabled(true);
			}

			// The window spinner is shown only while no player is listed.
			if (hraci.size() > 0) {
				phb_merim.setVisibility(View.GONE);
			} else {
				phb_merim.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * ArrayAdapter over hraci that builds one row per Player with icon, name, description,
	 * challenge button and spinner.
	 */
	public class PlayerAdapter extends ArrayAdapter {

		public ArrayList items;

		public PlayerAdapter(Context context, int textViewResourceId,
				ArrayList objects) {
			super(context, textViewResourceId, objects);
			// Same list object as passed to super, so items, hraci and the adapter's own data stay
			// in step.
			this.items = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled row and inflates list_item only when none is given.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item, null);
			}

			final Player player = (Player) items.get(position);

			if (player != null) {

				LinearLayout ll_layout = (LinearLayout) v
						.findViewById(R.id.ll_main);

				ImageView iv_icon = (ImageView) v.findViewById(R.id.iV_icon);
				TextView tv_jmeno = (TextView) v.findViewById(R.id.tV_jmeno);
				TextView tv_popis = (TextView) v.findViewById(R.id.tV_popis);
				final Button btn_akce = (Button) v
						.findViewById(R.id.btn_vyzva);
				ProgressBar pHB_merim = (ProgressBar) v
						.findViewById(R.id.pHB_nahravam);

				if (ll_layout != null) {

					itemheight = ll_layout.getHeight();

				}

				// Shows the player's drawable or, without one, a transparent image; tapping the
				// icon shows the player's country in a toast.
				if (iv_icon != null) {
					if (player.getIcon() != null)
						iv_icon.setImageDrawable(player.getIcon());
					else {
						iv_icon.setImageDrawable(null);
						iv_icon.setImageResource(0);
						iv_icon.setImageResource(android.R.color.transparent);
					}

					iv_icon.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							TicTacToe.showToast(5, player.getCountry());
						}

					});
				}
				if (tv_jmeno != null) {

					// The name is encoded with the platform default charset and decoded as UTF-8;
					// if that charset is refused, the name is shown as stored.
					String decodetString;
					try {
						byte[] bytes = player.getName().getBytes();
						decodetString = new String(bytes, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						decodetString = player.getName();
					}

					tv_jmeno.setText(String.valueOf(decodetString));

				}
				if (tv_popis != null) {
					String decodetString;
					try {
						byte[] bytes = player.getDescription().getBytes();
						decodetString = new String(bytes, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						decodetString = player.getDescription();
					}

					tv_popis.setText(String.valueOf(decodetString));
				}
				if (btn_akce != null) {

					// The challenge button shows only for players in "[wait]", and the row spinner
					// only for every other status, so exactly one of the two is visible.
					if (!(player.getStatus().equals("[wait]")))
						btn_akce.setVisibility(View.GONE);
					else
						btn_akce.setVisibility(View.VISIBLE);

					// Reflects the flag set by set_kliknutelne_hraci, so buttons are disabled
					// while a challenge is pending.
					btn_akce.setEnabled(player.isEnabled());
					// A new listener per bind ties the button to the player now shown in this row.
					btn_akce.setOnClickListener(new PlayerClickListener(this,
							player));
				}

				if (pHB_merim != null) {

					if (player.getStatus().equals("[wait]")) {
						pHB_merim.setVisibility(View.GONE);
					} else
						pHB_merim.setVisibility(View.VISIBLE);

				}

			}

			return v;

		}

		/**
		 * Holds the row's player; a click starts VyzvaThread only while the service is bound.
		 */
		private class PlayerClickListener implements OnClickListener {

			private final PlayerAdapter adapter;
			private final Player player;

			public PlayerClickListener(PlayerAdapter adapter, Player player) {
				this.adapter = adapter;
				this.player = player;
			}

			public void onClick(View v) {
				if (mBound_service == true)
					(new VyzvaThread(this)).start();

			}

			private class VyzvaThread extends Thread {
				private final PlayerClickListener listener;

				public VyzvaThread(PlayerClickListener listener) {
					this.listener = listener;

				}

				/**
				 * The id is stored before the challenge is sent, so a code 3 reply can reset that
				 * player's status.
				 */
				public void run() {
					id_hrace_selected = listener.player.getId();

					mService.vyzvi_nekoho(listener.player.getId());

				}
			}
		}

	}

	/* Co je uloženo v seznamu */
	public class Player {
		public String name = null;
		public String description = null;
		public Drawable icon = null;
		public String id = null;
		public String gcm_id = null;
		public boolean enabled = true;
		public String status = null;
		public String country = null;

		public Player(String name, String description, Drawable icon, String id,
				String gcm_id, boolean enabled, String status, String mCountry) {
			this.name = name;
			this.description = description;
			// A null icon leaves the field null, which getView shows as a transparent image.
			if (icon != null)
				this.icon = icon;
			this.id = id;
			this.gcm_id = gcm_id;
			this.enabled = enabled;
			this.status = status;
			this.country = mCountry;

		}

		public String getCountry() {
			return this.country;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public String getId() {
			return this.id;
		}

		public Drawable getIcon() {
			return this.icon;
		}

		public String getName() {
			return this.name;
		}

		public String getDescription() {
			return this.description;
		}

		public String getStatus() {
			return this.status;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setStatus(String status) {
			this.status = status;
		}

	}

	/**
	 * Links the activity to the service: connecting fills mService and sets mBound_service,
	 * disconnecting only clears that flag.
	 */
	public ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			 open_log("onServiceConnected mBound_service=true");
			Service_multiplayer_check_online.LocalBinder binder = (Service_multiplayer_check_online.LocalBinder) service;
			mService = binder.getService();
			mBound_service = true;

			// Clears the list so the service can resend its players after a fresh connection.
			mHracAdapter.clear();
			hraci.clear();

			mService.setRingAlert(false);

			// Passes the value from the "z_waitu" extra before the state is read below.
			mService.setStavHracaWait(z_waitu);

			// "[wait]" gives the idle screen with the list unlocked, "[vyzva_hrace]" the waiting
			// screen with list and play locked, and "[vyzva_od_hrace]" changes nothing.
			if (mService.getState().equals("[wait]")) {
				cekejici_zadost = false;
				setProgressBarIndeterminateVisibility(true);
				tv_status.setText(getResources().getString(
						R.string.status_ceka));
				set_kliknutelne_hraci(true);
				bt_hrat.setEnabled(true);
			}

			if (mService.getState().equals("[vyzva_hrace]")) {
				cekejici_zadost = true;
				setProgressBarIndeterminateVisibility(true);
				tv_status.setText(getResources().getString(
						R.string.status_vyzva_ceka));
				set_kliknutelne_hraci(false);
				bt_hrat.setEnabled(false);
			}

			if (mService.getState().equals("[vyzva_od_hrace]")) {
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// mBound_connection stays true because the connection is still registered after a
			// disconnect, so onDestroy still unbinds it.
			mBound_service = false;

			 open_log("onServiceConnected mBound_service=false");
		}

	};

	// Menu aktivity
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 0 and 1 map to the cancel and play buttons.
		menu.add(0, 0, 0, R.string.storno);
		menu.add(0, 1, 1, R.string.hrat);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, an item is visible and enabled only while its button is
		// enabled.
		menu.getItem(0).setVisible(bt_zrusit.isEnabled());
		menu.getItem(0).setEnabled(bt_zrusit.isEnabled());
		menu.getItem(1).setVisible(bt_hrat.isEnabled());
		menu.getItem(1).setEnabled(bt_hrat.isEnabled());

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Vyhodnocení jednotlivých menu položek
		switch (item.getItemId()) {
		case 0:

			// performClick runs the same handler as a tap on the button.
			bt_zrusit.performClick();
			break;

		case 1:

			bt_hrat.performClick();
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		open_log("onDestroy - start");
		super.onDestroy();

		// Every way out ends here, so the timer, the receiver and the binding are released here.
		statusTimer.cancel();
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mMessageReceiver);
		// Unbinds only if no exit path has done so already.
		if (mBound_connection)
			unbindService(mConnection);

		open_log("onDestroy - end");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches super.onKeyDown; it acts only through bt_zrusit, and only while that
		// button is enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bt_zrusit.isEnabled())
				bt_zrusit.performClick();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public synchronized void onPause() {

		open_log("onPause - start");
		super.onPause();

		open_log("send_hry: " + send_hry);

		// Ads are stopped only while the screen still counts as shown.
		if (is_zobrazeno_okno_mutliplayer) {
			open_log("Stop adMob");

			TicTacToe.disableAds();
		}

		if (mBound_service == true) {

			open_log("Pause: " + send_hry + " " + mService.getState()
					+ " " + mPaused);

			// Leaving the screen without intending to while the service is in "[wait]" switches
			// the ring alert on and posts a notification.
			if ((send_hry == false) && (mService != null)
					&& (mService.getState().equals("[wait]") == true)) {
				open_log("onPause- mService.set_off_acctivity-TRUE");
				mService.setRingAlert(true);

				open_log("Pause show notification");
				TicTacToe.show_notification();
			}

			// In "[nejedinecne_jmeno]" the game is left on a background thread and the bound flag
			// cleared, so later handlers stop calling the service.
			if (mService.getState().equals("[nejedinecne_jmeno]")) {
				send_hry = true;
				Thread mThread = new Thread() {
					public void run() {
						 open_log("Odeslano quit");
						mService.opustit_hru(false);
					}
				};
				mThread.start();
				mBound_service = false;
				TicTacToe.jmeno_protihrace = "";
				TicTacToe.id_hry = "";
				TicTacToe.je_tah_moj = false;

			}

		}

		mPaused = false;

		open_log("send_hry: " + send_hry);

		open_log("onPause - end");
	}

	@Override
	public void onResume() {

		open_log("onResume - start");

		super.onResume();

		open_log("send_hry: " + send_hry);

		// Coming back without having left on purpose switches the ring alert off again.
		if (mBound_service == true) {
			if (send_hry == false) {
				open_log("onResume- mService.set_off_acctivity-FALSE");
				if (mService != null) {
					mService.setRingAlert(false);
				}
			}

		}

		open_log("send_hry: " + send_hry);

		open_log("onResume - end");
	}

	/**
	 * onStart and onStop only add log lines around the default behavior.
	 */
	@Override
	public void onStart() {
		open_log("onStart - start");
		super.onStart();

		open_log("onStart - end");
	}

	@Override
	public void onStop() {
		open_log("onStop - start");
		super.onStop();
		open_log("onStop - end");
	}

	/**
	 * Sets the enabled flag on every listed player; getView turns it into the enabled state of
	 * each challenge button.
	 */
	public void set_kliknutelne_hraci(boolean state) {
		for (int i = 0; i < hraci.size(); i++) {
			((Player) hraci.get(i)).setEnabled(state);
		}

		mHracAdapter.notifyDataSetChanged();
	}

	/**
	 * Logs with the "multiplaeyer=" prefix only when TicTacToe.debugEnabled is set.
	 */
	public void open_log(String s) {
		if (TicTacToe.debugEnabled)
			Log.v("LOG", "multiplaeyer=" + s);

	}
}

/*
 * Keeps the player registered with a multiplayer game server and relays lobby, move and chat
 * events between that server, Firebase Cloud Messaging and the app's screens. Requests to the
 * server go through postRequest as POSTs that carry their parameters and an MD5 key in the URL.
 * Moves, chat and the [play_znovu2...] signals go straight to the opponent's device through
 * sendPost. Incoming pushes arrive as local broadcasts on emsg_receiver and are parsed by
 * odpoved_serveru, prichozi_odpoved_serveru_multiplayer and prichozi_offline_hrace. These update
 * the text state main_state and the public static player fields, then notify the screens through
 * sendDataChange and sendDataChange_hl. A one-second timer started in onCreate enforces the
 * inactivity limit, and onStartCommand must deliver the server address and player identity before
 * any request is built.
 */
package cz.zalrazo.tictactoe_bm_free;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound clients reach this instance through LocalBinder and call its public methods directly. The
 * public static fields hold opponent data that belongs to the class rather than to one instance,
 * while the instance fields hold per-start settings filled by onStartCommand.
 */
public class Service_multiplayer_check_online extends Service
{
	// the push service's send address, a setting of the app
	public static String push_url = "https://fcm.googleapis.com/fcm/send";

	// server key for FCM, sent by the server
	public static String gcm_key_signature = "";

	// own FCM registration id
	public static String gcm_id = "";

	/**
	 * Opponent id, taken from the first "--data>" part of the server's player record or from the
	 * id passed to vyzvi_nekoho; reset to "" whenever the session falls back to [wait].
	 */
	public static String id_player_2 = "";

	/**
	 * Second "--data>" part of the opponent record, trimmed; cleared together with id_player_2.
	 */
	public static String popis_player_2 = "";

	/**
	 * Opponent's FCM registration id, the fourth "--data>" part; the resets that clear id_player_2
	 * leave this value in place, so it can still hold an earlier opponent's id.
	 */
	public static String gcm_id_player_2 = "";

	/**
	 * Chat option as the text "[TRUE]" or "[FALSE]"; code compares it with equals("[TRUE]") and
	 * resets it to "[FALSE]" on failed starts, refused requests and each registration.
	 */
	public static String option_chat = "[FALSE]";

	/**
	 * Ids of players listed with event [wait], [vyzva_hrace] or [vyzva_od_hrace] in the last full
	 * list. odpoved_serveru rebuilds it, prichozi_offline_hrace removes ids from it, and push
	 * updates consult it so a listed player is not announced twice.
	 */
	public static final ArrayList<String> what_id = new ArrayList<String>();

	/**
	 * Scratch list: during a full list it starts as a copy of what_id and ends holding the ids
	 * that vanished; prichozi_offline_hrace uses it as a temporary copy.
	 */
	public static final ArrayList<String> what_id_2 = new ArrayList<String>();

	public static boolean serviceRunning = false;

	public String systemAdresar = "";

	/**
	 * Base address from the "system_url" extra; every request appends "?page=..." to it, so
	 * onStartCommand must set it before anything is sent.
	 */
	public String server_url = "";

	public String my_name = "";

	/**
	 * Player id sent as the id parameter of every server request and hashed into each request's
	 * key parameter.
	 */
	public String my_id = "";

	public String my_device = "";

	public String my_device_id = "";

	public String my_country = "";

	/**
	 * Own score text "score/score2"; handleGameStatus fills it only while it is empty, so clearing
	 * it to "" lets the next list send the score again.
	 */
	public String my_game_info = "";

	public boolean new_server = true;

	/**
	 * Lets the timer report a lost connection once per service instance; it is cleared on the
	 * first report and set again only in onCreate.
	 */
	public boolean chybove_hlaseni = true;

	public int my_version = 0;

	/**
	 * Sent verbatim as the tems_ok parameter: "0" for a plain registration in mode 0, "1" in modes
	 * 1 and 2 and after zjisti_jmeno.
	 */
	public String legal_terms = "0";

	/**
	 * While true, the timer stops counting toward the timeout and an empty server reply raises no
	 * alert. It is set when the own record carries [legal_terms] or [nejedinecne_jmeno], and
	 * cleared when setStavHracaWait registers and by zjisti_jmeno.
	 */
	public boolean wait_for_link = false;

	/**
	 * Session state kept as text. The values used here are "---" (created, no start command yet),
	 * "[wait]", "[vyzva_hrace]", "[vyzva_od_hrace]", "[play]", "[message]", "[server_off]",
	 * "[off-line]", "[legal_terms]" and "[nejedinecne_jmeno]". Reply parsing, the timer and
	 * postRequest all branch on it, and in "[message]" and "[server_off]" postRequest sends
	 * nothing.
	 */
	public String main_state = "[wait]";

	/**
	 * Seconds since the last sign of activity; the timer adds one per tick, and replies and
	 * acknowledged sends reset it to 0.
	 */
	public int timeout_counter = 0;

	/**
	 * Tick counter used to repeat the ring while main_state is [vyzva_od_hrace]; see the timer in
	 * onCreate.
	 */
	public int ring_i = 0;

	/**
	 * Limit restored after a started game or an acknowledged move; replaced by the first field of
	 * the registration reply when that field is not blank.
	 */
	public int timeout_sec_default = 20;

	/**
	 * Current inactivity limit in seconds; it is raised to 120 while chat is visible or after an
	 * opponent's move. A value of 0 makes the timer's limit check true on every tick and keeps
	 * postRequest's retry loop from running.
	 */
	public int timeout_sec = 20;

	/**
	 * Title and text for the timeout dialog; they come from the registration reply and fall back
	 * to string resources when both are blank.
	 */
	public String timeoutTitle = "";

	public String timeoutText = "";

	/**
	 * Shown when testInternetConnection finds no connected network; loaded in onCreate.
	 */
	public String errorTitle = "";

	public String errorText = "";

	/**
	 * Timer, handler and task are created in onCreate, then cancelled and cleared in onDestroy.
	 */
	public Timer online_timer = null;

	public Handler handler = null;

	public TimerTask wait_update_task = null;

	/**
	 * Flag that postRequest clears while a connection is open and restores in finally; each call
	 * also sets it back to true on entry.
	 */
	public boolean requestIdle = true;

	public boolean od_registrace = false;

	// Setup the connection
	public final IBinder my_binder = new LocalBinder();

	/**
	 * When false, the timer does not ring for [vyzva_od_hrace], and handleGameStatus sends hl
	 * event 9 instead.
	 */
	public boolean ring_alert_on = true;

	/**
	 * Receives the local message action registered in onCreate; typ_message chooses the handler.
	 * -1 stores a new FCM id and re-registers, 0 is a server reply, 1 is a push read as a game
	 * record during [play] and as a list update otherwise, and 2 is a list of ids that went
	 * offline.
	 */
	public final BroadcastReceiver emsg_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing typ_message reads as 0, so such a message is handled as a server reply.
			int typ_message = intent.getExtras().getInt("typ_message", 0);

			String message = intent.getExtras().getString("message");

			// A non-blank token replaces gcm_id and triggers a fresh registration in mode 0; blank
			// tokens are ignored.
			if (typ_message == -1 && message.trim().length() > 0)
			{
				Service_multiplayer_check_online.gcm_id = message;

				setStavHracaWait(0);
			}

			if (TicTacToe.debugEnabled)
				Log.d("Service", "Message GCM: (" + typ_message + ") " + message);

			if (typ_message == 0)
				odpoved_serveru(message);

			if (typ_message == 1)
			{
				if (main_state.equals("[play]"))
					odpoved_serveru(message);
				else
					prichozi_odpoved_serveru_multiplayer(message);
			}

			// players who left
			if (typ_message == 2 && Service_multiplayer_check_online.what_id.size() > 0)
			{
				// Offline notices are dropped while what_id is empty, since no listed id could be
				// removed.
				prichozi_offline_hrace(message);
			}
		}// onReceive
	};

	/**
	 * Joins entries as key=value with "&", URL-encoding each value as UTF-8. An entry with a null
	 * value writes no pair, but a separator is still added when the buffer already has text. Pairs
	 * follow the map's key order, which for a HashMap is unspecified; postRequest passes an empty
	 * map and so gets "".
	 */
	public static String buildQuery(Map<String, String> values)
	{
		StringBuilder buffer = new StringBuilder();

		for (String key : values.keySet())
		{
			String encodedValue = null;
			try
			{
				if (values.get(key) != null)
					encodedValue = URLEncoder.encode(values.get(key), "UTF-8");

			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			if (buffer.length() > 0)
				buffer.append("&");

			if (values.get(key) != null && encodedValue != null)
				buffer.append(key + "=" + encodedValue);
		}

		return buffer.toString();
	}// buildQuery

	/**
	 * Returns the MD5 digest as lowercase hex with two digits per byte: 0x0A becomes "0a", giving
	 * 32 characters in all. The bytes come from the platform default charset, and "" is returned
	 * if MD5 is unavailable. Requests hash the page name, the literal "MB" and my_id to build
	 * their key parameter.
	 */
	public static final String md5(String s)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				String h = Integer.toHexString(messageDigest[i] & 0xff);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e)
		{
			return "";
		}
	}// md5

	// sends a push message to the opponent's device through FCM
	public static boolean sendPost(String gcm_id_for, String data) throws JSONException
	{
		Log.d("test", "sendPost - GCM_KEY_SINATURE set: " + (gcm_key_signature.length() > 0));
		Log.d("test", "sous " + gcm_id_for);

		// Builds {"registration_ids":[target],"priority":"high","data":{"data":payload}}, so the
		// receiving app finds the payload under the data key "data".
		JSONObject json = new JSONObject();
		JSONObject dataJson = new JSONObject();
		dataJson.put("data", data);

		JSONArray ids = new JSONArray();
		ids.put(gcm_id_for);

		json.put("registration_ids", ids);
		json.put("priority", "high");
		json.put("data", dataJson);

		BufferedReader reader = null;
		HttpURLConnection connection = null;

		try
		{
			connection = (HttpURLConnection) new URL(push_url).openConnection();
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// gcm_key_signature is filled from the registration reply in setStavHracaWait and is
			// empty until that reply arrives.
			connection.setRequestProperty("Authorization", "key=" + gcm_key_signature);
			connection.setRequestProperty("Content-Type", "application/json");

			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			out.write(json.toString());
			out.flush();
			out.close();

			Log.d("test", "Response Code : " + connection.getResponseCode());

			// For an HTTP error status getInputStream throws, and the catch below turns that into
			// false.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line);
			}

			// Success means the response body contains the exact text "\"success\":1"; any other
			// body, or any exception, returns false.
			return sb.toString().contains("\"success\":1");
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// The reader is closed and the connection dropped whether the send worked or not.
			if (connection != null)
				connection.disconnect();
		}
	}// sendPost

	/**
	 * Sends one game action to the opponent and reports the outcome to the game screen.
	 * [play_data], [play_chat] and the three [play_znovu2...] actions go straight to the
	 * opponent's FCM id as "0<!-TYP-!>" followed by four ";"-separated fields (uzivatel_id_for,
	 * two data fields, action) and a newline. Every other action goes to the server's set_data
	 * page. The background step yields "[TRUE]", "[FALSE]" or the server's text, and onPostExecute
	 * maps that to hl events on the main thread.
	 */
	public void sendData_new(final String uzivatel_id_for, final String gcm_id_for, final String action, final String data)
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				Log.d("test", "sendPost -odeslani tahu");

				String response = "";

				try
				{
					if (action.equals("[play_data]"))
					{
						// data must read "x|y|..." with at least two parts. With fewer parts,
						// indexing throws, the catch below logs it, and the empty response is
						// treated as a failed send. For example, "1|2|X" sends the fields "1" and
						// "2".
						String[] ak_data = data.split("\\|");

						if (sendPost(gcm_id_for, "0<!-TYP-!>" + uzivatel_id_for + ";" + ak_data[0] + ";" + ak_data[1] + ";[play_data]\n"))
							response = "[TRUE]";
						else
							response = "[FALSE]";
					} else if (action.equals("[play_chat]"))
					{
						// "-" fills the third field so a chat record still has four fields.
						if (sendPost(gcm_id_for, "0<!-TYP-!>" + uzivatel_id_for + ";" + data + ";-;" + action + "\n"))
							response = "[TRUE]";
						else
							response = "[FALSE]";
					} else if (!action.equals("[play_znovu2]") && !action.equals("[play_znovu2-OK]") && !action.equals("[play_znovu2-NO]"))
					{
						// Goes through the server with both ids, both FCM ids, the action as stav
						// and the raw data. The server's text comes back as the result, and
						// onPostExecute acts on it only when it is exactly "[TRUE]" or "[FALSE]".
						String aktValue = server_url + "?page=set_data&id=" + URLEncoder.encode(my_id, "UTF-8")
								+ "&id_for=" + URLEncoder.encode(uzivatel_id_for, "UTF-8")
								+ "&gcm_id=" + URLEncoder.encode(Service_multiplayer_check_online.gcm_id, "UTF-8")
								+ "&gcm_id_for=" + URLEncoder.encode(gcm_id_for, "UTF-8")
								+ "&stav=" + URLEncoder.encode(action, "UTF-8")
								+ "&data=" + URLEncoder.encode(data, "UTF-8")
								+ "&key=" + URLEncoder.encode(md5("set_data" + "MB" + my_id), "UTF-8");

						response = postRequest(aktValue);
					} else
					{
						// These three actions repeat data in both data fields.
						if (sendPost(gcm_id_for, "0<!-TYP-!>" + uzivatel_id_for + ";" + data + ";" + data + ";" + action + "\n"))
							response = "[TRUE]";
						else
							response = "[FALSE]";
					}

				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}

				Log.d("test", "sendPost -odpoved severu " + response);

				return response;
			}// doInBackground

			@Override
			protected void onPostExecute(String result)
			{
				// result is never null, because the background step starts from "" and returns it
				// even after an exception.
				String s = result.trim();

				if (TicTacToe.debugEnabled)
				{
					Log.d("Service", "Odeslani dat vystedek: " + s + " |" + data + "|");
					Log.d("Service", "id: " + my_id);
					Log.d("Service", "id_for: " + uzivatel_id_for);
					Log.d("Service", "gcm_id: " + Service_multiplayer_check_online.gcm_id);
					Log.d("Service", "gcm_id_for: " + gcm_id_for);
					Log.d("Service", "stav: " + action);
					Log.d("Service", "data: " + data);
				}

				if (s.length() > 0)
				{
					if (s.equals("[TRUE]"))
					{
						// Any acknowledged send counts as activity and puts the session back in
						// [play] before the action-specific event is sent.
						timeout_counter = 0;
						main_state = "[play]";

						if (action.equals("[play_data]"))
						{
							timeout_sec = timeout_sec_default;

							final String[] ak_data = data.split("\\|");

							// The own move is echoed to the board as hl event 3 only when data has
							// exactly three parts; "1|2|X" yields x=1, y=2.
							if (ak_data.length == 3)
							{
								new Thread()
								{
									@Override
									public void run()
									{
										sendDataChange_hl(3, ak_data[0], ak_data[1], "", "", "", "");
									}// run
								}.start();
							}
						}

						if (action.equals("[play_chat]"))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(11, data, "", "", "", "", "");
								}// run
							}.start();
						}

						if (action.equals("[play_znovu]"))
						{
							// An acknowledged [play_znovu] leaves the session in [vyzva_hrace]
							// rather than [play], so a later [play] event for the own record in
							// handleGameStatus can start the game.
							main_state = "[vyzva_hrace]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(15, "", "", "", "", "", "");
								}// run
							}.start();
						}

						if (action.equals("[play_znovu2]"))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(22, "", "", "", "", "", "");
								}// run
							}.start();
						}

						if (action.equals("[play_znovu2-OK]"))
						{
							// Same limit rule as when a game starts: 120 seconds while chat is
							// visible, the server default otherwise.
							if (TicTacToe.chat_visible)
							{
								timeout_counter = 0;
								timeout_sec = 120;
								TicTacToe.onlineSecondsLeft = 120;
							} else
							{
								timeout_counter = 0;
								timeout_sec = timeout_sec_default;
							}

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(23, "", "", "", "", "", "");
								}// run
							}.start();
						}

						if (action.equals("[play_znovu2-NO]"))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(22, "", "", "", "", "", "");
								}// run
							}.start();
						}
					}

					// A rejected send keeps [play] and reports failure: hl event 4 for a move, 12
					// with the text for chat, and 13 for any [play_znovu...] action.
					if (s.equals("[FALSE]"))
					{
						main_state = "[play]";

						if (action.equals("[play_data]"))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(4, "", "", "", "", "", "");
								}// run
							}.start();
						}

						if (action.equals("[play_chat]"))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(12, data, "", "", "", "", "");
								}// run
							}.start();
						}

						if (action.equals("[play_znovu]") || action.equals("[play_znovu2]") || action.equals("[play_znovu2-OK]") || action.equals("[play_znovu2-NO]"))
						{
							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(13, "", "", "", "", "", "");
								}// run
							}.start();
						}
					}

				} else
				{
					// An empty result, whether from a failed request or an exception, reports
					// failure the same way as "[FALSE]".
					main_state = "[play]";

					if (action.equals("[play_data]"))
					{
						new Thread()
						{
							@Override
							public void run()
							{
								sendDataChange_hl(4, "", "", "", "", "", "");
							}// run
						}.start();
					}

					if (action.equals("[play_chat]"))
					{
						new Thread()
						{
							@Override
							public void run()
							{
								sendDataChange_hl(12, data, "", "", "", "", "");
							}// run
						}.start();
					}

					if (action.equals("[play_znovu]") || action.equals("[play_znovu2]") || action.equals("[play_znovu2-OK]") || action.equals("[play_znovu2-NO]"))
					{
						new Thread()
						{
							@Override
							public void run()
							{
								sendDataChange_hl(13, "", "", "", "", "", "");
							}// run
						}.start();
					}
				}
			}// onPostExecute

		};// AsyncTask

		task.execute();
	}// sendData_new

	/**
	 * Asks the server to start a game with uzivatel_id through the set_play page. The reply must
	 * split on "--data>" into exactly two parts, a status and a chat flag. "[TRUE]--data>[TRUE]"
	 * enters [play] with chat on and sends hl event 1 carrying the flag. "[FALSE]", an empty reply
	 * or a reply of any other shape returns to [wait] with chat off and sends hl event 2.
	 */
	public void zapnout_hru(final String uzivatel_id)
	{
		main_state = "[wait]";

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String response;

				try
				{
					String aktValue = server_url + "?page=set_play&id=" + URLEncoder.encode(my_id, "UTF-8") + "&id_for=" + URLEncoder.encode(uzivatel_id, "UTF-8") + "&key=" + URLEncoder.encode(md5("set_play" + "MB" + my_id), "UTF-8");

					response = postRequest(aktValue);

				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
					response = "";
				}

				if (TicTacToe.debugEnabled)
					Log.d("Service", response);

				return response;
			}// doInBackground

			@Override
			protected void onPostExecute(String s)
			{
				if (s.length() > 0)
				{
					String[] ak_data = s.split("--data>");

					if (ak_data.length == 2)
					{
						// A two-part reply counts as activity even when its status is neither
						// "[TRUE]" nor "[FALSE]"; such a status changes nothing else.
						timeout_counter = 0;

						String odpoved_serveru_na_pozadavek = ak_data[0].trim();

						if (odpoved_serveru_na_pozadavek.equals("[TRUE]"))
						{
							// 120 seconds while chat is visible, mirrored into
							// TicTacToe.onlineSecondsLeft; otherwise the server-provided default.
							if (TicTacToe.chat_visible)
							{
								timeout_counter = 0;
								timeout_sec = 120;
								TicTacToe.onlineSecondsLeft = 120;
							} else
							{
								timeout_counter = 0;
								timeout_sec = timeout_sec_default;
							}

							main_state = "[play]";

							if (ak_data[1].trim().equals("[TRUE]"))
								Service_multiplayer_check_online.option_chat = "[TRUE]";
							else
								Service_multiplayer_check_online.option_chat = "[FALSE]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(1, Service_multiplayer_check_online.option_chat, "", "", "", "", "");
								}// run
							}.start();
						}

						if (odpoved_serveru_na_pozadavek.equals("[FALSE]"))
						{
							main_state = "[wait]";
							Service_multiplayer_check_online.option_chat = "[FALSE]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(2, "", "", "", "", "", "");
								}// run
							}.start();
						}

					} else
					{
						main_state = "[wait]";
						Service_multiplayer_check_online.option_chat = "[FALSE]";

						new Thread()
						{
							@Override
							public void run()
							{
								sendDataChange_hl(2, "", "", "", "", "", "");
							}// run
						}.start();
					}

				} else
				{
					main_state = "[wait]";
					Service_multiplayer_check_online.option_chat = "[FALSE]";

					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange_hl(2, "", "", "", "", "", "");
						}// run
					}.start();
				}
			}// onPostExecute

		};// AsyncTask

		task.execute();
	}// zapnout_hru

	/**
	 * Sends set_quit for this player and then stops the service whatever the reply is; be_fair
	 * adds vzdal_hru=1 to the request. Setting [off-line] first also lifts the block postRequest
	 * applies in [message] and [server_off], so this request still goes out after those events.
	 */
	public void opustit_hru(final boolean be_fair)
	{
		main_state = "[off-line]";

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				if (TicTacToe.debugEnabled)
					Log.d("Service", "on Quit - multiplayer game");

				String response = "";

				// the player gave up the game
				String vzdal = be_fair ? "&vzdal_hru=1" : "";

				main_state = "[off-line]";

				try
				{
					String aktValue = server_url + "?page=set_quit&id=" + URLEncoder.encode(my_id, "UTF-8") + "&key=" + URLEncoder.encode(md5("set_quit" + "MB" + my_id), "UTF-8") + vzdal;

					response = postRequest(aktValue);

				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
				}

				if (TicTacToe.debugEnabled)
					Log.d("Service", response);

				// stopSelf is called here and again in onPostExecute, so the service stops even if
				// the request failed.
				stopSelf();

				return response;
			}// doInBackground

			@Override
			protected void onPostExecute(String s)
			{
				stopSelf();
			}// onPostExecute

		};// AsyncTask

		task.execute();
	}// opustit_hru

	/**
	 * Sends set_quit2 in the background. Only an exact "[TRUE]" reply clears the opponent fields,
	 * returns to [wait] and sends hl event 26; any other reply leaves main_state at [off-line].
	 */
	public void potvrdit_opusteni_hry()
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				if (TicTacToe.debugEnabled)
					Log.d("Service", "on Quit - multiplayer game");

				main_state = "[off-line]";

				String response;

				try
				{
					String aktValue = server_url + "?page=set_quit2&id=" + URLEncoder.encode(my_id, "UTF-8") + "&key=" + URLEncoder.encode(md5("set_quit2" + "MB" + my_id), "UTF-8");

					response = postRequest(aktValue);

				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
					response = "";
				}

				if (TicTacToe.debugEnabled)
					Log.d("Service", response);

				return response;
			}// doInBackground

			@Override
			protected void onPostExecute(String s)
			{
				if (s.trim().equals("[TRUE]"))
				{
					main_state = "[wait]";

					Service_multiplayer_check_online.id_player_2 = "";
					Service_multiplayer_check_online.popis_player_2 = "";
					TicTacToe.opponent_name_2 = "";
					TicTacToe.token_2 = "";
					TicTacToe.play1 = false;

					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange_hl(26, "", "", "", "", "", "");
						}// run
					}.start();
				}
			}// onPostExecute

		};// AsyncTask

		task.execute();
	}// potvrdit_opusteni_hry

	/**
	 * Registers this player as online through the set_online page, with regFirstTime selecting the
	 * mode. Mode 0 resets to [wait] with terms "0". Mode 1 sets terms "1", sends vym_stav=0 and
	 * ends in [vyzva_hrace]. Mode 2 sets terms "1" and ends in [wait]. Other values send
	 * vym_stav=1 and leave legal_terms unchanged. Nothing is sent while gcm_id is empty, and the
	 * resulting empty reply takes the missing-settings branch in onPostExecute.
	 */
	public void setStavHracaWait(final int regFirstTime)
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String response = "";

				// nothing is sent to the server before the FCM id is known
				if (!Service_multiplayer_check_online.gcm_id.equals(""))
				{
					new_server = true;

					if (regFirstTime == 0)
					{
						main_state = "[wait]";
						wait_for_link = false;
						legal_terms = "0";
					}

					int vym_stav = 1;

					if (regFirstTime == 1)
					{
						wait_for_link = false;
						legal_terms = "1";
						vym_stav = 0;
					}

					if (regFirstTime == 2)
					{
						wait_for_link = false;
						legal_terms = "1";
					}

					if (TicTacToe.debugEnabled)
						Log.d("Service", "set_stav_hrace_wait(" + regFirstTime + ")");

					// Registration starts a fresh lobby: both id lists, the own score text, the
					// opponent fields, the chat option and the timeout count are reset before the
					// request.
					Service_multiplayer_check_online.what_id.clear();
					Service_multiplayer_check_online.what_id_2.clear();

					my_game_info = "";
					Service_multiplayer_check_online.id_player_2 = "";
					Service_multiplayer_check_online.popis_player_2 = "";
					Service_multiplayer_check_online.option_chat = "[FALSE]";
					timeout_counter = 0;

					try
					{
						String aktValue = server_url + "?page=set_online"
								+ "&name=" + URLEncoder.encode(my_name, "UTF-8")
								+ "&id=" + URLEncoder.encode(my_id, "UTF-8")
								+ "&device=" + URLEncoder.encode(my_device, "UTF-8")
								+ "&country=" + URLEncoder.encode(my_country, "UTF-8")
								+ "&device_id=" + URLEncoder.encode(my_device_id, "UTF-8")
								+ "&key=" + URLEncoder.encode(md5("set_online" + "MB" + my_id), "UTF-8")
								+ "&tems_ok=" + legal_terms
								+ "&app_version=" + URLEncoder.encode(String.valueOf(my_version), "UTF-8")
								+ "&gcm_id=" + URLEncoder.encode(String.valueOf(Service_multiplayer_check_online.gcm_id), "UTF-8")
								+ "&vym_stav=" + String.valueOf(vym_stav)
								+ "&version=" + TicTacToe.Game_Version_Name
								+ "&option_vzdal=1"
								+ "&option_nejde_utect=1"
								+ "&option_info_o_statu=1";

						response = postRequest(aktValue);

					} catch (UnsupportedEncodingException e1)
					{
						e1.printStackTrace();
					}

					if (TicTacToe.debugEnabled)
					{
						Log.d("Service", "odpoved_serveru = " + response);
						Log.d("Service", "set_stav_hrace_wait regId = " + Service_multiplayer_check_online.gcm_id);
					}
				}

				return response;
			}// doInBackground

			@Override
			protected void onPostExecute(String result)
			{
				String s = result.trim();

				if (s.length() > 0)
				{
					if (regFirstTime == 0)
						main_state = "[wait]";

					if (regFirstTime == 1)
						main_state = "[vyzva_hrace]";

					if (regFirstTime == 2)
						main_state = "[wait]";

					// A full reply splits on "<!-DATA-!>" into three parts: "seconds;title;text",
					// the FCM server key, and the player list. For
					// "30;;<!-DATA-!>key<!-DATA-!>rows", the limit and the default become 30, the
					// blank title and text fall back to resources, and the rows go to
					// odpoved_serveru. A reply of any other shape is passed whole to
					// odpoved_serveru.
					String[] ak_data = s.split("<!-DATA-!>");

					if (ak_data.length == 3)
					{
						// timeout settings: seconds;title;text
						String[] ak_data_zprava = ak_data[0].split(";");

						if (ak_data_zprava.length == 3)
						{
							if (ak_data_zprava[0].trim().length() > 0)
							{
								// The seconds field must be a plain integer; a blank field keeps
								// the current limit.
								timeout_sec = Integer.parseInt(ak_data_zprava[0].trim());

								timeout_sec_default = timeout_sec;
							}

							timeoutTitle = ak_data_zprava[1].trim();
							timeoutText = ak_data_zprava[2].trim();

							if (timeoutTitle.length() == 0 && timeoutText.length() == 0)
							{
								timeoutTitle = getResources().getString(R.string.chybove_hlaseni__expirovany_limit_spojeni__titulek);
								timeoutText = getResources().getString(R.string.chybove_hlaseni__expirovany_limit_spojeni);
							}
						}

						Service_multiplayer_check_online.gcm_key_signature = ak_data[1].trim();

						odpoved_serveru(ak_data[2]);

					} else
					{
						odpoved_serveru(s);
					}

				} else
				{
					// With no reply, the missing-settings texts replace the timeout texts and
					// timeout_sec becomes 0. On the next tick the timer then shows them and calls
					// opustit_hru, unless wait_for_link is set.
					timeoutTitle = getResources().getString(R.string.chybove_hlaseni__serverove_nastaveni_chybi__titulek);
					timeoutText = getResources().getString(R.string.chybove_hlaseni__serverove_nastaveni_chybi);

					timeout_sec = 0;
				}

				if (TicTacToe.debugEnabled)
				{
					Log.d("Service", "Nastaveni odlogovani:");
					Log.d("Service", "Cas: " + timeout_sec);
					Log.d("Service", "Title: " + timeoutTitle);
					Log.d("Service", "Message: " + timeoutText);
				}
			}// onPostExecute

		};// AsyncTask

		task.execute();
	}// setStavHracaWait

	/**
	 * Reads the URL's content as a stream and decodes it into a Drawable. Any failure, including
	 * content that is not a stream, returns null, and try-with-resources closes the stream.
	 */
	public final Drawable downloadImage(String url)
	{
		try (InputStream is = (InputStream) new URL(url).getContent())
		{
			return Drawable.createFromStream(is, "countryflag");
		} catch (Exception e)
		{
			return null;
		}
	}// downloadImage

	/**
	 * Applies a list update pushed outside [play]. Records are separated by "<@--NL-->", and only
	 * those with exactly seven ";" fields (id, FCM id, name, country, score, score2, event) are
	 * used. Each record first goes to handleGameStatus; a player with an available event who is
	 * not in what_id is then announced with sendDataChange type 1. Unlike odpoved_serveru, this
	 * method only reads what_id and never adds to it.
	 */
	public void prichozi_odpoved_serveru_multiplayer(String string)
	{
		String[] ak_data = string.split("<@--NL-->");

		for (int i = 0; i < ak_data.length; i++)
		{
			if (ak_data[i].trim().length() > 0)
			{
				String[] ak_zaznam = ak_data[i].split(";");

				if (TicTacToe.debugEnabled)
					Log.d("Prichozi pole", "ak_zaznam: " + String.valueOf(ak_zaznam.length) + " -- " + ak_data[i]);

				if (ak_zaznam.length == 7)
				{
					final String prichozi_data_id = ak_zaznam[0].trim();
					final String prichozi_data_gcm_id = ak_zaznam[1].trim();
					final String prichozi_data_jmeno = ak_zaznam[2].trim();
					final String prichozi_data_country = ak_zaznam[3].trim();
					final String prichozi_data_score = ak_zaznam[4].trim();
					final String prichozi_data_score2 = ak_zaznam[5].trim();
					final String prichozi_zprava_udalost = ak_zaznam[6].trim();

					if (TicTacToe.debugEnabled)
						Log.d("Prichozi pole", prichozi_data_id + " - " + prichozi_data_jmeno + " - " + prichozi_data_country + " - " + prichozi_data_score + " - " + prichozi_data_score2 + " - " + prichozi_zprava_udalost);

					handleGameStatus(prichozi_data_id, prichozi_data_gcm_id, prichozi_data_jmeno, prichozi_data_country, prichozi_data_score, prichozi_data_score2, prichozi_zprava_udalost);

					if (prichozi_zprava_udalost.equals("[wait]") || prichozi_zprava_udalost.equals("[vyzva_hrace]") || prichozi_zprava_udalost.equals("[vyzva_od_hrace]"))
					{
						boolean first_time_show = true;

						for (int t = 0; t < Service_multiplayer_check_online.what_id.size(); t++)
						{
							if (Service_multiplayer_check_online.what_id.get(t).equals(prichozi_data_id) && first_time_show)
								first_time_show = false;
						}

						if (first_time_show)
						{
							new Thread()
							{
								@Override
								public void run()
								{
									String scoreString;
									// Two integer scores show as "12/3"; anything else is joined
									// with a space, so "12" and "" become "12 ".
									if (isNumeric(prichozi_data_score) && isNumeric(prichozi_data_score2)
											&& prichozi_data_score.length() > 0 && prichozi_data_score2.length() > 0)
										scoreString = prichozi_data_score + "/" + prichozi_data_score2;
									else
										scoreString = prichozi_data_score + " " + prichozi_data_score2;

									sendDataChange(1, prichozi_data_jmeno, scoreString, prichozi_data_id, prichozi_data_country, prichozi_zprava_udalost, prichozi_data_gcm_id);
								}// run
							}.start();

							// Only other players' records trigger the short vibration and sound;
							// the own record is announced silently.
							if (!my_id.equals(prichozi_data_id))
							{
								TicTacToe.vibratePattern(new long[] { 0L, 100L });
								TicTacToe.playSound(5);
							}
						}
					}
				}
			}
		}
	}// prichozi_odpoved_serveru_multiplayer

	/**
	 * Parses a server reply or pushed payload according to main_state. In [play] it reads game
	 * records "id;data;info;event" and reacts to each event; otherwise it treats the text as the
	 * full player list and works out who appeared and who vanished. An empty string means no
	 * answer, which raises the no-response alert unless wait_for_link is set.
	 */
	public void odpoved_serveru(String string)
	{
		string = string.trim();

		if (TicTacToe.debugEnabled)
			Log.d("Service", "OD service: " + string);

		if (string.length() > 0)
		{
			if (main_state.equals("[play]"))
			{
				timeout_counter = 0;

				// Records are split on "<@--NL-->", and only four-field records count; a blank
				// record splits to one field and is skipped.
				String[] ak_data = string.split("<@--NL-->");

				for (int i = 0; i < ak_data.length; i++)
				{
					String[] ak_zaznam = ak_data[i].split(";");

					if (ak_zaznam.length == 4)
					{
						final String prichozi_data_id = ak_zaznam[0].trim();
						final String prichozi_data_data = ak_zaznam[1].trim();
						final String prichozi_data_data_info = ak_zaznam[2].trim();
						final String prichozi_zprava_udalost = ak_zaznam[3].trim();

						if (TicTacToe.debugEnabled)
							Log.d("Prichozi pole", prichozi_data_id + " - " + prichozi_data_data + " - " + prichozi_data_data_info + " - " + prichozi_zprava_udalost);

						// An incoming [play_znovu] moves to [vyzva_od_hrace], where the timer
						// repeats the ring; ring_i restarts at 0 so the ring cycle begins fresh.
						if (prichozi_zprava_udalost.equals("[play_znovu]"))
						{
							main_state = "[vyzva_od_hrace]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(14, "", "", "", "", "", "");
								}// run
							}.start();

							TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
							TicTacToe.playSound(4);
							ring_i = 0;
						}

						if (prichozi_zprava_udalost.equals("[play_znovu2]"))
						{
							main_state = "[play]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(25, "", "", "", "", "", "");
								}// run
							}.start();

							TicTacToe.vibratePattern(new long[] { 0L, 100L });
							TicTacToe.playSound(5);
							ring_i = 0;
						}

						if (prichozi_zprava_udalost.equals("[play_znovu2-OK]"))
						{
							main_state = "[play]";

							if (TicTacToe.chat_visible)
							{
								timeout_counter = 0;
								timeout_sec = 120;
								TicTacToe.onlineSecondsLeft = 120;
							} else
							{
								timeout_counter = 0;
								timeout_sec = timeout_sec_default;
							}

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(23, "", "", "", "", "", "");
								}// run
							}.start();
						}

						if (prichozi_zprava_udalost.equals("[play_znovu2-NO]"))
						{
							main_state = "[play]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(24, "", "", "", "", "", "");
								}// run
							}.start();
						}

						// An opponent's move grants 120 seconds; data and info become the x and y
						// that sendDataChange_hl parses as integers.
						if (prichozi_zprava_udalost.equals("[play_data]"))
						{
							timeout_sec = 120;
							TicTacToe.onlineSecondsLeft = 120;
							timeout_counter = 0;

							main_state = "[play]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(5, prichozi_data_data, prichozi_data_data_info, "", "", "", "");
								}// run
							}.start();
						}

						if (prichozi_zprava_udalost.equals("[play_chat]"))
						{
							main_state = "[play]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(7, prichozi_data_data, "", "", "", "", "");
								}// run
							}.start();
						}

						// [wait] and [wait-vzdal] both drop the opponent and return to [wait];
						// they differ only in the hl event, 2 versus 26.
						if (prichozi_zprava_udalost.equals("[wait]"))
						{
							main_state = "[wait]";
							Service_multiplayer_check_online.id_player_2 = "";
							Service_multiplayer_check_online.popis_player_2 = "";
							TicTacToe.opponent_name_2 = "";
							TicTacToe.token_2 = "";
							TicTacToe.play1 = false;

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(2, "", "", "", "", "", "");
								}// run
							}.start();
						}

						if (prichozi_zprava_udalost.equals("[wait-vzdal]"))
						{
							main_state = "[wait]";
							Service_multiplayer_check_online.id_player_2 = "";
							Service_multiplayer_check_online.popis_player_2 = "";
							TicTacToe.opponent_name_2 = "";
							TicTacToe.token_2 = "";
							TicTacToe.play1 = false;

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange_hl(26, "", "", "", "", "", "");
								}// run
							}.start();
						}

						// [message] sets that state and sends a type 10 dialog titled with
						// id_player_2 and carrying the data text, plus hl event 20. opustit_hru
						// then sends set_quit and stops the service.
						if (prichozi_zprava_udalost.equals("[message]"))
						{
							main_state = "[message]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange(10, Service_multiplayer_check_online.id_player_2, prichozi_data_data, "", "", "", "");
									sendDataChange_hl(20, Service_multiplayer_check_online.id_player_2, prichozi_data_data, "", "", "", "");
								}// run
							}.start();

							TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
							TicTacToe.playSound(5);

							opustit_hru(false);
						}

						// Same handling as [message], but with hl event 21 and the state
						// [server_off].
						if (prichozi_zprava_udalost.equals("[server_off]"))
						{
							main_state = "[server_off]";

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange(10, Service_multiplayer_check_online.id_player_2, prichozi_data_data, "", "", "", "");
									sendDataChange_hl(21, Service_multiplayer_check_online.id_player_2, prichozi_data_data, "", "", "", "");
								}// run
							}.start();

							TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
							TicTacToe.playSound(5);

							opustit_hru(false);
						}
					}
				}
			} else
			{
				my_game_info = "";

				// Full list mode. For example, if what_id was [A, B] and the reply lists B and C
				// as available, C is announced with type 1 and B is removed from the snapshot as
				// already shown. A stays in the snapshot and is reported gone with type 2, and
				// what_id ends as [B, C].
				String[] ak_data = string.split("<@--NL-->");

				// keep the previous list to find who left
				Service_multiplayer_check_online.what_id_2.clear();
				if (Service_multiplayer_check_online.what_id.size() > 0)
				{
					for (int i = 0; i < Service_multiplayer_check_online.what_id.size(); i++)
					{
						if (Service_multiplayer_check_online.what_id.get(i).toString().length() > 0)
							Service_multiplayer_check_online.what_id_2.add(Service_multiplayer_check_online.what_id.get(i).toString());
					}
				}

				Service_multiplayer_check_online.what_id.clear();

				if (TicTacToe.debugEnabled)
					Log.d("Prichozi pole", "Velikost prichoziho pole: " + String.valueOf(ak_data.length));

				for (int i = 0; i < ak_data.length; i++)
				{
					String[] ak_zaznam = ak_data[i].split(";");

					if (TicTacToe.debugEnabled)
						Log.d("Prichozi pole", "ak_zaznam: " + String.valueOf(ak_zaznam.length));

					if (ak_zaznam.length == 7)
					{
						final String prichozi_data_id = ak_zaznam[0].trim();
						final String prichozi_data_gcm_id = ak_zaznam[1].trim();
						final String prichozi_data_jmeno = ak_zaznam[2].trim();
						final String prichozi_data_country = ak_zaznam[3].trim();
						final String prichozi_data_score = ak_zaznam[4].trim();
						final String prichozi_data_score2 = ak_zaznam[5].trim();
						final String prichozi_zprava_udalost = ak_zaznam[6].trim();

						if (TicTacToe.debugEnabled)
							Log.d("Prichozi pole", prichozi_data_id + " - " + prichozi_data_jmeno + " - " + prichozi_data_country + " - " + prichozi_data_score + " - " + prichozi_data_score2 + " - " + prichozi_zprava_udalost);

						// Every seven-field record, whatever its event, passes through
						// handleGameStatus, which acts only on the own record.
						handleGameStatus(prichozi_data_id, prichozi_data_gcm_id, prichozi_data_jmeno, prichozi_data_country, prichozi_data_score, prichozi_data_score2, prichozi_zprava_udalost);

						if (prichozi_zprava_udalost.equals("[wait]") || prichozi_zprava_udalost.equals("[vyzva_hrace]") || prichozi_zprava_udalost.equals("[vyzva_od_hrace]"))
						{
							Service_multiplayer_check_online.what_id.add(prichozi_data_id);

							int first_time_show_w = -1;

							if (Service_multiplayer_check_online.what_id_2.size() > 0)
							{
								for (int t = 0; t < Service_multiplayer_check_online.what_id_2.size(); t++)
								{
									// If an id appears twice in the snapshot, the last index wins.
									// first_time_show_w is an int, so the removal below calls
									// ArrayList.remove(int index), not remove(Object).
									if (Service_multiplayer_check_online.what_id_2.get(t).equals(prichozi_data_id))
										first_time_show_w = t;
								}
							}

							if (first_time_show_w == -1)
							{
								new Thread()
								{
									@Override
									public void run()
									{
										String scoreString;
										if (isNumeric(prichozi_data_score) && isNumeric(prichozi_data_score2)
												&& prichozi_data_score.length() > 0 && prichozi_data_score2.length() > 0)
											scoreString = prichozi_data_score + "/" + prichozi_data_score2;
										else
											scoreString = prichozi_data_score + " " + prichozi_data_score2;

										sendDataChange(1, prichozi_data_jmeno, scoreString, prichozi_data_id, prichozi_data_country, prichozi_zprava_udalost, prichozi_data_gcm_id);
									}// run
								}.start();
							} else
							{
								// already shown
								Service_multiplayer_check_online.what_id_2.remove(first_time_show_w);
							}
						}

						// Every seven-field record also sends type 5 with its id and event,
						// including records whose event is not one of the three available states.
						new Thread()
						{
							@Override
							public void run()
							{
								sendDataChange(5, prichozi_data_id, prichozi_zprava_udalost, "", "", "", "");
							}// run
						}.start();
					}
				}

				// players who are no longer listed
				if (Service_multiplayer_check_online.what_id_2.size() > 0)
				{
					my_game_info = "";

					for (int j = 0; j < Service_multiplayer_check_online.what_id_2.size(); j++)
					{
						final String ss = Service_multiplayer_check_online.what_id_2.get(j);

						new Thread()
						{
							@Override
							public void run()
							{
								sendDataChange(2, ss, "", "", "", "", "");
							}// run
						}.start();
					}
				}
			}

		} else if (!wait_for_link)
		{
			// the server does not respond
			main_state = "[message]";

			// Setting [message] makes later postRequest calls return "" at once until something
			// changes the state; type 8 and hl event 16 with "1" go to the screens.
			new Thread()
			{
				@Override
				public void run()
				{
					sendDataChange(8, "", "", "", "", "", "");
					sendDataChange_hl(16, "1", "", "", "", "", "");
				}// run
			}.start();

			TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
			TicTacToe.playSound(5);
		}
	}// odpoved_serveru

	/**
	 * Broadcasts a "DATA-SERVICE" intent whose typ_dat and extras depend on dat_type, with the six
	 * string arguments mapped to different extras per type. Type 1 downloads the country flag and
	 * name when they are not cached, which is blocking network work, so callers run it on new
	 * threads. A dat_type with no branch, such as 13, sends the intent without typ_dat.
	 */
	public final void sendDataChange(int dat_type, String data_message, String data_message_x, String data_message_y, String data_message_z, String data_message_p, String data_message_q)
	{
		if (TicTacToe.debugEnabled)
			Log.d("Service", "DATA --- Service: dataChanges() (" + dat_type + ")");

		Intent in = new Intent("DATA-SERVICE");

		if (dat_type == 0)
			in.putExtra("typ_dat", 0);

		// waiting player
		if (dat_type == 1)
		{
			in.putExtra("typ_dat", 1);
			in.putExtra("jmeno", data_message);
			in.putExtra("popis", data_message_x);
			in.putExtra("id", data_message_y);
			in.putExtra("stav_hrace", data_message_p);
			in.putExtra("gcm_id", data_message_q);

			Drawable inDrawable;

			// Flags and names are cached in TicTacToe under the country code passed as
			// data_message_z, and a null from downloadImage is stored as well.
			if (TicTacToe.flagCache.size() > 0 && TicTacToe.flagCache.get(data_message_z) != null)
				inDrawable = TicTacToe.flagCache.get(data_message_z);
			else
				inDrawable = null;

			if (inDrawable == null)
			{
				inDrawable = downloadImage(server_url + "?page=get_vlajka&country=" + data_message_z);

				TicTacToe.flagCache.put(data_message_z, inDrawable);
			}

			String result;

			if (TicTacToe.countryNameCache.size() > 0 && TicTacToe.countryNameCache.get(data_message_z) != null)
				result = TicTacToe.countryNameCache.get(data_message_z);
			else
				result = "";

			// A blank cached name is fetched again. The lookup goes through postRequest, so it
			// yields "" in [message] or [server_off] or after failed attempts.
			if (result.trim().length() == 0)
			{
				result = postRequest(server_url + "?page=get_vlajka_popis&country=" + data_message_z).trim();
				TicTacToe.countryNameCache.put(data_message_z, result.trim());
			}

			byte[] iconBytes;

			if (inDrawable != null)
			{
				try
				{
					// The cast expects a BitmapDrawable, and a null bitmap lands in the
					// NullPointerException handler, so no icon is sent. PNG is lossless, so the
					// quality argument 100 has no effect.
					Bitmap bitmap = ((BitmapDrawable) inDrawable).getBitmap();

					// Convert Bitmap to Byte
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					iconBytes = stream.toByteArray();

				} catch (NullPointerException e)
				{
					iconBytes = null;
				}
			} else
			{
				iconBytes = null;
			}

			in.putExtra("country", result.trim());
			in.putExtra("ikona", iconBytes);
		}

		if (dat_type == 2)
		{
			in.putExtra("typ_dat", 2);
			in.putExtra("id", data_message);
		}

		if (dat_type == 3)
		{
			in.putExtra("typ_dat", 3);
			in.putExtra("message", data_message);
		}

		// Types 4 and 6 carry the same four extras; handleGameStatus sends type 4 on entering
		// [vyzva_od_hrace] and type 6 on entering [play].
		if (dat_type == 4)
		{
			in.putExtra("typ_dat", 4);
			in.putExtra("id_protihrace", data_message);
			in.putExtra("popis_protihrace", data_message_x);
			in.putExtra("zobrazit_chat", data_message_y);
			in.putExtra("gcm_id", data_message_z);
		}

		if (dat_type == 5)
		{
			in.putExtra("typ_dat", 5);
			in.putExtra("id", data_message);
			in.putExtra("stav_hrace", data_message_x);
		}

		if (dat_type == 6)
		{
			if (TicTacToe.debugEnabled)
				Log.d("Service", "Odes\u00edl\u00e1m zapnut\u00ed hry");

			in.putExtra("typ_dat", 6);
			in.putExtra("id_protihrace", data_message);
			in.putExtra("popis_protihrace", data_message_x);
			in.putExtra("zobrazit_chat", data_message_y);
			in.putExtra("gcm_id", data_message_z);
		}

		if (dat_type == 7)
		{
			in.putExtra("typ_dat", 7);
			in.putExtra("moje_info", data_message);
		}

		if (dat_type == 8)
		{
			in.putExtra("typ_dat", 8);
		}

		if (dat_type == 9)
		{
			in.putExtra("id", data_message);
			in.putExtra("stav_hrace", data_message_x);

			in.putExtra("typ_dat", 9);

			if (TicTacToe.debugEnabled)
				Log.d("Service", "odeslan stav 9");
		}

		if (dat_type == 10)
		{
			in.putExtra("typ_dat", 10);
			in.putExtra("title", data_message);
			in.putExtra("text", data_message_x);
		}

		if (dat_type == 11)
		{
			in.putExtra("typ_dat", 11);
		}

		if (dat_type == 12)
		{
			in.putExtra("typ_dat", 12);
		}

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
	}// sendDataChange

	/**
	 * Broadcasts a "DATA-SERVICE-HL" intent that always carries typ_dat = hl_type, plus extras for
	 * the types that need them. Types 3 and 5 parse hl_data and hl_data_2 with Integer.valueOf, so
	 * "2" and "0" become x=2, y=0. Types 20 and 21 also call stopSelf; that only requests the
	 * stop, and the broadcast below still goes out through the application context.
	 */
	public final void sendDataChange_hl(int hl_type, String hl_data, String hl_data_2, String hl_data_3, String hl_data_4, String hl_data_5, String hl_data_6)
	{
		if (TicTacToe.debugEnabled)
			Log.d("Service", "DATA --- Service: dataChanges_hl() (" + hl_type + ")");

		Intent in = new Intent("DATA-SERVICE-HL");

		in.putExtra("typ_dat", hl_type);

		if (hl_type == 1)
			in.putExtra("zobrazit_chat", hl_data);

		if (hl_type == 3)
		{
			in.putExtra("x", Integer.valueOf(hl_data));
			in.putExtra("y", Integer.valueOf(hl_data_2));
		}

		if (hl_type == 5)
		{
			in.putExtra("x", Integer.valueOf(hl_data));
			in.putExtra("y", Integer.valueOf(hl_data_2));
		}

		if (hl_type == 7)
			in.putExtra("text", hl_data);

		if (hl_type == 11)
			in.putExtra("text", hl_data);

		if (hl_type == 12)
			in.putExtra("text", hl_data);

		// the server does not respond
		if (hl_type == 16)
			in.putExtra("neodpovida", hl_data);

		if (hl_type == 20)
		{
			in.putExtra("title", hl_data);
			in.putExtra("text", hl_data_2);
			stopSelf();
		}

		if (hl_type == 21)
		{
			in.putExtra("title", hl_data);
			in.putExtra("text", hl_data_2);
			stopSelf();
		}

		// send the broadcast with message
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
	}// sendDataChange_hl

	/**
	 * For each id in the push, separated by "<@--NL-->", this copies the other ids through
	 * what_id_2 back into what_id and then sends a type 2 broadcast. For example, what_id [A, B,
	 * C] with "B<@--NL-->C" becomes [A, C] and then [A], with two broadcasts. Ids are compared
	 * untrimmed, and an id that is not in the list is still broadcast.
	 */
	public void prichozi_offline_hrace(String string)
	{
		String[] ak_data = string.split("<@--NL-->");

		for (int i = 0; i < ak_data.length; i++)
		{
			Service_multiplayer_check_online.what_id_2.clear();

			for (int t = 0; t < Service_multiplayer_check_online.what_id.size(); t++)
			{
				if (!Service_multiplayer_check_online.what_id.get(t).toString().equals(ak_data[i]))
					Service_multiplayer_check_online.what_id_2.add(Service_multiplayer_check_online.what_id.get(t).toString());
			}

			Service_multiplayer_check_online.what_id.clear();

			for (int r = 0; r < Service_multiplayer_check_online.what_id_2.size(); r++)
				Service_multiplayer_check_online.what_id.add(Service_multiplayer_check_online.what_id_2.get(r).toString());

			final String offline_id = ak_data[i];

			new Thread()
			{
				@Override
				public void run()
				{
					sendDataChange(2, offline_id, "", "", "", "", "");
				}// run
			}.start();
		}
	}// prichozi_offline_hrace

	/**
	 * POSTs an empty body to adr, whose query string already carries the parameters, and returns
	 * the response text with "\n" after each line. It makes up to seven attempts while the result
	 * is still the "[zkus_to_znovu]" marker and timeout_sec is above 0, pausing 10 ms between
	 * attempts. It returns "" once the attempts run out.
	 */
	public String postRequest(String adr)
	{
		if (TicTacToe.debugEnabled)
			Log.d("Service", "URL: " + adr);

		requestIdle = true;

		// In [message] and [server_off], no request is made and "" is returned at once.
		if (main_state.equals("[message]") || main_state.equals("[server_off]"))
		{
			if (TicTacToe.debugEnabled)
				Log.d("Service", "Server je vypnut\u00fd");
			return "";
		}

		if (TicTacToe.debugEnabled)
			Log.d("Service", "Jdem 5x zkusit zjistit hodnotu URL");

		String response = "[zkus_to_znovu]";
		int opakovani = 7;

		while (response.equals("[zkus_to_znovu]") && opakovani > 0 && timeout_sec > 0)
		{
			--opakovani;

			if (TicTacToe.debugEnabled)
				Log.d("Service", "Pokus \u010d\u00edslo: " + opakovani + "/5");

			try
			{
				// only one request at a time
				if (requestIdle)
				{
					requestIdle = false;

					String encodedParams = buildQuery(new HashMap<String, String>());

					BufferedReader in = null;

					try
					{
						HttpURLConnection con = (HttpURLConnection) new URL(adr).openConnection();
						con.setRequestMethod("POST");
						con.setDoOutput(true);
						// Each attempt waits at most 7 seconds for data; a timeout or any other
						// error leaves the marker, so the loop tries again.
						con.setReadTimeout(7000 /* milliseconds */);

						OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
						out.write(encodedParams);
						out.flush();
						out.close();

						StringBuilder responseBuilder = new StringBuilder();

						in = new BufferedReader(new InputStreamReader(con.getInputStream()));

						String inputLine;
						while ((inputLine = in.readLine()) != null)
						{
							responseBuilder.append(inputLine + "\n");
						}

						response = responseBuilder.toString();

						// requestIdle is restored here and in finally, so the next attempt in the
						// loop finds it true.
						requestIdle = true;

					} catch (Exception e)
					{
						e.printStackTrace();
					} finally
					{
						requestIdle = true;

						if (in != null)
						{
							try
							{
								in.close();
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}

			} catch (Exception e)
			{
				// An exception outside the connection block sets "" and so ends the loop.
				response = "";
			}

			// no answer yet, wait before the next attempt
			if (response.equals("[zkus_to_znovu]"))
			{
				// Object.wait requires holding the monitor, hence the synchronized block; it only
				// pauses for about 10 ms.
				synchronized (this)
				{
					try
					{
						this.wait(10);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		if (opakovani <= 0 && response.equals("[zkus_to_znovu]"))
			response = "";

		if (TicTacToe.debugEnabled)
			Log.d("Service", "Page: " + response);

		return response;
	}// postRequest

	/**
	 * Resets the lists and flags, loads the dialog texts and starts the once-a-second timer.
	 * main_state starts as "---", which onDestroy checks before unregistering emsg_receiver.
	 */
	@Override
	public void onCreate()
	{
		if (TicTacToe.debugEnabled)
			Log.d("service", "onCreate - start");

		main_state = "---";

		Service_multiplayer_check_online.what_id.clear();
		Service_multiplayer_check_online.what_id_2.clear();
		my_game_info = "";
		wait_for_link = false;
		legal_terms = "0";
		chybove_hlaseni = true;
		Service_multiplayer_check_online.serviceRunning = true;

		timeoutTitle = getResources().getString(R.string.chybove_hlaseni__expirovany_limit_spojeni__titulek);
		timeoutText = getResources().getString(R.string.chybove_hlaseni__expirovany_limit_spojeni);

		errorTitle = getResources().getString(R.string.chybove_hlaseni__nemate_pripojeni_k_internetu__titulek);
		errorText = getResources().getString(R.string.chybove_hlaseni__nemate_pripojeni_k_internetu);

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(emsg_receiver, new IntentFilter("cz.zalrazo.tictactoe_bm_free.DISPLAY_MESSAGE"));
				return null;
			}
		}.execute();// AsyncTask

		online_timer = new Timer();

		// The Handler binds to the thread running onCreate, which is the main thread for a
		// service. Each tick's body therefore runs there, in order with the AsyncTask
		// onPostExecute callbacks that also change main_state.
		handler = new Handler();
		final Handler update_handler = handler;

		// runs every second
		wait_update_task = new TimerTask()
		{
			@Override
			public void run()
			{
				update_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!wait_for_link)
						{
							// This runs only when timeout_counter is exactly 150 during [play],
							// after more than one move, with TicTacToe.play1 false. The limit
							// check below resets the counter at timeout_sec, so reaching 150 needs
							// timeout_sec above 150. Without a winner and with the game not over
							// it calls potvrdit_opusteni_hry; otherwise it resets the count and
							// sends hl event 2.
							if (main_state.equals("[play]") && TicTacToe.move_count > 1 && !TicTacToe.play1 && timeout_counter == 150)
							{
								boolean game_over = TicTacToe.isGameOver();

								if (TicTacToe.win_list.size() <= 0 && !game_over)
								{
									potvrdit_opusteni_hry();
								} else
								{
									timeout_counter = 0;

									new Thread()
									{
										@Override
										public void run()
										{
											sendDataChange_hl(2, "", "", "", "", "", "");
										}// run
									}.start();
								}
							}

							// With a 20-second limit, ticks raise the counter from 0 to 20 while
							// onlineSecondsLeft falls from 19 to 0, and the following tick fires.
							// Firing shows the dialog, sends hl event 20 and calls opustit_hru,
							// with be_fair true only in [play] past the first move with
							// TicTacToe.play1 true.
							if (timeout_counter >= timeout_sec)
							{
								timeout_counter = 0;

								new Thread()
								{
									@Override
									public void run()
									{
										sendDataChange(10, timeoutTitle, timeoutText, "", "", "", "");
										sendDataChange_hl(20, timeoutTitle, timeoutText, "", "", "", "");

										if (main_state.equals("[play]") && TicTacToe.move_count > 1 && TicTacToe.play1)
											opustit_hru(true);
										else
											opustit_hru(false);
									}// run
								}.start();

								TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
								TicTacToe.playSound(5);
							} else
							{
								++timeout_counter;
								TicTacToe.onlineSecondsLeft = timeout_sec - timeout_counter;
							}
						}

						if (main_state.equals("[vyzva_od_hrace]") && getRingAlert())
						{
							// ring_i goes 0, 1, 2 over three ticks and the ring plays on the
							// third, so [vyzva_od_hrace] rings every three seconds while the ring
							// alert is on.
							if (ring_i > 1)
							{
								if (TicTacToe.debugEnabled)
									Log.d("Service", "Zazvon...");

								TicTacToe.playEndEffects();
								ring_i = 0;
							} else
							{
								++ring_i;
							}
						}

						// The connection check runs on every tick until the first failure, and
						// that report also calls opustit_hru.
						if (chybove_hlaseni && !testInternetConnection())
						{
							// report the missing connection only once
							chybove_hlaseni = false;

							new Thread()
							{
								@Override
								public void run()
								{
									sendDataChange(10, errorTitle, errorText, "", "", "", "");
									sendDataChange_hl(20, errorTitle, errorText, "", "", "", "");
									opustit_hru(false);
								}// run
							}.start();

							TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
							TicTacToe.playSound(5);
						}
					} // run
				}); // handler post
			}// run
		};// TimerTask

		online_timer.schedule(wait_update_task, 0L, 1000L);

		if (TicTacToe.debugEnabled)
			Log.d("service", "onCreate - end");
	}// onCreate

	/**
	 * Stops the timer first, then unregisters the receiver unless main_state is still "---". It
	 * sends set_quit when the session is in [play], with be_fair true after more than one move
	 * when TicTacToe.play1 is true.
	 */
	@Override
	public void onDestroy()
	{
		if (TicTacToe.debugEnabled)
			Log.d("Service", "onDestroy -start-");

		online_timer.cancel();
		wait_update_task.cancel();
		handler = null;
		online_timer = null;
		wait_update_task = null;

		if (!main_state.equals("---"))
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(emsg_receiver);

		if (main_state.equals("[play]"))
		{
			if (TicTacToe.move_count > 1 && TicTacToe.play1)
				opustit_hru(true);
			else
				opustit_hru(false);
		}

		if (TicTacToe.debugEnabled)
			Log.d("Service", "onDestroy -end-");

		super.onDestroy();
	}// onDestroy

	/**
	 * Only logs; start-up work happens in onStartCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		if (TicTacToe.debugEnabled)
			Log.d("Service", "onStart - start");

		if (TicTacToe.debugEnabled)
			Log.d("Service", "onStart - end ");
	}

	/**
	 * Resets the opponent fields and lists, reads the server address and player identity from the
	 * start intent, and asks Firebase for the FCM token. START_REDELIVER_INTENT has the system
	 * redeliver the last intent after a restart, which matters because the extras are read here.
	 * Storing the token does not contact the server, and setStavHracaWait sends nothing while
	 * gcm_id is empty.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		if (TicTacToe.debugEnabled)
			Log.d("Service", "onStartCommand - start");

		Service_multiplayer_check_online.id_player_2 = "";
		Service_multiplayer_check_online.popis_player_2 = "";
		my_game_info = "";
		Service_multiplayer_check_online.what_id.clear();
		Service_multiplayer_check_online.what_id_2.clear();

		Bundle extras = intent.getExtras();

		server_url = extras.getString("system_url");
		systemAdresar = extras.getString("system_adresar");
		my_name = extras.getString("player_name");
		my_id = extras.getString("player_id");
		my_device = extras.getString("player_device");
		my_device_id = extras.getString("player_device_id");
		my_country = extras.getString("player_country");
		my_version = extras.getInt("version");
		main_state = "[wait]";
		my_game_info = "";

		if (TicTacToe.debugEnabled)
		{
			Log.d("Service", "SERVER_URL = http://app-server.example/app_tic_tac_toe/multiplayer_v6/system.php");
			Log.d("Service", "SENDER_ID = YOUR_SENDER_ID");
		}

		od_registrace = false;

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
		{
			@Override
			public void onComplete(Task<String> task)
			{
				// A failed token request leaves gcm_id as it was.
				if (!task.isSuccessful())
					return;

				Service_multiplayer_check_online.gcm_id = task.getResult();
				Log.d("Service", "Start RegID_GCM = " + Service_multiplayer_check_online.gcm_id);
			}
		});

		if (TicTacToe.debugEnabled)
			Log.d("Service", "onStartCommand -  konec");

		return START_REDELIVER_INTENT;
	}// onStartCommand

	@Override
	public boolean stopService(Intent name)
	{
		if (TicTacToe.debugEnabled)
			Log.d("Service", "stopService -end-");

		if (TicTacToe.debugEnabled)
			Log.d("Service", "stopService -end-");

		return super.stopService(name);
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; it returns false with no
	 * ConnectivityManager or no connected network.
	 */
	public final boolean testInternetConnection()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null)
			return false;

		NetworkInfo[] netInfo = cm.getAllNetworkInfo();

		if (netInfo != null)
		{
			for (int i = 0; i < netInfo.length; i++)
			{
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}

		return false;
	}// testInternetConnection

	/**
	 * Reacts only to the own record in a player list, meaning a record whose id equals my_id. The
	 * event and the current main_state select a transition, and each event matches at most one of
	 * the branches below because each branch changes the state it tested. For [play] and
	 * [vyzva_od_hrace], the name field carries four "--data>" parts: opponent id, the value kept
	 * as popis_player_2, chat flag and FCM id.
	 */
	public void handleGameStatus(final String prichozi_data_id, String prichozi_data_gcm_id, final String prichozi_data_jmeno, final String prichozi_data_country, String prichozi_data_score, String prichozi_data_score2, final String prichozi_zprava_udalost)
	{
		if (my_id.equals(prichozi_data_id))
		{
			// For [message] and [server_off], the name and country fields carry the dialog title
			// and text.
			if (prichozi_zprava_udalost.equals("[message]"))
			{
				main_state = "[message]";

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange(10, prichozi_data_jmeno, prichozi_data_country, "", "", "", "");
						sendDataChange_hl(20, prichozi_data_jmeno, prichozi_data_country, "", "", "", "");
					}// run
				}.start();

				TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
				TicTacToe.playSound(5);

				opustit_hru(false);
			}

			if (prichozi_zprava_udalost.equals("[server_off]"))
			{
				main_state = "[server_off]";

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange(10, prichozi_data_jmeno, prichozi_data_country, "", "", "", "");
						sendDataChange_hl(21, prichozi_data_jmeno, prichozi_data_country, "", "", "", "");
					}// run
				}.start();

				TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
				TicTacToe.playSound(5);

				opustit_hru(false);
			}

			// Filled once per list. Integer scores are also broadcast as type 7, so "5" and "3" go
			// out as "5/3"; non-numeric ones are stored but not sent.
			if (my_game_info.length() == 0)
			{
				my_game_info = prichozi_data_score + "/" + prichozi_data_score2;

				if (isNumeric(prichozi_data_score) && isNumeric(prichozi_data_score2) && prichozi_data_score.length() > 0 && prichozi_data_score2.length() > 0)
				{
					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange(7, my_game_info, "", "", "", "", "");
						}// run
					}.start();
				}
			}

			// [legal_terms] and [nejedinecne_jmeno] pause the timeout through wait_for_link until
			// the next registration.
			if (prichozi_zprava_udalost.equals("[legal_terms]"))
			{
				main_state = "[legal_terms]";
				wait_for_link = true;
				timeout_counter = 0;

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange(12, "", "", "", "", "", "");
						sendDataChange_hl(19, "0", "", "", "", "", "");
					}// run
				}.start();
			}

			if (prichozi_zprava_udalost.equals("[nejedinecne_jmeno]"))
			{
				main_state = "[nejedinecne_jmeno]";
				wait_for_link = true;
				timeout_counter = 0;

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange(11, "", "", "", "", "", "");
					}// run
				}.start();
			}

			if (prichozi_zprava_udalost.equals("[wait]") && main_state.equals("[vyzva_hrace]"))
			{
				Service_multiplayer_check_online.id_player_2 = "";
				Service_multiplayer_check_online.popis_player_2 = "";
				main_state = "[wait]";

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange(3, "0", "", "", "", "", "");
					}// run
				}.start();
			}

			// [play] is taken only from [vyzva_hrace] or [vyzva_od_hrace]. The state becomes
			// [play] even when the name field does not split into four parts, and in that case the
			// opponent fields keep their old values.
			if (prichozi_zprava_udalost.equals("[play]") && (main_state.equals("[vyzva_hrace]") || main_state.equals("[vyzva_od_hrace]")))
			{
				if (TicTacToe.chat_visible)
				{
					timeout_counter = 0;
					timeout_sec = 120;
					TicTacToe.onlineSecondsLeft = 120;
				} else
				{
					timeout_counter = 0;
					timeout_sec = timeout_sec_default;
				}

				main_state = "[play]";

				// For example, "P7--data>abc--data>[TRUE]--data>tok" gives id_player_2 "P7",
				// popis_player_2 "abc", chat on and the opponent FCM id "tok".
				String[] ak_data = prichozi_data_jmeno.split("--data>");

				if (TicTacToe.debugEnabled)
					Log.d("Service", "Info hra\u010de velikost: " + ak_data.length);

				if (ak_data.length == 4)
				{
					Service_multiplayer_check_online.id_player_2 = ak_data[0];
					Service_multiplayer_check_online.popis_player_2 = ak_data[1].trim();
					Service_multiplayer_check_online.gcm_id_player_2 = ak_data[3].trim();
					Service_multiplayer_check_online.option_chat = ak_data[2];

					if (Service_multiplayer_check_online.option_chat.equals("[TRUE]"))
						TicTacToe.chat_enabled = Boolean.TRUE;
					else
						TicTacToe.chat_enabled = Boolean.FALSE;

					if (TicTacToe.debugEnabled)
						Log.d("Service", "Hra byla zapnuta");

					// new opponent, reset the score
					if (!TicTacToe.opponent_name_2.equals(Service_multiplayer_check_online.id_player_2))
					{
						TicTacToe.score[0] = 0;
						TicTacToe.score[1] = 0;
					}

					TicTacToe.opponent_name_2 = Service_multiplayer_check_online.id_player_2;
					TicTacToe.token_2 = Service_multiplayer_check_online.popis_player_2;

					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange(6, Service_multiplayer_check_online.id_player_2, Service_multiplayer_check_online.popis_player_2, Service_multiplayer_check_online.option_chat, Service_multiplayer_check_online.gcm_id_player_2, "", "");
						}// run
					}.start();
				}
			}

			// Entered only from [wait]. It forces TicTacToe.chat_visible on and, when the ring
			// alert is off, sends hl event 9 instead of relying on the timer's ring.
			if (prichozi_zprava_udalost.equals("[vyzva_od_hrace]") && main_state.equals("[wait]"))
			{
				timeout_counter = 0;
				main_state = "[vyzva_od_hrace]";

				String[] ak_data = prichozi_data_jmeno.split("--data>");

				if (ak_data.length == 4)
				{
					Service_multiplayer_check_online.id_player_2 = ak_data[0];
					Service_multiplayer_check_online.popis_player_2 = ak_data[1].trim();
					Service_multiplayer_check_online.option_chat = ak_data[2].trim();
					Service_multiplayer_check_online.gcm_id_player_2 = ak_data[3].trim();

					if (Service_multiplayer_check_online.option_chat.trim().equals("[TRUE]"))
						TicTacToe.chat_enabled = Boolean.TRUE;
					else
						TicTacToe.chat_enabled = Boolean.FALSE;

					TicTacToe.chat_visible = Boolean.TRUE;

					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange(4, Service_multiplayer_check_online.id_player_2, Service_multiplayer_check_online.popis_player_2, Service_multiplayer_check_online.option_chat, Service_multiplayer_check_online.gcm_id_player_2, "", "");

							if (!getRingAlert())
								sendDataChange_hl(9, "", "", "", "", "", "");
						}// run
					}.start();

					TicTacToe.opponent_name_2 = Service_multiplayer_check_online.id_player_2;
					TicTacToe.token_2 = Service_multiplayer_check_online.popis_player_2;

					if (Service_multiplayer_check_online.option_chat.equals("[TRUE]"))
						TicTacToe.chat_enabled = Boolean.TRUE;
					else
						TicTacToe.chat_enabled = Boolean.FALSE;

					TicTacToe.vibratePattern(new long[] { 0L, 500L, 300L, 500L, 300L, 500L });
					TicTacToe.playSound(4);
					ring_i = 0;
				} else
				{
					// A malformed name field leaves the state at [vyzva_od_hrace] with empty
					// opponent fields.
					Service_multiplayer_check_online.id_player_2 = "";
					Service_multiplayer_check_online.popis_player_2 = "";
					Service_multiplayer_check_online.option_chat = "[FALSE]";
				}
			}

			if (prichozi_zprava_udalost.equals("[wait]") && main_state.equals("[play]"))
			{
				main_state = "[wait]";
				Service_multiplayer_check_online.id_player_2 = "";
				Service_multiplayer_check_online.popis_player_2 = "";
				TicTacToe.opponent_name_2 = "";
				TicTacToe.token_2 = "";
				TicTacToe.play1 = false;

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange_hl(2, "", "", "", "", "", "");
					}// run
				}.start();
			}

			// Clears the opponent fields, returns to [wait] and sends hl event 17 with the id and
			// event.
			if (prichozi_zprava_udalost.equals("[wait]") && main_state.equals("[vyzva_od_hrace]"))
			{
				Service_multiplayer_check_online.id_player_2 = "";
				Service_multiplayer_check_online.popis_player_2 = "";
				main_state = "[wait]";

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange_hl(17, prichozi_data_id, prichozi_zprava_udalost, "", "", "", "");
					}// run
				}.start();
			}
		}
	}// handleGameStatus

	/**
	 * Adopts a new name and id, then registers again in mode 2 with legal_terms "1".
	 */
	public void zjisti_jmeno(String jmeno, String jmeno_id)
	{
		main_state = "[wait]";
		wait_for_link = false;

		my_name = jmeno;
		my_id = jmeno_id;

		legal_terms = "1";

		setStavHracaWait(2);
	}// zjisti_jmeno

	/**
	 * Sends set_vyzva_ke_hre and waits for the reply on the calling thread, so it cannot run on
	 * the main thread, where Android forbids network calls. A four-part "--data>" reply starting
	 * with "[TRUE]" enters [vyzva_hrace] and sends type 9. "[FALSE]", a reply of another shape or
	 * an empty reply resets to [wait] and sends type 3 with "1".
	 */
	public void vyzvi_nekoho(final String uzivatel_id)
	{
		String response;

		try
		{
			String aktValue = server_url + "?page=set_vyzva_ke_hre&id=" + URLEncoder.encode(my_id, "UTF-8") + "&id_for=" + URLEncoder.encode(uzivatel_id, "UTF-8") + "&key=" + URLEncoder.encode(md5("set_vyzva_ke_hre" + "MB" + my_id), "UTF-8");

			response = postRequest(aktValue);

		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
			response = "";
		}

		if (response.length() > 0)
		{
			String[] ak_data = response.split("--data>");

			if (TicTacToe.debugEnabled)
				Log.d("Service", response);

			if (ak_data.length == 4)
			{
				String odpoved_serveru_na_pozadavek = ak_data[0].trim();

				timeout_counter = 0;

				// The opponent FCM id is stored for any four-part reply, including one whose
				// status is "[FALSE]".
				Service_multiplayer_check_online.gcm_id_player_2 = ak_data[3].trim();

				if (odpoved_serveru_na_pozadavek.equals("[TRUE]"))
				{
					main_state = "[vyzva_hrace]";

					Service_multiplayer_check_online.popis_player_2 = ak_data[1].trim();
					Service_multiplayer_check_online.id_player_2 = uzivatel_id;

					if (ak_data[2].trim().equals("[TRUE]"))
						Service_multiplayer_check_online.option_chat = "[TRUE]";
					else
						Service_multiplayer_check_online.option_chat = "[FALSE]";

					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange(9, uzivatel_id, "[vyzva_od_hrace]", "", "", "", "");
						}// run
					}.start();
				}

				if (odpoved_serveru_na_pozadavek.equals("[FALSE]"))
				{
					main_state = "[wait]";
					Service_multiplayer_check_online.popis_player_2 = "";
					Service_multiplayer_check_online.id_player_2 = "";
					Service_multiplayer_check_online.option_chat = "[FALSE]";

					new Thread()
					{
						@Override
						public void run()
						{
							sendDataChange(3, "1", "", "", "", "", "");
						}// run
					}.start();
				}

			} else
			{
				main_state = "[wait]";
				Service_multiplayer_check_online.popis_player_2 = "";
				Service_multiplayer_check_online.id_player_2 = "";
				Service_multiplayer_check_online.option_chat = "[FALSE]";

				new Thread()
				{
					@Override
					public void run()
					{
						sendDataChange(3, "1", "", "", "", "", "");
					}// run
				}.start();
			}

		} else
		{
			main_state = "[wait]";
			Service_multiplayer_check_online.popis_player_2 = "";
			Service_multiplayer_check_online.id_player_2 = "";
			Service_multiplayer_check_online.option_chat = "[FALSE]";

			new Thread()
			{
				@Override
				public void run()
				{
					sendDataChange(3, "1", "", "", "", "", "");
				}// run
			}.start();
		}
	}// vyzvi_nekoho

	/**
	 * Calls the pridat_body_za_vyhru_a_prohru page for uzivatel_id in the background; the reply is
	 * only logged.
	 */
	public void pridat_body(final String uzivatel_id)
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String response;

				try
				{
					String aktValue = server_url + "?page=pridat_body_za_vyhru_a_prohru&id=" + URLEncoder.encode(my_id, "UTF-8") + "&id_for=" + URLEncoder.encode(uzivatel_id, "UTF-8") + "&key=" + URLEncoder.encode(md5("pridat_body_za_vyhru_a_prohru" + "MB" + my_id), "UTF-8");

					response = postRequest(aktValue);

				} catch (UnsupportedEncodingException e1)
				{
					e1.printStackTrace();
					response = "";
				}

				if (TicTacToe.debugEnabled)
					Log.d("Service", "Body za v\ufffdhru odesl\ufffdny: ( " + response + " )");

				return response;
			}// doInBackground

		};// AsyncTask

		task.execute();
	}// pridat_body

	/**
	 * Returns true when Integer.parseInt accepts the text: "-3" passes, while "", "1.5",
	 * "12345678901" (beyond int range) and null fail.
	 */
	public static boolean isNumeric(String str)
	{
		try
		{
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException nfe)
		{
			return false;
		}
	}// isNumeric

	/**
	 * The timer and handleGameStatus read this flag to decide whether [vyzva_od_hrace] rings.
	 */
	public void setRingAlert(boolean ring)
	{
		ring_alert_on = ring;
	}

	public String getGcm_id_player_2()
	{
		return gcm_id_player_2;
	}

	public String getId_player_2()
	{
		return id_player_2;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return my_binder;
	}

	public String getPopis_player_2()
	{
		return popis_player_2;
	}

	public boolean getRingAlert()
	{
		return ring_alert_on;
	}

	/**
	 * Returns the text state described at main_state.
	 */
	public String getState()
	{
		return main_state;
	}// getState

	/**
	 * Returned from onBind; getService hands clients this service instance so they can call its
	 * methods in-process.
	 */
	public class LocalBinder extends Binder
	{
		public Service_multiplayer_check_online getService()
		{
			// Return this instance of the Service so clients can call public methods
			return Service_multiplayer_check_online.this;
		}
	}// LocalBinder

}// Service_multiplayer_check_online

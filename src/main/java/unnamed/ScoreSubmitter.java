/*
 * Submits finished game scores to a web endpoint. The constructor stores device and server
 * details. submitScore checks the result, builds a move log and starts a background task. The task
 * posts form-encoded fields with an MD5 key, reads the reply on the worker thread, and shows a
 * toast on the UI thread. The task is an inner class that reads phoneModel, version and baseUrl
 * from its outer instance at send time.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import cz.zalrazo.tictactoe_bm_free.R;
import cz.zalrazo.tictactoe_bm_free.TicTacToe;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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

public class ScoreSubmitter{
   public String phoneModel;
   public int version;
   /**
    * Joined directly to the script name, so it must end with its own path separator.
    */
   public String baseUrl;
    
	public ArrayList scores = new ArrayList();
        public String[] logs;
        public String gameLog;
        public String strategyLog;
        public String playerName;
        public String country;
        public String difficulty;
        public String deviceId;
        public ScoreSubmitter(String phoneModel, int version, String baseUrl, String[] logs, String gameLog, String strategyLog, String playerName, String country, String difficulty, String deviceId) {
            this.logs = logs;
            this.gameLog = gameLog;
            this.strategyLog = strategyLog;
            this.playerName = playerName;
            this.country = country;
            this.difficulty = difficulty;
            this.deviceId = deviceId;
            
            this.phoneModel = phoneModel;
            this.version = version;
            this.baseUrl = baseUrl;
    	    scores.clear();
    	    trimHistory();
    	    // keep at most 30 entries
    	    int count = scores.size();
    	    int remaining = count;
    	    if (count > 0) {
    	    	// Removing index i shifts the next entry into i, so i and remaining both step back
    	    	// to recheck that slot. With 33 entries, index 30 is removed three times, leaving
    	    	// 30.
    	    	for (int i = 0; i < remaining; i++) {
    	    			if (i >= 30) {
    	    				scores.remove(i);
    	    				remaining--;
    	    				i--;
    	    		    }
    	    	}
    	    }
        }
        
        /**
         * Hashes the string's bytes in the platform default charset and writes each byte as two
         * lowercase hex digits. Byte 0x0A gives "a", padded to "0a", so a digest always becomes 32
         * characters. Returns "" when MD5 is unavailable.
         */
        public static final String md5Hex(String str)
        {
            try
            {
                MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                messagedigest.update(str.getBytes());
                byte digest[] = messagedigest.digest();
                StringBuffer stringbuffer = new StringBuffer();
                for(int i = 0; i < digest.length; i++)
                {
                    String s = Integer.toHexString(digest[i] & 255);
                    while(s.length() < 2)
                        s = "0" + s;
                    stringbuffer.append(s);
                }

                return stringbuffer.toString();
            }
            catch(NoSuchAlgorithmException e)
            {
                return "";
            }
        }

        public int submitScore(String playerName, int secs, int steps, int hard, String datumZaznamu, String city, int playerScore, boolean addScoreToServer, ArrayList ttt_move_log, String strategyLog, String deviceId, String pointsWon, String pointsLost)
        {
        	String moveLog = "";
            int result;
            Log.d("Score", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	    Log.d("Score", ""+addScoreToServer+" -- "+playerScore+" -- "+TicTacToe.isLaunched);
            Log.d("Score", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            // Result codes: -1 when secs or steps is not positive, 0 for a valid score not sent,
            // and -1 again once an upload has been started.
            result = -1;
            if(secs > 0 && steps > 0){
                if(TicTacToe.debugEnabled){
                	Log.d("Score", "Pokus o přidání výsledku na www");
                }
                result = 0;
                // Uploads only when the caller allows it, the player's score flag is 1 and the
                // game's launched flag is set.
                if(addScoreToServer && playerScore == 1 && TicTacToe.isLaunched)
                {
                    // Joins every entry except the last with newlines, so ["a","b","c"] becomes
                    // "a\nb" after trimming.
                    for(int i = 0; i < ttt_move_log.size() - 1; i++)
                        moveLog = moveLog + ttt_move_log.get(i) + "\n";

                    moveLog = moveLog.trim();
                    (new ScoreSubmitTask()).execute(new String[] {
                        playerName, String.valueOf(secs), String.valueOf(steps), String.valueOf(hard), datumZaznamu, city, moveLog, strategyLog, deviceId, pointsWon, 
                        pointsLost
                    });
                    result = -1;
                }
            }
            if(TicTacToe.debugEnabled){
            	Log.d("Score", "Score result: "+result);
            }
            return result;
        }


        public class ScoreSubmitTask extends AsyncTask
        {
            /**
             * Runs on the AsyncTask worker thread. It returns the trimmed response body for HTTP
             * 200 and "Error: " plus the status code or exception otherwise, and showResult
             * depends on that prefix.
             */
            public String postScore(String... args)
            {
                BufferedReader reader = null;
                HttpURLConnection conn = null;
                StringBuilder stringBuilder;
                if(TicTacToe.debugEnabled){
                	Log.d("Score", "Mám povoleni ukládat na www");
                }
                String name = args[0];
                String timeOfGames = args[1];
                String numberOfSteps = args[2];
                String difficulty = args[3];
                String date = args[4];
                String country = args[5];
                String log = args[6];
                String strategyLog = args[7];
                String deviceId = args[8];
                String wins = args[9];
                String losses = args[10];
                // A HashMap, so the order of fields in the request body is not fixed.
                Map params = new HashMap();
                
                try{
	                params.put("name", name);
	                params.put("time_of_games", timeOfGames);
	                params.put("number_of_steps", numberOfSteps);
	                params.put("difficulty", difficulty);
	                params.put("date", date);
	                params.put("country", country);
	                params.put("phonemodel", phoneModel);
	                params.put("version", String.valueOf(version));
	                params.put("log", log);
	                params.put("log_strategie", strategyLog);
	                params.put("device_id", deviceId);
	                params.put("p_vyher", wins);
	                params.put("p_proher", losses);
	                // The key is the MD5 hex of phone model, version, "x", step count, "x",
	                // difficulty, date and a fixed suffix. With model "P", version 3, steps "7",
	                // difficulty "1" and date "D", the hash input starts "P3x7x1D".
	                params.put("key", md5Hex(phoneModel + version + "x" + numberOfSteps + "x" + difficulty + date + "SCORE_KEY_SALT"));
	                URL urlSubmitScore = new URL(baseUrl + "save_new_score.php");
	                conn = (HttpURLConnection)urlSubmitScore.openConnection();
	                conn.setDoOutput(true);
	                conn.setRequestMethod("POST");
	                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	                conn.setRequestProperty("charset", "UTF-8");
	                conn.setUseCaches(false);
	                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
	                stringBuilder = new StringBuilder();
	                stringBuilder.append(encodeForm(params));
	                writer.write(stringBuilder.toString());
	                writer.flush();
	                // The body must be fully written and closed before getResponseCode, which
	                // sends the request and waits for the reply.
	                writer.close();
	                int responseCode = conn.getResponseCode();
	                if(responseCode == 200){
	                	// The reply is read in the platform default charset, unlike the UTF-8
	                	// request body.
	                	reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	                	stringBuilder = new StringBuilder();
	                	String line;
	                	while ((line = reader.readLine()) != null) {
	                		stringBuilder.append(line);
	                	}
	                	return stringBuilder.toString().trim();
	                }
	                return "Error: "+responseCode;
                } catch(Exception exception){
                	exception.printStackTrace();
                	return "Error: "+exception;
                } finally
                {
                    // The reader exists only after a 200 response, and the connection only after
                    // openConnection succeeds. Both are released here on every path, including
                    // early returns and errors.
                    if(reader != null)
                        try
                        {
                            reader.close();
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    if(conn != null)
                        conn.disconnect();
                }
            }
            
            /**
             * URL-encodes each key and value as UTF-8 and joins the pairs with "&", so {name: "A
             * B"} becomes "name=A+B". An empty map gives "".
             */
            public final String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
                StringBuilder encodedParams = new StringBuilder();
                boolean first = true;
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (first) {
                        first = false;
                    } else {
                        encodedParams.append("&");
                    }
                    encodedParams.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                 .append("=")
                                 .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                return encodedParams.toString();
            }
            
            /**
             * Runs on the UI thread through onPostExecute. An error shows the server-settings
             * message. "[ok-update]" and "[ok-add]" add a second line, and any other reply shows
             * the saved message alone.
             */
            public void showResult(String result)
            {
                String addText = "";
                if(result.startsWith("Error: ")){
                    TicTacToe.showToast(2, TicTacToe.applicationContext.getResources().getString(R.string.chybove_hlaseni__serverove_nastaveni_chybi));
                    return;
                }
                if(result.trim().equals("[ok-update]"))
                    addText = "\n" + TicTacToe.applicationContext.getResources().getString(R.string.score_updated);
                else
                if(result.trim().equals("[ok-add]"))
                    addText = "\n" + TicTacToe.applicationContext.getResources().getString(R.string.score_added);
                TicTacToe.showToast(2, TicTacToe.applicationContext.getResources().getString(R.string.score_saved) + addText);
            }

            public void onProgress(Integer... args)
            {
            }

            @Override
            public Object doInBackground(Object params[])
            {
                // The cast works because execute was given a String[], which AsyncTask passes
                // through as the params array.
                return postScore((String[])params);
            }

            @Override
            public void onPostExecute(Object result)
            {
                showResult((String)result);
            }

            @Override
            public void onProgressUpdate(Object args[])
            {
                onProgress((Integer[])args);
            }
        }

	public void trimHistory() {
		int c = scores.size();
		// The constructor calls this right after clearing the list, so the early return means no
		// entry is processed there.
		if (c <= 0) {
			return;
		}
		for (int i = 0; i < c; i++) {
			if (i < c) {
				ScoreEntries.process(scores.get(i));
				throw null;
			}
		}
	}
}

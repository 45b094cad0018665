/*
 * Offers two static helpers for a game activity: a device UUID that is computed once and then
 * cached, and a background reward check. getDeviceUuid returns the UUID stored in private
 * preferences when present. Otherwise it derives one from the Android ID, or the telephony device
 * id, or a random value, and stores it. checkReward POSTs the user and game ids on a new thread
 * and parses the one-line reply as an integer. It passes that integer to JNIManager and shows a
 * toast on the UI thread when it is positive.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;

public class Reward {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    
    /**
     * Once a value is stored, later calls return that same string without recomputing it.
     */
    public static  String getDeviceUuid(Activity activity) {
		UUID uuid ;
        final SharedPreferences prefs = activity.getSharedPreferences( PREFS_FILE, Activity.MODE_PRIVATE);
        final String id = prefs.getString(PREFS_DEVICE_ID, null );

        if (id != null) {
            // Use the ids previously computed and stored in the prefs file
            uuid = UUID.fromString(id);

        } else {

            final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Use the Android ID unless it's broken, in which case fallback on deviceId,
            // unless it's not available, then fallback on a random number which we store
            // to a prefs file
            try {
                // nameUUIDFromBytes is name-based, so the same Android ID always gives the same
                // UUID. When the ID equals the constant compared here, the telephony device id is
                // hashed instead, and a random UUID is used if that is null.
                if (!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager) activity.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
                    uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            // Write the value out to the prefs file
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString() ).apply();
        }
		
		return uuid.toString();
	}

	public static void checkReward(final Activity activity, final String gameid, final String userid)
	{
		

		// The request runs on its own thread; any exception, including a non-numeric reply, is
		// only printed.
		new Thread(new Runnable() {
				private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T  { throw (T)t; }
				@Override public void run()  {
					HttpURLConnection conn = null;
					try {

						// Both values are URL-encoded as UTF-8, so characters such as & or =
						// cannot split the form fields.
						String postData = "idx="+URLEncoder.encode(userid, "UTF-8")+
							"&gameid="+URLEncoder.encode(gameid, "UTF-8");

						URL url = new URL("http://reward-server.example:33364/GameData/GameReward.aspx");
						conn = (HttpURLConnection) url.openConnection();
						// Five-second connect and read timeouts bound how long the thread waits.
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(5000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setDefaultUseCaches(false);

						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						dos.write(postData.getBytes("UTF-8"));
						dos.flush();

						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						// Only the first reply line is read; Integer.parseInt then throws on null
						// or non-numeric text, so nothing is passed on.
						String result = br.readLine();

						dos.close();
						br.close();

						final int reward = Integer.parseInt(result) ;

						// Every parsed value is passed on, zero included; only a positive reward
						// also shows the toast, posted to the UI thread.
						JNIManager.receiveDataII(AppActivity.MESSAGE.REWARD.ordinal(),reward,0);
						if(reward > 0)
							activity.runOnUiThread (new Runnable() {
								public void run()
								{
									Toast toast = Toast.makeText(activity,"Success", Toast.LENGTH_SHORT);
									toast.show();    
								}
							});
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Once a connection object exists, it is disconnected on every path.
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}).start();

	}
}

/*
 * Builds two separate singletons from one class. The gesture instance polls the native device
 * about every millisecond. On each reported trigger it posts a message, and the handler then
 * passes the current orientation to the listener. The light instance checks every two seconds and,
 * while auto mode is on, maps the sensor reading to the system screen brightness. Auto mode is
 * stored in private shared preferences under "mode".
 */
package com.syvevan.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

public class GestureUtils {
	
	private static final String TAG = "GestureUtils";
	/**
	 * Each constructor fills only its own slot, so the two instances share no fields.
	 */
	private static GestureUtils gesInstance = null;
	private static GestureUtils alsInstance = null;
	private GestureListener listener;
	private Handler handler;
		
	private boolean bAlsDevOpen = false;
	/**
	 * Volatile because the polling thread reads it while caller threads write it; once it is
	 * false, the loop exits at its next check.
	 */
	private volatile boolean bDevOpen = false;
	private volatile boolean bAutoMode = false;
	
	private Thread gesThread;
	private Thread alsThread;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	private GestureUtils() {
		
		Log.v(TAG, "--- GestureUtils ---");
		bDevOpen = KldGesture.gestureOpen();
		
		// The no-argument Handler binds to the Looper of the constructing thread, so onTrigger
		// runs on that thread.
		handler = new Handler() { 

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(msg.what == 1) {
					Log.v(TAG, "--- receive triggering ---");
					// Orientation is read when the message is handled, not when the trigger was
					// seen.
					if(listener != null)
						listener.onTrigger(KldGesture.getGestureOrientation());
				}
			}
		};
		
		gesThread = new Thread(new Runnable() {
			
			public void run() {
				
				while(bDevOpen) { 
					
					if(KldGesture.getGestureTrigger()) {
						Log.v(TAG, "--- triggering ---");
						Message message = new Message();
						message.what = 1;
						// Read into a local because setOnGestureActionListener(null) can clear the
						// field from another thread.
						Handler handler = GestureUtils.this.handler;
						if(handler != null) {
							handler.sendMessage(message);
						}
						// Called once after each trigger is posted, before the next poll.
						KldGesture.setGestureSymbol(0);
					}

					try {
						// The 1 ms sleep caps polling at roughly a thousand checks per second.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		gesThread.start();
	}
	
	private GestureUtils(final Activity aty) {
		
		sp = aty.getSharedPreferences("alsMode", Context.MODE_PRIVATE);
		// Restores the saved auto mode, false if never stored.
		bAutoMode = sp.getBoolean("mode", false);
		
		bAlsDevOpen = KldGesture.gestureOpen();
		// The thread outlives the activity: it keeps the application context.
		final Context context = aty.getApplicationContext();
		alsThread = new Thread(new Runnable() {
			
			public void run() {
				while(bAlsDevOpen) {
					
					if(bAutoMode) {
						setAutoBrightness(context);
					}
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		alsThread.start();
	}
	
	public synchronized static GestureUtils getInstance() {
		
		if(gesInstance == null) {
			Log.v(TAG, "--- Create Instance ---");
			gesInstance = new GestureUtils();
		}
		return gesInstance;
	}
	
	public synchronized static GestureUtils getAlsInstance(final Activity activity) {
		
		if(alsInstance == null) {
			Log.v(TAG, "--- Create Als Instance ---");
			alsInstance = new GestureUtils(activity);
		}
		return alsInstance;
	}
	
	/**
	 * A null listener ends the polling loop and drops the handler and singleton, so the next
	 * getInstance opens the device again.
	 */
	public void setOnGestureActionListener(GestureListener listener) throws InterruptedException {
		
		Log.v(TAG, "--- setOnGestureActionListener ---");
		if(listener == null) {
			bDevOpen = false;
			gesThread = null;
			handler = null;
			gesInstance = null;
		}
		this.listener = listener;
	}
	
	public boolean setGestureWakeup() {
		
		// The native result also becomes the loop flag, so a false return ends active polling.
		bDevOpen = KldGesture.setGestureMode(1);
		return bDevOpen;
	}
	
	public void setGestureSleep() {
		
		KldGesture.setGestureMode(0);
	}
	
	private void setScreenBrightness(final Context context, int brightness) {
		
		if (brightness > 255) { 
			brightness = 255;
		}
		// Writing system settings needs the WRITE_SETTINGS permission.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
	
	private void setAutoBrightness(final Context context) {
		
		int alsRaw = KldGesture.getGestureAlsVisData();
		
		// Example: a reading of 750 fails the first two tests, passes the third, and sets
		// brightness to 120.
		if(alsRaw < 300)
			setScreenBrightness(context,40);
		else if(alsRaw < 600)
			setScreenBrightness(context,80);
		else if(alsRaw < 1000)
			setScreenBrightness(context,120);
		else if(alsRaw < 5000)
			setScreenBrightness(context,200);
		else
			setScreenBrightness(context,255);
		
	}
	
	/**
	 * Only the activity constructor sets sp, so this needs the instance from getAlsInstance.
	 */
	public void setScreenMode(boolean bAutoMode) {
		
		editor = sp.edit();
		editor.putBoolean("mode", bAutoMode);
		editor.commit();
		this.bAutoMode = bAutoMode;
	}
	
	public boolean getScreenMode() {
		
		// Overwrites the in-memory flag with the stored value.
		bAutoMode = sp.getBoolean("mode", false);
		Log.v(TAG, "Get Mode : " + bAutoMode);
		return bAutoMode;
	}
	
}

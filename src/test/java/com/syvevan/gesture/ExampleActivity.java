/*
 * Shows the mode number each gesture callback passes in, as the text of the activity's only view.
 * On create it registers the listener, turns gesture wakeup on and switches the ambient-light
 * screen mode on. On destroy it puts gestures to sleep before clearing the listener.
 */
package com.syvevan.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ExampleActivity extends Activity {

	TextView text;
	GestureUtils gesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		setContentView(text);
		gesture = GestureUtils.getInstance();
		try {
			gesture.setOnGestureActionListener(new GestureListener() {
				public void onTrigger(int mode) {
					text.setText(String.valueOf(mode));
				}
			});
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the interruption is not lost.
			Thread.currentThread().interrupt();
		}
		gesture.setGestureWakeup();
		GestureUtils.getAlsInstance(this).setScreenMode(true);
	}

	@Override
	protected void onDestroy() {
		gesture.setGestureSleep();
		try {
			gesture.setOnGestureActionListener(null);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onDestroy();
	}
}

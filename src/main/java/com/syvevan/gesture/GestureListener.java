/*
 * Callback contract receiving the gesture orientation when a trigger arrives.
 */
package com.syvevan.gesture;

public interface GestureListener {
	public void onTrigger(int mode);
}

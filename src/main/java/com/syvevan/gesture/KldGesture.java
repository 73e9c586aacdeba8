/*
 * Static JNI bindings to the gesture-jni library, loaded when the class initializes. All device
 * opening, sensor reads and mode changes go through these calls.
 */
package com.syvevan.gesture;

public class KldGesture {

	static { 
		System.loadLibrary("gesture-jni");
	}
	
	public static native boolean gestureOpen();
	
	public static native boolean gestureClose();
	
	public static native int getGesturePs1();
	
	public static native int getGesturePs2();
	
	public static native int getGesturePs3();
	
	public static native int getGestureAlsVisData();
	
	public static native int getGestureOrientation();
	
	public static native boolean getGestureTrigger();
	
	public static native boolean setGestureMode(int flag);
	
	public static native boolean setGestureSymbol(int flag);
	
	/**
	 * Native code fills the fields of the passed object.
	 */
	public static native int getTimestampData(TimestampInfo timestampObj);
}

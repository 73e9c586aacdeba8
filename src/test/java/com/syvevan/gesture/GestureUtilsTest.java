/*
 * Robolectric tests that drive GestureUtils and KldGesture through plain files in the directory
 * named by GESTURE_DEV. Each test starts from an empty directory and a fresh ExampleActivity. A
 * test writes sensor values into those files, then polls until the code under test has consumed
 * them. It then runs the main looper so that callbacks posted to the main thread reach the
 * activity. After the last test, the first activity must have been garbage-collected, which shows
 * the static ambient-light instance does not keep it alive.
 */
package com.syvevan.gesture;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GestureUtilsTest {

	/**
	 * new File throws NullPointerException when the variable is unset, so the class cannot load
	 * without it.
	 */
	static final File DEV = new File(System.getenv("GESTURE_DEV"));
	// The activity that made the static ALS instance, and that instance's preferences.
	static WeakReference<ExampleActivity> first;
	static SharedPreferences prefs;
	ActivityController<ExampleActivity> controller;
	ExampleActivity activity;

	@Before
	public void start() {
		// Clears files left by the previous test; the empty "mode" directory made in wakeAndSleep
		// is also removed, since delete succeeds on empty directories.
		for (File f : DEV.listFiles()) f.delete();
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		activity = controller.get();
		// Set only once, so prefs always belong to the activity that created the static
		// ambient-light instance.
		if (first == null) {
			first = new WeakReference<>(activity);
			prefs = activity.getSharedPreferences("alsMode", Context.MODE_PRIVATE);
		}
	}

	@After
	public void stop() {
		controller.destroy();
	}

	@AfterClass
	public static void firstActivityFreed() {
		System.gc();
		assertNull(first.get());
	}

	static void write(String name, Object value) throws Exception {
		Files.writeString(new File(DEV, name).toPath(), value.toString());
	}

	static String read(String name) throws Exception {
		return Files.readString(new File(DEV, name).toPath()).trim();
	}

	static void await(BooleanSupplier done) throws Exception {
		// Checks every 5 ms and fails once 5 seconds pass without the condition becoming true.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(5))
			assertTrue("timed out", System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	void trigger(int orientation) throws Exception {
		write("orientation", orientation);
		write("trigger", 1);
		// A trigger that no longer reads as set means a poll has consumed it and posted the
		// callback.
		await(() -> !KldGesture.getGestureTrigger());
	}

	void assertNotDelivered() throws Exception {
		Thread.sleep(20); // lets a poll already under way end
		write("trigger", 1);
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		// "1" left in the file shows no poll consumed the trigger, and empty text shows the
		// listener never ran.
		assertEquals("1", read("trigger"));
		assertEquals("", activity.text.getText().toString());
	}

	int brightness() {
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	@Test
	public void triggerDeliversOrientation() throws Exception {
		trigger(3);
		assertEquals("3", activity.text.getText().toString());
		trigger(5);
		assertEquals("5", activity.text.getText().toString());
	}

	@Test
	public void wakeAndSleep() throws Exception {
		assertTrue(activity.gesture.setGestureWakeup());
		assertEquals("1", read("mode"));
		activity.gesture.setGestureSleep();
		assertEquals("0", read("mode"));
		new File(DEV, "mode").delete();
		// Replacing the file with a directory makes the write fail, so wakeup must report false
		// and no polling may follow.
		new File(DEV, "mode").mkdir();
		assertFalse(activity.gesture.setGestureWakeup());
		assertNotDelivered();
	}

	@Test
	public void nullListenerStopsPolling() throws Exception {
		activity.gesture.setOnGestureActionListener(null);
		assertNotDelivered();
		// Clearing the listener must not stop a later instance from resuming polling with a new
		// listener.
		GestureUtils again = GestureUtils.getInstance();
		int[] got = { 0 };
		again.setOnGestureActionListener(mode -> got[0] = mode);
		trigger(4);
		assertEquals(4, got[0]);
		again.setOnGestureActionListener(null);
	}

	@Test
	public void automaticBrightness() throws Exception {
		write("als", 450);
		// A reading of 450 must map to brightness 80, and 6000 to the maximum of 255.
		await(() -> brightness() == 80);
		write("als", 6000);
		await(() -> brightness() == 255);
		GestureUtils.getAlsInstance(activity).setScreenMode(false);
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
		write("als", 450);
		// With screen mode off, the manually set brightness of 10 must survive a new reading that
		// would otherwise give 80.
		Thread.sleep(2100);
		assertEquals(10, brightness());
	}

	@Test
	public void storedScreenMode() {
		GestureUtils als = GestureUtils.getAlsInstance(activity);
		assertTrue(als.getScreenMode());
		als.setScreenMode(false);
		// The mode is persisted under key "mode" in the "alsMode" preferences.
		assertFalse(prefs.getBoolean("mode", true));
		assertFalse(als.getScreenMode());
	}

	@Test
	public void rawReads() throws Exception {
		String[] names = { "ps1", "ps2", "ps3", "als", "orientation" };
		for (int i = 0; i < names.length; i++) write(names[i], i + 1);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, new int[] { KldGesture.getGesturePs1(), KldGesture.getGesturePs2(),
				KldGesture.getGesturePs3(), KldGesture.getGestureAlsVisData(), KldGesture.getGestureOrientation() });
		TimestampInfo info = new TimestampInfo();
		// A missing timestamp file yields -1; a line of thirteen numbers yields 0.
		assertEquals(-1, KldGesture.getTimestampData(info));
		write("timestamp", "5000000000 2 3 4 5 6 7 8 9 10 11 12 13");
		assertEquals(0, KldGesture.getTimestampData(info));
		// The first value exceeds the int range, so this field must hold a long.
		assertEquals(5000000000L, info.mPs0EntryTime);
		assertEquals(6, info.mPs2ExitTime);
		assertEquals(7, info.mPs0Time);
		assertEquals(13, info.mDiffY2);
	}
}

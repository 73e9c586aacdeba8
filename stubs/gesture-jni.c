/* Stand-in for the board's gesture sensor library gesture-jni, which comes with the sensor's driver.
 * Its device is the folder named by GESTURE_DEV: one file per attribute, each one decimal integer;
 * a missing file reads as 0. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_syvevan_gesture_KldGesture_##name

static FILE *dev(const char *name, const char *mode) {
	char path[4096];
	const char *dir = getenv("GESTURE_DEV");
	if (!dir) return NULL;
	snprintf(path, sizeof path, "%s/%s", dir, name);
	return fopen(path, mode);
}

static jint get(const char *name) {
	long v = 0;
	FILE *f = dev(name, "r");
	if (f) { if (fscanf(f, "%ld", &v) != 1) v = 0; fclose(f); }
	return (jint) v;
}

static jboolean put(const char *name, jint v) {
	FILE *f = dev(name, "w");
	if (!f) return JNI_FALSE;
	int ok = fprintf(f, "%d\n", (int) v) > 0;
	return fclose(f) == 0 && ok;
}

FN(jboolean, gestureOpen)(JNIEnv *env, jclass c) {
	struct stat st;
	const char *dir = getenv("GESTURE_DEV");
	return dir && stat(dir, &st) == 0 && S_ISDIR(st.st_mode);
}
FN(jboolean, gestureClose)(JNIEnv *env, jclass c) { return JNI_TRUE; }
#define GET(name, file) FN(jint, name)(JNIEnv *env, jclass c) { return get(file); }
GET(getGesturePs1, "ps1")
GET(getGesturePs2, "ps2")
GET(getGesturePs3, "ps3")
GET(getGestureAlsVisData, "als")
GET(getGestureOrientation, "orientation")
FN(jboolean, getGestureTrigger)(JNIEnv *env, jclass c) { return get("trigger") != 0; }
FN(jboolean, setGestureMode)(JNIEnv *env, jclass c, jint flag) { return put("mode", flag); }
FN(jboolean, setGestureSymbol)(JNIEnv *env, jclass c, jint flag) { return put("trigger", flag); }

FN(jint, getTimestampData)(JNIEnv *env, jclass c, jobject obj) {
	static const char *names[13] = { "mPs0EntryTime", "mPs0ExitTime", "mPs1EntryTime", "mPs1ExitTime",
		"mPs2EntryTime", "mPs2ExitTime", "mPs0Time", "mPs1Time", "mPs2Time", "mPsAvg", "mDiffX",
		"mDiffY1", "mDiffY2" };
	long long v[13];
	int n = 0;
	FILE *f = dev("timestamp", "r");
	if (!f) return -1;
	while (n < 13 && fscanf(f, "%lld", &v[n]) == 1) n++;
	fclose(f);
	if (n < 13) return -1;
	jclass cls = (*env)->GetObjectClass(env, obj);
	for (int i = 0; i < 13; i++) {
		if (i < 6) (*env)->SetLongField(env, obj, (*env)->GetFieldID(env, cls, names[i], "J"), (jlong) v[i]);
		else (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, names[i], "I"), (jint) v[i]);
	}
	return 0;
}

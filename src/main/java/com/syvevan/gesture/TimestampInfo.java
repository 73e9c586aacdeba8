/*
 * Plain holder of entry, exit and duration times, an average and differences that getTimestampData
 * fills natively.
 */
package com.syvevan.gesture;

public class TimestampInfo {
    protected long mPs0EntryTime;
    protected long mPs0ExitTime;

    protected long mPs1EntryTime;
    protected long mPs1ExitTime;

    protected long mPs2EntryTime;
    protected long mPs2ExitTime;

    protected int mPs0Time;
    protected int mPs1Time;
    protected int mPs2Time;
    protected int mPsAvg;
    protected int mDiffX;
    protected int mDiffY1;
    protected int mDiffY2;
}

/*
 * Plain mutable record filled by the scan tasks. compareTo uses Long.compare on mSize, so even
 * sizes near the limits of long compare without overflow.
 */
package com.cymezo.proxc.model;

/**
 * One scanned entry: a running app process (memory boost) or an app's cache (cache cleaner).
 * Ordered by size, smallest first.
 */
public class JunkInfo implements Comparable<JunkInfo> {

    public String name;
    /**
     * Size in bytes.
     */
    public long mSize;
    public String mPackageName;
    public boolean mIsVisible;
    public boolean mIsChild;

    @Override
    public int compareTo(JunkInfo another) {
        return Long.compare(mSize, another.mSize);
    }
}

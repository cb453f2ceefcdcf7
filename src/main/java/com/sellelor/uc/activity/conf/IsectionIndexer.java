package com.sellelor.uc.activity.conf;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Section indexer over a list whose rows are grouped in runs: section i has counts[i] rows and
 * starts where section i - 1 ends. Positions or sections outside the list give -1.
 */
public class IsectionIndexer implements SectionIndexer {
    private final String[] mSections;
    private final int[] mPositions;
    private final int mCount;

    public IsectionIndexer(String[] sections, int[] counts) {
        if (sections == null || counts == null) {
            throw new NullPointerException();
        }
        if (sections.length != counts.length) {
            throw new IllegalArgumentException("sections and counts must have the same length");
        }
        mSections = sections;
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mSections.length) {
            return -1;
        }
        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        int index = Arrays.binarySearch(mPositions, position);
        // Between two section starts binarySearch gives -(insertion point) - 1; the section is
        // the one before the insertion point. Empty sections share a start: take the last one.
        if (index < 0) {
            return -index - 2;
        }
        while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
            index++;
        }
        return index;
    }
}

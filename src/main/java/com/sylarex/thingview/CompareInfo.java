/*
 * Merges two lists of graph entries into one date-ordered list so both series can share an x axis.
 * It can optionally move the second series' dates onto the first series' year, month or day so
 * that different periods line up. The constructor pulls the created-at dates out through
 * GraphInfo.getCreatedAtList. merge then fills the merged list and records where each source's
 * entries landed, so merge must run before the getters. merge also rewrites createdAt on dataset-2
 * entries and flags those whose shifted date cannot exist.
 */
package com.sylarex.thingview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CompareInfo {

    private List<DateTime> v1, v2;
    private ArrayList<DateTime> mergedXValues;
    private ArrayList<Integer> dataSet1Indexes;
    private ArrayList<Integer> dataSet2Indexes;
    private ArrayList<GraphEntry> entries1, entries2, mergedEntries;
    private long myOffset;

    public CompareInfo(ArrayList<GraphEntry> entriesDs1, ArrayList<GraphEntry> entriesDs2) {
        this.entries1 = entriesDs1;
        this.entries2 = entriesDs2;
        this.mergedXValues = new ArrayList<DateTime>();
        this.dataSet1Indexes = new ArrayList<Integer>();
        this.dataSet2Indexes = new ArrayList<Integer>();
        this.v1 = GraphInfo.getCreatedAtList(entriesDs1);
        this.v2 = GraphInfo.getCreatedAtList(entriesDs2);
        this.mergedEntries = new ArrayList<GraphEntry>();


        // The default zone's current UTC offset, truncated to whole hours: an offset of 5.5 hours
        // gives 5.
        long offsetMillis = DateTimeZone.getDefault().getOffset(DateTime.now().getMillis());
        myOffset = TimeUnit.MILLISECONDS.toHours(offsetMillis);
    }

    /**
     * Two-pointer merge that, at each step, takes the earlier of the two current dates. On a tie
     * dataset 2 goes first, because only a strictly earlier dataset-1 date wins. Dataset 1 at 1:00
     * and 3:00 with dataset 2 at 2:00 gives dataset-1 indexes [0,2] and dataset-2 indexes [1]. The
     * output is in date order only if both inputs are. The lists are never cleared, so each call
     * appends.
     */
    public void merge(boolean removeYear, boolean removeMonth, boolean removeDay) {
        int i = 0, j = 0, last = 0;

        while (i < v1.size() && j < v2.size()) {

            DateTime vds1Date = v1.get(i);
            DateTime vds2Date = v2.get(j);

            vds2Date = getSecondDate(vds1Date, vds2Date, removeYear, removeMonth, removeDay);

            if (vds2Date != null) {
                entries2.get(j).setCreatedAt(vds2Date.toDate());
                if (vds1Date.compareTo(vds2Date) < 0) {
                    mergedXValues.add(vds1Date);
                    dataSet1Indexes.add(last);
                    this.mergedEntries.add(entries1.get(i));
                    last++;
                    i++;
                    continue;

                } else {
                    mergedXValues.add(vds2Date);
                    dataSet2Indexes.add(last);
                    this.mergedEntries.add(entries2.get(j));
                    last++;
                    j++;
                    continue;
                }
            } else {
                // An impossible shifted date marks this dataset-2 entry invalid and advances only
                // j, so the same dataset-1 entry is compared again.
                entries2.get(j).setIsInvalid(true);
            }
            j++;
        }

        // Leftover of dataset 1 after merge with dataset 2
        while (i < v1.size()) {
            DateTime vds1Date = v1.get(i);
            mergedXValues.add(vds1Date);
            dataSet1Indexes.add(last);
            this.mergedEntries.add(entries1.get(i));
            last++;
            i++;
        }

        // If not using the same date range,
        // date 1 values will set to the first of dataset1 date
        DateTime vds1Date = null;
        // With an empty dataset 1 the anchor stays null, so getSecondDate returns the dataset-2
        // dates unchanged.
        if (v1.size() != 0) {
            vds1Date = v1.get(0);
        }

        // Leftover of dataset 2 after merge with dataset 1
        while (j < v2.size()) {
            DateTime vds2Date = v2.get(j);
            vds2Date = getSecondDate(vds1Date,
                    vds2Date, removeYear, removeMonth, removeDay);
            if (vds2Date != null) {
                entries2.get(j).setCreatedAt(vds2Date.toDate());
                dataSet2Indexes.add(last);
                mergedXValues.add(vds2Date);
                this.mergedEntries.add(entries2.get(j));
                last++;
            } else {
                entries2.get(j).setIsInvalid(true);
            }
            j++;
        }
    }


    public DateTime getSecondDate(DateTime ds1Date, DateTime ds2Date, boolean removeYear,
                                  boolean removeMonth, boolean removeDay) {
        // Only the hour and minute of ds2Date survive, and seconds are dropped.
        int hours = ds2Date.getHourOfDay();
        int minutes = ds2Date.getMinuteOfHour();

        // if using same date ranges
        if (ds1Date == null)
            return ds2Date;

        // Each remove flag takes that field from ds1Date instead of ds2Date. A combination that
        // cannot exist, such as day 31 with a 30-day month, makes the constructor throw, and the
        // catch turns that into null.
        int day = ds2Date.getDayOfMonth();
        if (removeDay)
            day = ds1Date.getDayOfMonth();

        int month = ds2Date.getMonthOfYear();
        if (removeMonth)
            month = ds1Date.getMonthOfYear();

        int year = ds2Date.getYear();
        if (removeYear)
            year = ds1Date.getYear();

        DateTime vds2Date;
        try {
            vds2Date = new DateTime(year, month, day, hours, minutes);
        } catch (Exception e) {
            vds2Date = null;
        }
        return vds2Date;
    }

    public int getDataSet1Index(int i) {
        return dataSet1Indexes.get(i);
    }

    public int getDataSet2Index(int i) {
        return dataSet2Indexes.get(i);
    }

    /**
     * removeTime overrides removeYear: "HH:mm" applies whenever removeTime is set, otherwise "dd"
     * or "dd MMM".
     */
    public ArrayList<String> getMergedXValues(boolean removeYear, boolean removeTime) {

        ArrayList<String> result = new ArrayList<String>();
        String pattern = "dd MMM";
        if (removeYear)
            pattern = "dd";
        if (removeTime)
            pattern = "HH:mm";

        for (DateTime date : mergedXValues) {
            result.add(date.toString(pattern));
        }

        return result;
    }

    // return the number of valid entries of dataset 2, that is,
    // the number of dataset 2 entries appearing in merged result
    public int getSecondDataSetValidSize() {
        int size = 0;
        // Counts the entries that merge did not flag, so the result only means something after
        // merge has run.
        for (GraphEntry gEntry : entries2) {
            if (!gEntry.isInvalid()) {
                size += 1;
            }
        }
        return size;
    }

    public GraphEntry getMergedEntry(int index) {
        return mergedEntries.get(index);
    }

}

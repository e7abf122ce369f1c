/*
 * Exercises CompareInfo, which merges two lists of entries into one time-ordered axis and maps
 * each set's entries to positions on that axis. entries builds GraphEntry objects whose value is
 * their position in the list, and at builds whole-hour times in one fixed year in the default
 * zone. The tests pass the three merge flags as they are, then read back the axis labels, the
 * index maps, the merged entries and how many second-set entries stay valid.
 */
package com.sylarex.thingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;

public class CompareInfoTest {

    private static ArrayList<GraphEntry> entries(DateTime... times) {
        ArrayList<GraphEntry> list = new ArrayList<>();
        for (DateTime t : times) {
            GraphEntry e = new GraphEntry();
            e.setCreatedAt(t.toDate());
            // The value is the list size before the add, so the entries get the values 0, 1, 2 and
            // so on in order.
            e.setValue(list.size());
            list.add(e);
        }
        return list;
    }

    private static DateTime at(int month, int day, int hour) {
        return new DateTime(2023, month, day, hour, 0);
    }

    @Test
    public void mergesByTimeWithSecondSetFirstOnEqualTimes() {
        ArrayList<GraphEntry> a = entries(at(5, 2, 10), at(5, 3, 9), at(5, 4, 12));
        ArrayList<GraphEntry> b = entries(at(5, 3, 8), at(5, 3, 9));
        CompareInfo info = new CompareInfo(a, b);
        // With all three flags false, set 2 keeps its own dates and is only interleaved with set 1
        // by time.
        info.merge(false, false, false);

        assertEquals(Arrays.asList("02 May", "03 May", "03 May", "03 May", "04 May"), info.getMergedXValues(false, false));
        assertEquals(Arrays.asList("02", "03", "03", "03", "04"), info.getMergedXValues(true, false));
        assertEquals(Arrays.asList("10:00", "08:00", "09:00", "09:00", "12:00"), info.getMergedXValues(true, true));
        // Set 1 lands at merged positions 0, 3 and 4. The day-3 08:00 and 09:00 entries of set 2
        // take positions 1 and 2 ahead of set 1's day-3 09:00 entry, because on equal times set 2
        // goes first.
        int[] ds1 = {0, 3, 4};
        for (int i = 0; i < 3; i++) {
            assertEquals(ds1[i], info.getDataSet1Index(i));
            assertEquals(a.get(i), info.getMergedEntry(ds1[i]));
        }
        assertEquals(1, info.getDataSet2Index(0));
        assertEquals(b.get(1), info.getMergedEntry(2));
        // Without remapping, neither set 2 entry is left out, so both count as valid.
        assertEquals(2, info.getSecondDataSetValidSize());
    }

    @Test
    public void remapsSecondSetOntoFirstAndLeavesOutImpossibleDates() {
        // April has 30 days: March 31 has no place in it
        ArrayList<GraphEntry> a = entries(at(4, 1, 10), at(4, 30, 23));
        ArrayList<GraphEntry> b = entries(at(3, 5, 12), at(3, 31, 8));
        CompareInfo info = new CompareInfo(a, b);
        // Remapping moves day 5 of set 2's month to day 5 of set 1's month. Day 31 has no place in
        // a 30-day month, so it is marked invalid and kept off the axis, which leaves three merged
        // entries.
        info.merge(true, true, false);

        assertEquals(Arrays.asList("01 Apr", "05 Apr", "30 Apr"), info.getMergedXValues(false, false));
        // The remap writes the new time into set 2's own GraphEntry objects, so the caller's list
        // is changed.
        assertEquals(at(4, 5, 12).toDate(), b.get(0).getCreatedAt());
        assertEquals(1, info.getDataSet2Index(0));
        assertEquals(2, info.getDataSet1Index(1));
        assertTrue(b.get(1).isInvalid());
        assertFalse(b.get(0).isInvalid());
        assertEquals(1, info.getSecondDataSetValidSize());

        // two days compared: set 2 moves onto set 1's day; what is left maps onto its first date
        a = entries(at(4, 1, 10));
        b = entries(at(3, 31, 8), at(3, 31, 12));
        info = new CompareInfo(a, b);
        // With the third flag set, both set 2 entries keep their hours on set 1's single day. The
        // 08:00 and 12:00 entries fall on each side of set 1's 10:00 entry, which puts set 2's
        // second entry at merged position 2.
        info.merge(true, true, true);
        assertEquals(Arrays.asList("01 Apr 08:00", "01 Apr 10:00", "01 Apr 12:00"), times(info));
        assertEquals(2, info.getDataSet2Index(1));

        b = entries(at(3, 5, 12), at(3, 31, 8));
        info = new CompareInfo(a, b);
        info.merge(true, true, false);
        // With the third flag clear, day 5 keeps its day number in set 1's month and day 31 is
        // dropped as invalid.
        assertEquals(Arrays.asList("01 Apr 10:00", "05 Apr 12:00"), times(info));
        assertTrue(b.get(1).isInvalid());
        assertEquals(1, info.getSecondDataSetValidSize());

        // nothing to map onto: set 2 keeps its dates
        info = new CompareInfo(new ArrayList<>(), entries(at(3, 31, 8)));
        info.merge(true, true, true);
        assertEquals(Arrays.asList("31 Mar 08:00"), times(info));
        // With set 1 empty, set 2's only entry is the first merged entry.
        assertEquals(0, info.getDataSet2Index(0));
    }

    private static java.util.List<String> times(CompareInfo info) {
        // Joins the day-and-month labels and the hour labels position by position, for example "01
        // Apr" and "10:00" into "01 Apr 10:00".
        java.util.List<String> days = info.getMergedXValues(false, false), hours = info.getMergedXValues(false, true);
        java.util.List<String> out = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            out.add(days.get(i) + " " + hours.get(i));
        }
        return out;
    }
}

/*
 * Static helpers for showing chart data: value formatting, bar widths, axis date patterns,
 * colour-name mapping, locale month names and time-scale spinner options, plus an MD5 hex digest,
 * an interstitial timing check and a shared thread pool. The month helpers stack on each other:
 * getMonthIndex searches the list that getMonths builds, one getMonthShortName call per month.
 */
package com.sylarex.thingview;

import android.content.Context;
import android.graphics.Color;

import com.sylarex.thingview.adapters.SpinnerItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.YearMonth;

public class Utils {
	
	/**
	 * Cached pool creates threads on demand and reuses idle ones, so every caller submitting here
	 * shares it.
	 */
	public static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	public static final long TIMESTAMP_2007 = 0L;
	
	/**
	 * True when the last internal interstitial, stored with the pattern LoadingActivity reads, is
	 * more than 24 hours old; false when no date is stored or it cannot be read.
	 */
	public static boolean showInternalAd(Context context) {
		// Mode 0 is MODE_PRIVATE; a missing key yields "", which fails to parse and so reaches the
		// catch, returning false.
		String date = context.getSharedPreferences(MyPreferences.PREFERENCE, 0)
				.getString(Constants.DATE_LAST_INTERSTITIAL_INTERNAL, "");
		try {
			Date lastAdDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(date);
			// Example: a date stored 26 hours ago gives 93,600,000 ms, above the 86,400,000 ms
			// threshold, so true.
			return new Date().getTime() - lastAdDate.getTime() > 24L * 3600 * 1000;
		} catch (Exception e) {
			return false;
		}
	}

	public static Boolean isNullOrEmpty(String text) {
		// True for null or "", false otherwise, including whitespace-only text such as "  ".
		return !(text != null && !text.equals("")) ;
    }

	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        // getBytes uses the platform default charset, so the digest of non-ASCII text depends
	        // on that charset.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking with 0xFF maps negative bytes to 0–255, and the padding keeps each byte
	            // at two digits, giving a 32-character hex string.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	    }
	    // Reached only when MD5 is unavailable.
	    return "";
	}
	
	public static float calculateBarWidth(int valueCount) {
		// Counts of 101 to 3000 map to themselves (500 gives 500f); above 3000 the width caps at
		// 1000f, and at 100 or below it is 50f.
		if(valueCount > 3000) {
			return 1000f;
		}
		if(valueCount > 100) {
			return valueCount;
		}
		else {
			return 50f;
		}
	}
	
	public static String getFormatedValue(GraphEntry entry) {
		if(entry == null)
			return "";
		
		float floatValue = entry.getValue();
		
		// Examples: 1234.5 gives "1234" by truncation, 123.456 gives "123.5", 5.678 gives "5.68";
		// negatives take the two-decimal path, and the decimal separator follows the default
		// locale.
		if(floatValue > 999)
			return String.valueOf((int)floatValue);
		
		if(floatValue > 99) {
			DecimalFormat df = new DecimalFormat("0.0");			
			return df.format(entry.getValue());
		}
		
		DecimalFormat df = new DecimalFormat("0.00");			
		return df.format(entry.getValue());
	}
	
	public static String getDateTimeFormatForTimeAxis(GraphInfo info) {
		String dateFormat = "HH:mm";		
		
		if(info.getEntries().size() > 0) {
			GraphEntry startEntry = info.getEntries().get(0);
			GraphEntry endEntry = info.getEntries().get(info.getEntries().size() - 1);
			DateTime startDate = new DateTime(startEntry.getCreatedAt());
			DateTime endDate  = new DateTime(endEntry.getCreatedAt());
			// Only the first and last entries bound the span, counted in calendar days; spans over
			// 1000 days show the year, over 3 show day and month, otherwise time of day; an empty
			// list keeps HH:mm.
			Days days = Days.daysBetween(startDate.toLocalDate(), endDate.toLocalDate());			
			int dayCount = days.getDays();

			if(dayCount > 1000)
				dateFormat = "dd MMM yyyy";			
			else {
				if(dayCount > 3) {
					dateFormat = "dd MMM";
				}
				else {
					dateFormat = "HH:mm";
				}			
			}

		}

		return dateFormat;
	}
	
	public static int getJavaColor(String color) {
		// Matching is exact and case-sensitive, any unknown name falls back to red, and a null
		// name throws NullPointerException.
		if(color.compareTo("red") == 0)
			return Color.RED;
		
		if(color.compareTo("black") == 0)
			return Color.BLACK;
		
		if(color.compareTo("blue") == 0)
			return Color.BLUE;
		
		if(color.compareTo("cyan") == 0)
			return Color.CYAN;
		
		if(color.compareTo("gray") == 0)
			return Color.GRAY;
		
		if(color.compareTo("green") == 0)
			return Color.GREEN;
		
		if(color.compareTo("magenta") == 0)
			return Color.MAGENTA;
		
		if(color.compareTo("yellow") == 0)
			return Color.YELLOW;
		
		return Color.RED;
	}
	
	public static String getMonthShortName(int monthNumber) {
		DateTime dt = DateTime.now();
		// The current year only completes the YearMonth; monthNumber outside 1–12 makes Joda
		// throw, and the name follows the default locale.
		YearMonth yt = new YearMonth(dt.getYear(),monthNumber );
		return yt.toString("MMM");
	}
	
	public static ArrayList<String> getMonths() {
		ArrayList<String> list = new ArrayList<String>();
		
		for (int i=1;i<=12;i++) {
			list.add(getMonthShortName(i));
		}
		return list;
	}
	
	public static int getMonthIndex(String shortMonth) {
		ArrayList<String> months = getMonths();
		// Starts at 1 so the result matches getMonthShortName's input; -1 means no case-sensitive
		// match.
		int index=1;
		for(String eachMonth : months) {
			if(eachMonth.compareTo(shortMonth) == 0)
				return index;
			index++;
		}
		
		return -1;
	}
	
	public static ArrayList<SpinnerItem> getTimeScaleItems() {
		ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
		// The blank first item gives the spinner an empty choice; values are minutes as strings,
		// e.g. "1 hour" carries "60".
		list.add(new SpinnerItem("", ""));
		list.add(new SpinnerItem("10 min", "10"));
		list.add(new SpinnerItem("15 min", "15"));
		list.add(new SpinnerItem("20 min", "20"));
		list.add(new SpinnerItem("30 min", "30"));
		list.add(new SpinnerItem("1 hour", "60"));
		list.add(new SpinnerItem("4 hours", "240"));
		list.add(new SpinnerItem("12 hours", "720"));
		list.add(new SpinnerItem("24 hours", "1440"));
		
		return list;
	}

}

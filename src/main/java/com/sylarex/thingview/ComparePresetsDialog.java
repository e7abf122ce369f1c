/*
 * A dialog offering four quick comparisons: today against yesterday, this week against last week,
 * this month against last month, and this year against last year. Each button computes a current
 * range and a previous range. The current range runs from local midnight on the period's first day
 * to the start of the next period. The previous range ends exactly where the current one starts.
 * returnToChart then sends all four bounds and a type code to the target fragment and closes the
 * dialog.
 */
package com.sylarex.thingview;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import org.joda.time.DateTime;

public class ComparePresetsDialog extends DialogFragment {
    Button bTodayVsYesterday, bCurrentWeekVsWeekBefore, bCurrentMonthVsMonthBefore, bCurrentYearVsYearBefore;
    DateTime date1Start, date1End, date2Start, date2End;
    String dialogType;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quick_compare_dialog, container, false);

        bTodayVsYesterday = v.findViewById(R.id.bTodayVsYesterday);
        bTodayVsYesterday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTime now = DateTime.now();
                // Today runs from local midnight to the next midnight, and yesterday ends at
                // today's midnight.
                date1Start = new DateTime(now.year().get(), now.monthOfYear().get(), now.getDayOfMonth(), 0, 0);
                date1End = date1Start.plusDays(1);

                date2Start = date1Start.minusDays(1);
                date2End = date1Start;

                dialogType = Constants.TYPE_DAY;
                returnToChart();
            }
        });

        bCurrentWeekVsWeekBefore = v.findViewById(R.id.bCurrentWeekVsWeekBefore);
        bCurrentWeekVsWeekBefore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTime now = DateTime.now();
                // Joda numbers Monday 1 through Sunday 7, so subtracting dayOfWeek minus 1 lands
                // on Monday: on a Thursday (4) it goes back 3 days.
                date1Start = new DateTime(now.year().get(), now.monthOfYear().get(), now.getDayOfMonth(), 0, 0).minusDays(now.dayOfWeek().get() - 1);
                date1End = date1Start.plusDays(7);

                date2Start = date1Start.minusDays(7);

                date2End = date1Start;

                dialogType = Constants.TYPE_WEEK;
                returnToChart();
            }
        });

        bCurrentMonthVsMonthBefore = v.findViewById(R.id.bCurrentMonthVsMonthBefore);
        bCurrentMonthVsMonthBefore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTime now = DateTime.now();
                date1Start = new DateTime(now.year().get(), now.monthOfYear().get(), 1, 0, 0);

                // The month wraps by hand. In January the previous month becomes 12 of the prior
                // year, and in December the end month becomes 1 of the next year.
                int month1End = now.monthOfYear().get() + 1;
                int month2Start = now.monthOfYear().get() - 1;
                int year2 = now.year().get();

                if (month2Start == 0) {
                    month2Start = 12;
                    year2 -= 1;
                }

                int year1 = now.year().get();
                if (month1End == 13) {
                    month1End = 1;
                    year1 += 1;
                }

                date1End = new DateTime(year1, month1End, 1, 0, 0);

                date2Start = new DateTime(year2, month2Start, 1, 0, 0);
                date2End = date1Start;

                dialogType = Constants.TYPE_MONTH;
                returnToChart();
            }
        });

        bCurrentYearVsYearBefore = v.findViewById(R.id.bCurrentYearVsYearBefore);
        bCurrentYearVsYearBefore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTime now = DateTime.now();
                date1Start = new DateTime(now.year().get(), 1, 1, 0, 0);
                date1End = date1Start.plusYears(1);

                date2Start = date1Start.minusYears(1);
                date2End = date1Start;

                dialogType = Constants.TYPE_YEAR;
                returnToChart();
            }
        });

        // Removes the dialog's title bar before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;


    }

    public void returnToChart() {

        Intent intent = new Intent();
        // The dates travel as DateTime.toString() ISO text with a zone offset, so the receiver
        // must parse them back.
        intent.putExtra(Constants.PARAM_DATE_START, date1Start.toString());
        intent.putExtra(Constants.PARAM_DATE_END, date1End.toString());
        intent.putExtra(Constants.PARAM_COMPARE_START, date2Start.toString());
        intent.putExtra(Constants.PARAM_COMPARE_END, date2End.toString());
        intent.putExtra("type", dialogType);

        // Calls the target fragment directly with result code 1, so a target fragment must be set
        // before the dialog is shown. All four date fields must be set first, and every button
        // sets them.
        getTargetFragment().onActivityResult(Constants.REQUEST_COMPARE_PRESETS_DIALOG, 1, intent);
        dismiss();
    }
}

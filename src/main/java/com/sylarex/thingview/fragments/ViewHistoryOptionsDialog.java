/*
 * Shows a dialog where the user picks a period type and its date parts, optionally with a second
 * period to compare against, and sends the chosen range back to the target fragment. onCreateView
 * reads earlier choices from the fragment arguments, builds the spinner adapters, restores the
 * selections and wires the listeners. displaySelectionDetails shows or hides spinners and layouts
 * to match the selected type and the compare checkbox. On Accept, the click handler checks the
 * needed spinners, turns their values into Joda DateTime bounds and puts both the raw parts and
 * the bound strings into an Intent; addCompareData adds the comparison period. The Intent is
 * passed straight to the target fragment's onActivityResult, and then the dialog is dismissed.
 */
package com.sylarex.thingview.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.sylarex.thingview.Constants;
import com.sylarex.thingview.InvalidDateException;
import com.sylarex.thingview.NoSelectedValueException;
import com.sylarex.thingview.R;
import com.sylarex.thingview.Utils;
import com.sylarex.thingview.adapters.HintSpinnerAdapter;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.YearMonth;

/**
 * getArguments() is used without a null check, so callers must supply an arguments Bundle; they
 * must also set a target fragment, since the Accept handler calls
 * getTargetFragment().onActivityResult directly.
 */
public class ViewHistoryOptionsDialog extends DialogFragment {

    /**
     * Its selected text decides which date spinners are shown, checked and read on Accept; it is
     * matched against the Constants.TYPE_* strings.
     */
    private Spinner spPeriodType;

    /**
     * First-period spinners, used by the year, month and day types and as the start date of the
     * between type.
     */
    private Spinner spYearYear;
    private Spinner spMonth;
    private Spinner spDay;
    /**
     * End-date spinners, read only for the between type.
     */
    private Spinner spYear2;
    private Spinner spMonth2;
    private Spinner spDay2;

    /**
     * Spinners for the comparison period; they are read only when cbCompare is checked.
     */
    private Spinner spYearCompare;
    private Spinner spMonthCompare;
    private Spinner spDayCompare;

    private Button bAccept;
    private CheckBox cbCompare;

    private View layoutCompareButton;
    private View layoutPeriod1;
    private View layoutPeriod2;
    private View layoutPeriodCompare;

    /**
     * Values restored from the arguments as strings. Months and days are 1-based numbers, so month
     * "3" means March.
     */
    private String argType;
    private String argYear;
    private String argMonth;
    private String argDay;
    private String argYear2;
    private String argMonth2;
    private String argDay2;

    private String argCompareYear;
    private String argCompareMonth;
    private String argCompareDay;
    /**
     * compareChecked is the checkbox state passed in; enableCompare decides whether the compare
     * controls may ever be shown.
     */
    private Boolean compareChecked;
    private Boolean enableCompare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // Inflated with attachToRoot false because the DialogFragment attaches the returned view
        // itself.
        View fragmentView = inflater.inflate(R.layout.fragment_view_history_options_dialog, container, false);

        layoutPeriod1 = fragmentView.findViewById(R.id.layoutPeriod1);
        layoutPeriod2 = fragmentView.findViewById(R.id.layoutPeriod2);
        layoutPeriodCompare = fragmentView.findViewById(R.id.layoutCompare);

        spPeriodType = fragmentView.findViewById(R.id.spPeriodType);

        // Period type entries come from a string-array resource, and their texts must equal the
        // Constants.TYPE_* values for the comparisons below to match.
        ArrayAdapter periodTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.perso_options, R.layout.simple_spinner_item);
        spPeriodType.setAdapter(periodTypeAdapter);
        // Holds a placeholder until the arguments are read below; the listener replaces it once
        // the spinner reports a selection.
        argType = "";
        spPeriodType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps argType current so the checkbox listener redraws for the type that is
                // selected now, not the one passed in.
                argType = parent.getItemAtPosition(position).toString();
                displaySelectionDetails(argType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Get passed parameters
        enableCompare = getArguments().getBoolean(Constants.PARAM_ENABLE_COMPARE, false);
        argType = getArguments().getString("type"); // This line accesses the bundle passed in
        argYear = getArguments().getString("year");
        argMonth = getArguments().getString("month");
        argDay = getArguments().getString("day");
        argYear2 = getArguments().getString("year2");

        // When no end date was passed, the end-date spinners default to today's year, month and
        // day.
        if (argYear2 == null) {
            argYear2 = String.valueOf(DateTime.now().getYear());
        }
        argMonth2 = getArguments().getString("month2");
        if (argMonth2 == null) {
            argMonth2 = String.valueOf(DateTime.now().getMonthOfYear());
        }
        argDay2 = getArguments().getString("day2");
        if (argDay2 == null) {
            argDay2 = String.valueOf(DateTime.now().getDayOfMonth());
        }

        argCompareYear = getArguments().getString("compareYear");
        argCompareMonth = getArguments().getString("compareMonth");
        argCompareDay = getArguments().getString("compareDay");
        // getBoolean returns false when the key is absent, which leaves the checkbox unchecked.
        compareChecked = getArguments().getBoolean(Constants.PARAM_COMPARE);

        spYearYear = fragmentView.findViewById(R.id.spYearYear);
        spMonth = fragmentView.findViewById(R.id.spMonth);
        spDay = fragmentView.findViewById(R.id.spDay);
        spYear2 = fragmentView.findViewById(R.id.spYearYear2);
        spMonth2 = fragmentView.findViewById(R.id.spMonth2);
        spDay2 = fragmentView.findViewById(R.id.spDay2);
        spYearCompare = fragmentView.findViewById(R.id.spYearCompare);
        spMonthCompare = fragmentView.findViewById(R.id.spMonthCompare);
        spDayCompare = fragmentView.findViewById(R.id.spDayCompare);

        cbCompare = fragmentView.findViewById(R.id.cbCompare);
        layoutCompareButton = fragmentView.findViewById(R.id.layoutCompareButton);
        // Without compare support the row stays hidden here; displaySelectionDetails only shows it
        // again when enableCompare is true.
        if (!enableCompare) {
            layoutCompareButton.setVisibility(View.GONE);
        }

        // The adapters must exist before the restore steps below, because getIndex and the
        // HintSpinnerAdapter casts read them.
        fillYearOptions();
        fillMonthOptions();
        fillDayOptions();

        if (!Utils.isNullOrEmpty(argType)) {
            // Passing false for animate makes the spinner jump to the item directly. The item
            // listener still fires, which runs displaySelectionDetails for the restored type.
            spPeriodType.setSelection(getIndex(spPeriodType, argType), false);
        }
        if (!Utils.isNullOrEmpty(argYear)) {
            // getIndex looks up the year text in the adapter; an unknown year falls back to
            // position 0.
            int index = getIndex(spYearYear, argYear);
            ((HintSpinnerAdapter) spYearYear.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spYearYear.getAdapter()).notifyDataSetChanged();
            // The adapter's selected flag is set before setSelection, so validateSpinner and
            // readYear treat this spinner as filled rather than showing its hint.
            spYearYear.setSelection(index, false);
        }
        if (!Utils.isNullOrEmpty(argMonth)) {
            ((HintSpinnerAdapter) spMonth.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spMonth.getAdapter()).notifyDataSetChanged();
            // Month numbers are 1-based and positions are 0-based, so month "3" selects position
            // 2.
            spMonth.setSelection(Integer.parseInt(argMonth) - 1, false);
        }
        if (!Utils.isNullOrEmpty(argDay)) {
            ((HintSpinnerAdapter) spDay.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spDay.getAdapter()).notifyDataSetChanged();
            // Day "15" selects position 14, since the day list starts at 1.
            spDay.setSelection(Integer.parseInt(argDay) - 1, false);
        }
        if (!Utils.isNullOrEmpty(argYear2)) {
            int index = getIndex(spYear2, argYear2);
            ((HintSpinnerAdapter) spYear2.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spYear2.getAdapter()).notifyDataSetChanged();
            spYear2.setSelection(index, false);
        }
        if (!Utils.isNullOrEmpty(argMonth2)) {
            ((HintSpinnerAdapter) spMonth2.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spMonth2.getAdapter()).notifyDataSetChanged();
            spMonth2.setSelection(Integer.parseInt(argMonth2) - 1, false);
        }
        if (!Utils.isNullOrEmpty(argDay2)) {
            ((HintSpinnerAdapter) spDay2.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spDay2.getAdapter()).notifyDataSetChanged();
            spDay2.setSelection(Integer.parseInt(argDay2) - 1, false);
        }
        if (!Utils.isNullOrEmpty(argCompareYear)) {
            int index = getIndex(spYearCompare, argCompareYear);
            ((HintSpinnerAdapter) spYearCompare.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spYearCompare.getAdapter()).notifyDataSetChanged();
            spYearCompare.setSelection(index, false);
        }
        if (!Utils.isNullOrEmpty(argCompareMonth)) {
            ((HintSpinnerAdapter) spMonthCompare.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spMonthCompare.getAdapter()).notifyDataSetChanged();
            spMonthCompare.setSelection(Integer.parseInt(argCompareMonth) - 1, false);
        }
        if (!Utils.isNullOrEmpty(argCompareDay)) {
            ((HintSpinnerAdapter) spDayCompare.getAdapter()).setSelected(true);
            ((HintSpinnerAdapter) spDayCompare.getAdapter()).notifyDataSetChanged();
            spDayCompare.setSelection(Integer.parseInt(argCompareDay) - 1, false);
        }

        bAccept = fragmentView.findViewById(R.id.bAccept);
        bAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // getSelectedItem returns null when the spinner has no items; in that case
                    // nothing is sent and the dialog stays open.
                    Object periodType = spPeriodType.getSelectedItem();
                    if (periodType != null) {
                        String periodTypeString = periodType.toString();
                        Intent intent = new Intent();
                        DateTime startTime = null, endTime = null;
                        // compareTo(...) == 0 is an exact, case-sensitive string match.
                        if (periodTypeString.compareTo(Constants.TYPE_YEAR) == 0) {
                            validateSpinner(spYearYear);
                            int year = readYear(spYearYear);
                            intent.putExtra("year", String.valueOf(year));
                            // The year period runs from local midnight on 1 January to the same
                            // instant one year later, so the end bound is the start of the next
                            // year.
                            startTime = new DateTime(year, 1, 1, 0, 0);
                            endTime = startTime.plusYears(1);
                        } else if (periodTypeString.compareTo(Constants.TYPE_MONTH) == 0) {
                            validateSpinner(spYearYear);
                            validateSpinner(spMonth);
                            int year = readYear(spYearYear);
                            int month = readMonth(spMonth);

                            // Joda's YearMonth.toInterval spans from the first day of the month at
                            // midnight to the first day of the next month in the default zone, so
                            // March covers 1 March up to 1 April.
                            Interval interval = new YearMonth(year, month).toInterval();
                            startTime = interval.getStart();
                            endTime = interval.getEnd();
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("month", String.valueOf(month));
                        } else if (periodTypeString.compareTo(Constants.TYPE_DAY) == 0) {
                            // All three first-period spinners must have a value before anything is
                            // read.
                            validateSpinner(spDay);
                            validateSpinner(spYearYear);
                            validateSpinner(spMonth);
                            int year = readYear(spYearYear);
                            int month = readMonth(spMonth);
                            int day = readDay(spDay);
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("month", String.valueOf(month));
                            intent.putExtra("day", String.valueOf(day));
                            try {
                                // Joda rejects impossible dates such as 31 February here, because
                                // the day list always offers 1 to 31; the failure becomes an
                                // InvalidDateException carrying the localized message.
                                startTime = new DateTime(year, month, day, 0, 0);
                                // The end is start plus 24 elapsed hours, not a calendar-day step.
                                endTime = startTime.plusHours(24);
                            } catch (Exception ex) {
                                throw new InvalidDateException(getString(R.string.invalid_date));
                            }
                        } else if (periodTypeString.compareTo(Constants.TYPE_BETWEEN) == 0) {
                            validateSpinner(spYearYear);
                            validateSpinner(spMonth);
                            validateSpinner(spDay);
                            validateSpinner(spYear2);
                            validateSpinner(spMonth2);
                            validateSpinner(spDay2);
                            int year = readYear(spYearYear);
                            int month = readMonth(spMonth);
                            int day = readDay(spDay);
                            int year2 = readYear(spYear2);
                            int month2 = readMonth(spMonth2);
                            int day2 = readDay(spDay2);
                            try {
                                // Both bounds are midnight, so picking 1 March to 3 March covers 1
                                // and 2 March; the second date's own day is not included.
                                startTime = new DateTime(year, month, day, 0, 0);
                                endTime = new DateTime(year2, month2, day2, 0, 0);
                            } catch (Exception ex) {
                                throw new InvalidDateException(getString(R.string.invalid_date));
                            }
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("month", String.valueOf(month));
                            intent.putExtra("day", String.valueOf(day));
                            intent.putExtra("year2", String.valueOf(year2));
                            intent.putExtra("month2", String.valueOf(month2));
                            intent.putExtra("day2", String.valueOf(day2));
                        } else {
                            intent.putExtra("type","");
                        }
                        // The selected type string is always written, whichever branch ran.
                        intent.putExtra("type", periodTypeString);
                        // The date bounds and compare data are added only for a non-empty type;
                        // DateTime.toString gives ISO-8601 text.
                        if (!Utils.isNullOrEmpty(periodTypeString)) {
                            intent.putExtra(Constants.PARAM_DATE_START, startTime.toString());
                            intent.putExtra(Constants.PARAM_DATE_END, endTime.toString());
                            addCompareData(intent);
                        }
                        // The result goes straight to the target fragment with result code 1 and
                        // Constants.REQUEST_CUSTOM_DIALOG; dismiss follows only after that call
                        // returns.
                        getTargetFragment().onActivityResult(Constants.REQUEST_CUSTOM_DIALOG, 1, intent);
                        ViewHistoryOptionsDialog.this.dismiss();
                    }
                } catch (Exception ex) {
                    // Validation and date errors land here. The message is shown as a toast and
                    // the dialog stays open so the user can correct the input.
                    showException(ex);
                }
            }
        });

        // Checking or unchecking the box redraws the layout for the current type, showing or
        // hiding the compare spinners.
        cbCompare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (argType != null) {
                    displaySelectionDetails(argType);
                }
            }
        });
        // The listener is set before this call, so restoring a checked state redraws the compare
        // rows. Setting false on an already unchecked box does not fire it.
        cbCompare.setChecked(compareChecked);

        // requestFeature has to run before the dialog's window content is set, which is why it is
        // called here rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return fragmentView;
    }

    /**
     * Shows the exception message as a long toast, but only while attached to an activity; any
     * failure while showing it is ignored.
     */
    private void showException(Exception ex) {
        try {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Throws when the adapter reports no real selection. The message is the hint text plus "
     * required", for example "Year required".
     */
    private void validateSpinner(Spinner spinner) throws NoSelectedValueException {
        if (!((HintSpinnerAdapter) spinner.getAdapter()).isSelected()) {
            throw new NoSelectedValueException(((HintSpinnerAdapter) spinner.getAdapter()).getHintText() + " required");
        }
    }

    /**
     * Called only from the Accept handler after the main period was built. It adds PARAM_COMPARE
     * with the checkbox state and, when checked, the comparison period's parts and bounds.
     */
    private void addCompareData(Intent intent) throws InvalidDateException, NoSelectedValueException {
        if (cbCompare.isChecked()) {
            Object periodType = spPeriodType.getSelectedItem();
            if (periodType != null) {
                intent.putExtra(Constants.PARAM_COMPARE, true);
                String periodTypeString = periodType.toString();
                DateTime startTime = null, endTime = null;
                // Each branch builds the same bounds as the main period's matching branch, using
                // the compare spinners.
                if (periodTypeString.compareTo(Constants.TYPE_YEAR) == 0) {
                    validateSpinner(spYearCompare);
                    int compareYear = readYear(spYearCompare);
                    intent.putExtra("compareYear", String.valueOf(compareYear));
                    startTime = new DateTime(compareYear, 1, 1, 0, 0);
                    endTime = startTime.plusYears(1);
                } else if (periodTypeString.compareTo(Constants.TYPE_MONTH) == 0) {
                    validateSpinner(spYearCompare);
                    validateSpinner(spMonthCompare);
                    int compareYear = readYear(spYearCompare);
                    int compareMonth = readMonth(spMonthCompare);
                    intent.putExtra("compareYear", String.valueOf(compareYear));
                    intent.putExtra("compareMonth", String.valueOf(compareMonth));

                    Interval interval = new YearMonth(compareYear, compareMonth).toInterval();
                    startTime = interval.getStart();
                    endTime = interval.getEnd();
                } else if (periodTypeString.compareTo(Constants.TYPE_DAY) == 0) {
                    validateSpinner(spYearCompare);
                    validateSpinner(spMonthCompare);
                    validateSpinner(spDayCompare);
                    int compareYear = readYear(spYearCompare);
                    int compareMonth = readMonth(spMonthCompare);
                    int compareDay = readDay(spDayCompare);
                    intent.putExtra("compareYear", String.valueOf(compareYear));
                    intent.putExtra("compareMonth", String.valueOf(compareMonth));
                    intent.putExtra("compareDay", String.valueOf(compareDay));
                    try {
                        startTime = new DateTime(compareYear, compareMonth, compareDay, 0, 0);
                    } catch (Exception ex) {
                        throw new InvalidDateException(getString(R.string.invalid_date));
                    }
                    endTime = startTime.plusHours(24);
                }
                // For the between type no branch matches, so no compare bounds are added, even
                // though PARAM_COMPARE is true.
                if (startTime != null) {
                    intent.putExtra(Constants.PARAM_COMPARE_START, startTime.toString());
                }
                if (endTime != null) {
                    intent.putExtra(Constants.PARAM_COMPARE_END, endTime.toString());
                }
            }

        } else {
            intent.putExtra(Constants.PARAM_COMPARE, false);
        }
    }

    /**
     * Returns the first position whose text equals myValue, ignoring case, or 0 when none does.
     * For example "2015" maps to wherever that year sits in the list.
     */
    private int getIndex(Spinner spinner, String myValue) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myValue)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Parses the selected text when the adapter reports a selection, and otherwise falls back to
     * the current year.
     */
    private int readYear(Spinner spinner) {
        if (((HintSpinnerAdapter) spinner.getAdapter()).isSelected()) {
            return Integer.parseInt(spinner.getSelectedItem().toString());
        }
        return DateTime.now().getYear();
    }

    /**
     * Converts the selected month text to a number via Utils.getMonthIndex, and falls back to the
     * current month when nothing is selected.
     */
    private int readMonth(Spinner spinner) {
        if (((HintSpinnerAdapter) spinner.getAdapter()).isSelected()) {
            return Utils.getMonthIndex(spinner.getSelectedItem().toString());
        }
        return DateTime.now().getMonthOfYear();
    }

    /**
     * Same pattern as readYear, with the current day of the month as the fallback.
     */
    private int readDay(Spinner spinner) {
        if (((HintSpinnerAdapter) spinner.getAdapter()).isSelected()) {
            return Integer.parseInt(spinner.getSelectedItem().toString());
        }
        return DateTime.now().getDayOfMonth();
    }

    /**
     * Builds one shared year list, newest first, and gives each of the three year spinners its own
     * adapter with the hint "Year".
     */
    private void fillYearOptions() {
        int currentYear = DateTime.now().getYear();
        ArrayList<String> yearsList = new ArrayList<String>();

        // Counts down from the current year to 2009 inclusive, so the list holds currentYear -
        // 2009 + 1 entries.
        for (int i = currentYear; i >= 2009; i--) {
            yearsList.add(String.valueOf(i));
        }
        HintSpinnerAdapter spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), yearsList, "Year", spYearYear);
        spYearYear.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), yearsList, "Year", spYear2);
        spYear2.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), yearsList, "Year", spYearCompare);
        spYearCompare.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Each month spinner gets its own list from a separate Utils.getMonths() call; the order must
     * start at January for the position = month - 1 restore to work.
     */
    private void fillMonthOptions() {
        HintSpinnerAdapter spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), Utils.getMonths(), "Month", spMonth);
        spMonth.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), Utils.getMonths(), "Month", spMonth2);
        spMonth2.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), Utils.getMonths(), "Month", spMonthCompare);
        spMonthCompare.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Offers 1 to 31 for every month; invalid combinations are caught later when the DateTime is
     * built.
     */
    private void fillDayOptions() {
        ArrayList<String> daysList = new ArrayList<String>();

        for (int i = 1; i <= 31; i++) {
            daysList.add(String.valueOf(i));
        }
        HintSpinnerAdapter spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), daysList, "Day", spDay);
        spDay.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), daysList, "Day", spDay2);
        spDay2.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter = new HintSpinnerAdapter(getActivity(), daysList, "Day", spDayCompare);
        spDayCompare.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The local compareChecked shadows the field and holds the live checkbox state, not the one
     * passed in.
     */
    private void displaySelectionDetails(String type) {
        Boolean compareChecked = cbCompare.isChecked();
        // Year type: only the year spinner is shown, and the compare row shows just the year
        // spinner when the box is checked.
        if (type.compareTo(Constants.TYPE_YEAR) == 0) {
            cbCompare.setVisibility(View.VISIBLE);
            spYearYear.setVisibility(View.VISIBLE);
            spMonth.setVisibility(View.GONE);
            spDay.setVisibility(View.GONE);

            if (enableCompare) {
                layoutCompareButton.setVisibility(View.VISIBLE);
                layoutPeriodCompare.setVisibility(View.VISIBLE);
                if (compareChecked) {
                    spYearCompare.setVisibility(View.VISIBLE);
                } else {
                    spYearCompare.setVisibility(View.GONE);
                }
            }
            layoutPeriod2.setVisibility(View.GONE);
            layoutPeriod1.setVisibility(View.VISIBLE);
            spMonthCompare.setVisibility(View.GONE);
            spDayCompare.setVisibility(View.GONE);
        } else if (type.compareTo(Constants.TYPE_MONTH) == 0) {
            spYearYear.setVisibility(View.VISIBLE);
            layoutPeriodCompare.setVisibility(View.VISIBLE);
            spMonth.setVisibility(View.VISIBLE);
            spDay.setVisibility(View.GONE);
            if (enableCompare) {
                layoutCompareButton.setVisibility(View.VISIBLE);
                cbCompare.setVisibility(View.VISIBLE);
                if (compareChecked) {
                    spYearCompare.setVisibility(View.VISIBLE);
                    spMonthCompare.setVisibility(View.VISIBLE);
                } else {
                    spYearCompare.setVisibility(View.GONE);
                    spMonthCompare.setVisibility(View.GONE);

                }
            }
            layoutPeriod2.setVisibility(View.GONE);
            layoutPeriod1.setVisibility(View.VISIBLE);
        } else if (type.compareTo(Constants.TYPE_DAY) == 0) {
            spYearYear.setVisibility(View.VISIBLE);
            spMonth.setVisibility(View.VISIBLE);
            spDay.setVisibility(View.VISIBLE);
            layoutPeriod2.setVisibility(View.GONE);
            layoutPeriod1.setVisibility(View.VISIBLE);
            if (enableCompare) {
                layoutCompareButton.setVisibility(View.VISIBLE);
                cbCompare.setVisibility(View.VISIBLE);
                if (compareChecked) {
                    spYearCompare.setVisibility(View.VISIBLE);
                    spMonthCompare.setVisibility(View.VISIBLE);
                    spDayCompare.setVisibility(View.VISIBLE);
                } else {
                    spYearCompare.setVisibility(View.GONE);
                    spMonthCompare.setVisibility(View.GONE);
                    spDayCompare.setVisibility(View.GONE);
                }
            }
        } else if (type.compareTo(Constants.TYPE_BETWEEN) == 0) {
            if (enableCompare) {
                layoutCompareButton.setVisibility(View.GONE);
                cbCompare.setVisibility(View.GONE);
                layoutPeriodCompare.setVisibility(View.GONE);
                // Unchecking here fires the checkbox listener, which calls this method again for
                // the same type. The box is then already unchecked, so the nested call does not
                // recurse further.
                cbCompare.setChecked(false);
            }
            spYearYear.setVisibility(View.VISIBLE);
            spMonth.setVisibility(View.VISIBLE);
            spDay.setVisibility(View.VISIBLE);
            layoutPeriod2.setVisibility(View.VISIBLE);
            layoutPeriod1.setVisibility(View.VISIBLE);
        } else {
            layoutCompareButton.setVisibility(View.GONE);
            cbCompare.setVisibility(View.GONE);
            spYearYear.setVisibility(View.GONE);
            spMonth.setVisibility(View.GONE);
            spDay.setVisibility(View.GONE);
            layoutPeriod2.setVisibility(View.GONE);
            layoutPeriod1.setVisibility(View.GONE);
        }
        // This final step decides the compare layout's visibility for every type, overriding what
        // the branches set above.
        if (cbCompare.isChecked()) {
            layoutPeriodCompare.setVisibility(View.VISIBLE);
        } else {
            layoutPeriodCompare.setVisibility(View.GONE);
        }
    }

    /**
     * The window size is set after super.onStart, when the dialog window exists, so it replaces
     * the default dialog size.
     */
    @Override
    public void onStart() {
        super.onStart();

        // A fixed 320 by 320 dp box, converted to pixels for the current screen density.
        int height = dpToPixels(320);
        int width = dpToPixels(320);
        getDialog().getWindow().setLayout(width, height);

    }

    /**
     * Converts density-independent pixels to physical pixels using the display density.
     */
    int dpToPixels(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 320 dp at density 1.5 gives
        // 480.5, which becomes 480, and at density 2.0 gives 640.5, which becomes 640.
        return (int) (dp * scale + 0.5f);
    }
}

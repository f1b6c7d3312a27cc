package com.jalnoria.eber.driver.utils;

import com.jalnoria.eber.driver.models.datamodels.WeekData;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The weeks (Monday to Sunday) that touch a year, for the week picker.
 */
public class WeekDataProvider {

    /**
     * A new list on every call.
     */
    public ArrayList<WeekData> getWeeksOfYear(int year) {
        ArrayList<WeekData> weeks = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        // Back to the Monday of the week that holds the first of January.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        while (calendar.get(Calendar.YEAR) <= year) {
            WeekData weekData = new WeekData();
            weekData.setStartDate(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            weekData.setEndDate(calendar.getTime());
            weeks.add(weekData);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            if (calendar.get(Calendar.YEAR) > year) {
                break;
            }
        }
        return weeks;
    }
}

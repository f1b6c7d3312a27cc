package com.jalnoria.eber.driver.models.datamodels;

import java.util.Date;

/**
 * One week of a year for the week picker, from its first to its last day.
 */
public class WeekData {

    private Date startDate;
    private Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}

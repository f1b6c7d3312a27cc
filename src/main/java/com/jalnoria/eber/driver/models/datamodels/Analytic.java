/*
 * Title and display value of one cell in the analytics list shown by AnalyticAdapter; both are
 * Strings, so numbers are formatted before setValue.
 */
package com.jalnoria.eber.driver.models.datamodels;

public class Analytic {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * One invoice line with title, subtitle and price as Strings, filled through setters; the price is
 * already formatted text.
 */
package com.jalnoria.eber.driver.models.datamodels;

public class Invoice {

    private String title;
    private String subTitle;
    private String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

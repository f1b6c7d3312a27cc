/*
 * One row inside an earnings section: a main title, a title and a price, all Strings set in code
 * through setters, since no field is annotated for JSON.
 */
package com.jalnoria.eber.driver.models.datamodels;

public class EarningData {

    private String titleMain;
    private String title;
    private String price;

    public String getTitleMain() {
        return titleMain;
    }

    public void setTitleMain(String titleMain) {
        this.titleMain = titleMain;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

/*
 * A day's forecast values, held as strings exactly as received. ForecastAdapter copies day, date,
 * temp and text into its row without formatting, so any units or date style come from the source.
 */
package com.valtatec.duterte.models;

public class Forecast {
    private String code;
    private String day;
    private String date;
    private String temp;
    private String text;

    public Forecast(String code, String day, String date, String temp, String text) {
        this.code = code;
        this.day = day;
        this.date = date;
        this.temp = temp;
        this.text = text;
    }

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getTemp() {
        return temp;
    }

    public String getText() {
        return text;
    }
}

/*
 * Code and rate pair. rate stays text and must parse as a double when RateAdapter multiplies it.
 */
package com.valtatec.duterte.models;

public class CurrencyRate {
    private String code;
    private String rate;

    public CurrencyRate(String code, String rate) {
        this.code = code;
        this.rate = rate;
    }

    public String getCode() {
        return code;
    }

    public String getRate() {
        return rate;
    }
}

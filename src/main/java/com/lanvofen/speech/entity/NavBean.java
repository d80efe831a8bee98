/*
 * Holds an arrival value in two separate string fields, _arrival and arrival, each with its own
 * accessors and never synced.
 */
package com.lanvofen.speech.entity;

public class NavBean {

    private String _arrival;
    private String arrival;

    public String get_arrival() {
        return _arrival;
    }

    public void set_arrival(String _arrival) {
        this._arrival = _arrival;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }
}

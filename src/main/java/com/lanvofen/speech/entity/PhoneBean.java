/*
 * Holds a phone number in two independent string fields, _number and number, each with its own
 * accessors.
 */
package com.lanvofen.speech.entity;

public class PhoneBean {

    private String _number;
    private String number;

    public String get_number() {
        return _number;
    }

    public void set_number(String _number) {
        this._number = _number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

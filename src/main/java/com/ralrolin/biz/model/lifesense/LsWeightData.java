/*
 * Holds one weight measurement: bridge id, measurement date, page, user number, weight, body-fat
 * value, two resistance readings and a BMI string. Numbers that may be absent are boxed Doubles
 * and keep null; page and user number are ints and read 0 when unset. Only the BMI getter alters
 * what it returns.
 */
package com.ralrolin.biz.model.lifesense;

import android.text.TextUtils;

import java.io.Serializable;

public class LsWeightData implements Serializable {
    /**
     * Bridge id and measurement date are kept as plain strings; nothing here parses the date.
     */
    private String bridge_id;
    private String measurement_date;
    private int page;
    /**
     * Boxed like weight and the resistance readings, so getPbf can return null, and unboxing that
     * into a double would throw NullPointerException.
     */
    private Double pbf;
    private Double resistance_50k;
    private int user_no;
    private Double weight;

    /**
     * An object whose BMI is never set reads "00.0", not the "0.0" fallback getBmi uses.
     */
    private String bmi = "00.0";


    /**
     * Declared apart from resistance_50k but handled the same: boxed, no default, may be null.
     */
    private Double resistance_5k;

    public String getBridge_id() {
        return bridge_id;
    }

    public void setBridge_id(String bridge_id) {
        this.bridge_id = bridge_id;
    }

    public String getMeasurement_date() {
        return measurement_date;
    }

    public void setMeasurement_date(String measurement_date) {
        this.measurement_date = measurement_date;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Double getPbf() {
        return pbf;
    }

    public void setPbf(Double pbf) {
        this.pbf = pbf;
    }

    public Double getResistance_50k() {
        return resistance_50k;
    }

    public void setResistance_50k(Double resistance_50k) {
        this.resistance_50k = resistance_50k;
    }

    public Double getResistance_5k() {
        return resistance_5k;
    }

    public void setResistance_5k(Double resistance_5k) {
        this.resistance_5k = resistance_5k;
    }

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getBmi() {
        // TextUtils.isEmpty is true for null and for "", so setBmi(null) or setBmi("") both make
        // this return "0.0", while a value such as "21.5" comes back unchanged; the stored field
        // itself is left as set.
        return TextUtils.isEmpty(bmi) ? "0.0" : bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }
}

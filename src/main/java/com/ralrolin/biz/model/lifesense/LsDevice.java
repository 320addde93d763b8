/*
 * Device holder that can be filled from a reply or through its setters and passed on in an Intent.
 */
package com.ralrolin.biz.model.lifesense;

import java.io.Serializable;

/**
 * A scale or other IoT device of the user; travels to the weight screens in an Intent.
 */
public class LsDevice implements Serializable {
    private String device_id;
    private String device_name;
    /**
     * An int here, while DeviceService.bindingDevice sends device_type as a string.
     */
    private int device_type;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDevice_type() {
        return device_type;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }
}

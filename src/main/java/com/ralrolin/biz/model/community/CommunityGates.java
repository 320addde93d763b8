/*
 * Read-only gate entry parsed from the server, used as an element of GatesResult.data.
 */
package com.ralrolin.biz.model.community;

/**
 * A gate the room may open. binding_type 1 is a unit gate (named with building and unit), 3 a
 * community gate.
 */
public class CommunityGates {
    private String gate_id;
    private String gate_name;
    /**
     * building_name and unit_name belong with unit gates (type 1).
     */
    private String building_name;
    private String unit_name;
    /**
     * Other binding_type values are not described. An absent value reads as 0.
     */
    private int binding_type;

    public String getGate_id() {
        return gate_id;
    }

    public String getGate_name() {
        return gate_name;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public int getBinding_type() {
        return binding_type;
    }
}

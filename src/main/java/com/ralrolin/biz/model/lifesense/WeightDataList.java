/*
 * One page of a weight query, as returned for DeviceService.weightDatas.
 */
package com.ralrolin.biz.model.lifesense;

import java.util.List;

/**
 * One page of weights: total is the server's count of all readings, rows this page.
 */
public class WeightDataList {
    private int total;
    /**
     * Can be null or shorter than the page size on the last page.
     */
    private List<LsWeightData> rows;

    public int getTotal() {
        return total;
    }

    public List<LsWeightData> getRows() {
        return rows;
    }
}

/*
 * Shipment tracking response with its own success flag: list holds LogisticsInformation steps,
 * each an accept time and the station text for that step.
 */
package com.midalor.entity;

import java.util.List;

/**
 * 物流轨迹；自带 success，不继承 BaseBean。
 */
public class LogisticsInformationsResponse {
    /**
     * False unless set, so a missing flag reads the same as a failed request.
     */
    private boolean success;
    private List<LogisticsInformation> list;

    public boolean isSuccess() {
        return success;
    }

    public List<LogisticsInformation> getList() {
        return list;
    }

    public static class LogisticsInformation {
        private String acceptTime;
        private String acceptStation;

        public String getAcceptTime() {
            return acceptTime;
        }

        public String getAcceptStation() {
            return acceptStation;
        }
    }
}

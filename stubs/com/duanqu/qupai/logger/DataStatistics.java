/*
 * Stand-in for the live recorder SDK's (QuPai) statistics logger; only its report listener type.
 * A stand-in, not the SDK.
 */
package com.duanqu.qupai.logger;

public class DataStatistics {

    public interface ReportListener {
        void onInfoReport();
    }
}

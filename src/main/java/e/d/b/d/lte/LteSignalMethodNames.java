/*
 * Groups alternative getter method name strings into one array per LTE signal value: RSRP, RSRQ,
 * RSSNR and CQI.
 */
package e.d.b.d.lte;

public final class LteSignalMethodNames {
    public static final String[] lteRsrpNames = {"getLteRsrp", "getHtcLteRsrp", "getLteRSRP"};
    public static final String[] lteRsrqNames = {"getLteRsrq", "getHtcLteRsrq", "getLteRSRQ"};
    public static final String[] lteRssnrNames = {"getLteRssnr", "getLteSnr", "getLteRSSNR"};
    public static final String[] lteCqiNames = {"getLteCqi", "getltecqi"};
}

package com.motorola.camera.instrumentreport;

/**
 * Holder class, so the accessor is built on first use of INSTANCE.
 */
public abstract class InstrumentReportDBAccessor$LazyLoader {

    public static final InstrumentReportDBAccessor INSTANCE = new InstrumentReportDBAccessor();
}

/*
 * Holds a request's identifier, which is fixed when the header is built, and its record bounds,
 * which are set afterwards through the setters. The index is read from the identifier.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow;

/**
 * A request's identifier and the range of records it covers, [startRecord, endRecord).
 */
public class MicroFlowRequestHeader {

    private final MicroFlowIdentifier identifier;
    /**
     * Both bounds stay 0 until they are set, which gives an empty range.
     */
    private long startRecord;
    private long endRecord;

    public MicroFlowRequestHeader(MicroFlowIdentifier identifier) {
        this.identifier = identifier;
    }

    public int getIndex() {
        return identifier.getIndex();
    }

    public long getStartRecord() {
        return startRecord;
    }

    public void setStartRecord(long startRecord) {
        this.startRecord = startRecord;
    }

    public long getEndRecord() {
        return endRecord;
    }

    public void setEndRecord(long endRecord) {
        this.endRecord = endRecord;
    }
}

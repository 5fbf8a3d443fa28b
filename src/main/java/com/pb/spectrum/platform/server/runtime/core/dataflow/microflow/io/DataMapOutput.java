package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.io;

import com.g1.dcg.stage.DataMap;

/**
 * Where a stage writes its records.
 */
public interface DataMapOutput {

    void write(DataMap dataMap);

    void close();

    /**
     * Number of records written, as counted by the implementation.
     */
    long getTotalRecords();
}

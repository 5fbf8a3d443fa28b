/*
 * Splits a stream of DataMap records into batches, writes each batch through an output obtained
 * from the request strategy, and submits each finished batch to the MicroFlowExecutor as a
 * MicroFlowRequest. The first write opens the first output. Once a batch holds batchSize records,
 * reset closes that output, builds a header with the batch's record range, submits it and opens
 * the next output. When a group field is named, a full batch keeps growing until that field's
 * value changes. close submits the last batch through reset and then tells the executor that
 * sending is complete.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.controller.impl;

import com.g1.dcg.server.perfmon.Monitor;
import com.g1.dcg.server.perfmon.MonitorFactory;
import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowIdentifier;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowRequest;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowRequestHeader;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.io.DataMapOutput;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.strategy.MicroflowRequestStrategy;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataMapWriter Implementation that batches up records and writes them to the output pipe(s) provided by the request strategy
 * At the end of a batch it creates and submits a new {@link MicroFlowRequestHeader}/{@link MicroFlowRequest}
 */
public class BatchedDataMapOutput implements DataMapOutput {

    private static final Logger logger = LoggerFactory.getLogger(BatchedDataMapOutput.class);

    private final MicroflowRequestStrategy microflowRequestStrategy;
    private final String groupFieldName;
    private final String flowId;
    private final String stageId;

    private final MicroFlowExecutor microFlowExecutor;

    /**
     * Number of batches submitted so far; createIdentifier uses it as the index of every
     * identifier.
     */
    private int groupCount = 0;
    private boolean closed = false;
    private Object currentGroupValue;

    private final int batchSize;
    /**
     * Records in the current batch, set back to zero when a new batch opens, while totalRecords
     * keeps counting across all batches.
     */
    private long count;

    private DataMapOutput dataMapOutput;

    private long totalRecords;

    /**
     * Value of totalRecords where the current batch began; it becomes the header's start record.
     */
    private long groupStartRecord;

    public BatchedDataMapOutput(MicroflowRequestStrategy microflowRequestStrategy, int batchSize, String groupFieldName, MicroFlowExecutor microFlowExecutor, String flowId, String stageId) {
        this.microflowRequestStrategy = microflowRequestStrategy;
        this.batchSize = batchSize;

        this.groupFieldName = groupFieldName;
        this.microFlowExecutor = microFlowExecutor;
        this.flowId = flowId;
        this.stageId = stageId;
    }

    @Override
    public void write(DataMap dataMap)  {
        if (dataMap == null) {
            throw new IllegalArgumentException("dataMap cannot be null");
        } else if (closed) {
            throw new IllegalStateException("BatchedDataMapWriter is already closed");
        }

        if (dataMapOutput == null) {
            dataMapOutput = microflowRequestStrategy.createRequestOutput(createIdentifier());
        }

        if (groupFieldName != null && !"".equals(groupFieldName)) {
            Object newGroupValue = dataMap.get(groupFieldName);
            // Example with batchSize 3 and group values A, A, A, A, B: the fourth A arrives with
            // count 3 but the same value, so it joins the batch; B differs, so the four-record
            // batch is submitted with start 0 and end 4 before B is written.
            if ( count >= batchSize && !checkEquality(newGroupValue, currentGroupValue)) {
                reset();
            }
            currentGroupValue = newGroupValue;
        } else if (count >= batchSize) {
            reset();
        }

        count ++;
        totalRecords ++;

        dataMapOutput.write(dataMap);
    }

    @Override
    public void close()  {
        if (closed) {
            return;
        }

        logger.debug("Closing");

        closed = true;

        // Flushes the last partial batch; closed is already true, so reset opens no new output,
        // and if nothing was ever written there is no output to submit.
        reset();

        microFlowExecutor.sendingComplete();
    }

    /**
     * The end record is totalRecords at this moment and the next start is set to the same value,
     * so ranges are half-open and each batch starts where the previous one ended.
     */
    private void reset() {
        long groupEndRecord = 0;
        if (dataMapOutput != null) {
            dataMapOutput.close();
            groupEndRecord = totalRecords;

            groupCount ++;

            MicroFlowRequestHeader header = new MicroFlowRequestHeader(createIdentifier());
            header.setStartRecord(groupStartRecord);
            header.setEndRecord(groupEndRecord);

            MicroFlowRequest<Serializable> request = new MicroFlowRequest<Serializable>(header, microflowRequestStrategy.createRequestPayload(dataMapOutput));

            // The monitor times only the submit call.
            Monitor monitor = MonitorFactory.createMonitor("microFlowExecutor");
            logger.debug("Submitting MicroFlowRequest: {}", header.getIndex());
            monitor.start();
            microFlowExecutor.submit(request);
            monitor.stop();
            logger.debug("Submitted MicroFlowRequest: {}", header.getIndex());
        }

        if (!closed) {
            // eagerly create the output for the next batch
            count = 0;
            groupStartRecord = groupEndRecord;
            dataMapOutput = microflowRequestStrategy.createRequestOutput(createIdentifier());
        }
    }

    /**
     * Two nulls count as the same group; a null against a non-null value does not.
     */
    private boolean checkEquality(Object newValue, Object oldValue) {
        if (newValue == null) {
            return oldValue == null;
        }

        return newValue.equals(oldValue);
    }

    private MicroFlowIdentifier createIdentifier() {
        return new MicroFlowIdentifier(flowId, stageId, groupCount);
    }

    @Override
    public long getTotalRecords() {
        return totalRecords;
    }
}

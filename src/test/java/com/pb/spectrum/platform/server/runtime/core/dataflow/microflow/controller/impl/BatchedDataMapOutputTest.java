/*
 * Tests BatchedDataMapOutput by feeding it numbered records and checking the requests it hands to
 * a stub executor. The stub strategy gives each batch its own BatchOutput, whose list of record
 * ids becomes that request's payload. The stub executor stores every submitted request in order
 * and counts its sendingComplete calls. requests() turns the stored requests into "start-end
 * payload" strings, so each test can compare the whole batch split in one assertion.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.controller.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowIdentifier;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowRequest;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.io.DataMapOutput;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.strategy.MicroflowRequestStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BatchedDataMapOutputTest {

    /**
     * Requests are kept in submission order, so the expected lists in the tests also check the
     * order in which batches are sent.
     */
    private final List<MicroFlowRequest<Serializable>> sent = new ArrayList<>();
    private int completions;

    /** Keeps the ids of the records of one batch; they are the batch's payload. */
    private static class BatchOutput implements DataMapOutput {
        private final ArrayList<Object> ids = new ArrayList<>();

        public void write(DataMap dataMap) {
            // The "id" value is the record's position in the writeAndClose arguments, so each
            // payload lists which inputs went into that batch.
            ids.add(dataMap.get("id"));
        }

        public void close() {
        }

        public long getTotalRecords() {
            return ids.size();
        }
    }

    private final MicroflowRequestStrategy strategy = new MicroflowRequestStrategy() {
        public DataMapOutput createRequestOutput(MicroFlowIdentifier identifier) {
            return new BatchOutput();
        }

        public Serializable createRequestPayload(DataMapOutput output) {
            // The payload is the output's own id list, so its toString gives the "[0, 1, 2]" form
            // that requests() compares.
            return ((BatchOutput) output).ids;
        }
    };

    private final MicroFlowExecutor executor = new MicroFlowExecutor() {
        public void submit(MicroFlowRequest<Serializable> request) {
            sent.add(request);
        }

        public void sendingComplete() {
            completions++;
        }
    };

    /**
     * Record ids run 0 to n-1, and record i carries groups[i] under the "group" key, whether or
     * not groupFieldName names that field.
     */
    private BatchedDataMapOutput writeAndClose(int batchSize, String groupFieldName, String... groups) {
        BatchedDataMapOutput output = new BatchedDataMapOutput(strategy, batchSize, groupFieldName, executor, "flow", "stage");
        for (int id = 0; id < groups.length; id++) {
            DataMap record = new DataMap();
            record.put("id", id);
            record.put("group", groups[id]);
            output.write(record);
        }
        output.close();
        return output;
    }

    private List<String> requests() {
        // The end is one past the last id, so the batch holding records 0, 1 and 2 shows as "0-3
        // [0, 1, 2]".
        return sent.stream().map(r -> r.getHeader().getStartRecord() + "-" + r.getHeader().getEndRecord() + " " + r.getPayload())
                .collect(Collectors.toList());
    }

    @Test
    void sendsOneRequestPerBatchThenCompletes() {
        // Seven records with a batch size of 3 give two full batches and a final batch of one;
        // close sends that last batch and calls sendingComplete once.
        writeAndClose(3, null, "a", "a", "a", "a", "a", "a", "a");
        assertEquals(List.of("0-3 [0, 1, 2]", "3-6 [3, 4, 5]", "6-7 [6]"), requests());
        assertEquals(1, completions);
    }

    @Test
    void cutsAFullBatchOnlyWhereTheGroupValueChanges() {
        // Records 0 and 1 fill the batch, but record 2 is still "a", so it joins them; "b" then
        // starts 3-5; that batch is full and the null group differs, so record 5 goes alone.
        writeAndClose(2, "group", "a", "a", "a", "b", "b", null);
        assertEquals(List.of("0-3 [0, 1, 2]", "3-5 [3, 4]", "5-6 [5]"), requests());
    }

    @Test
    void rejectsANullRecordAndAWriteAfterClose() {
        BatchedDataMapOutput output = writeAndClose(3, null, "a");
        // After close, a write of a non-null record throws IllegalStateException, and a null
        // record throws IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> output.write(new DataMap()));
        assertThrows(IllegalArgumentException.class, () -> output.write(null));
        // The second close leaves completions at 1, so sendingComplete is not called again.
        output.close();
        assertEquals(1, completions);
    }
}

package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow;

/**
 * Names one micro-flow request: the flow, the stage that sends it and its index.
 */
public class MicroFlowIdentifier {

    private final String flowId;
    private final String stageId;
    private final int index;

    public MicroFlowIdentifier(String flowId, String stageId, int index) {
        this.flowId = flowId;
        this.stageId = stageId;
        this.index = index;
    }

    /**
     * This index is what MicroFlowRequestHeader.getIndex returns.
     */
    public int getIndex() {
        return index;
    }
}

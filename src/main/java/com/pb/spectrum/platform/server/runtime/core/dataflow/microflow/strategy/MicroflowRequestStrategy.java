package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.strategy;

import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowIdentifier;
import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.io.DataMapOutput;

import java.io.Serializable;

/**
 * Makes the output that one micro-flow request's records are written to, and the request payload
 * from it; handed in by the engine that runs micro-flows.
 */
public interface MicroflowRequestStrategy {

    DataMapOutput createRequestOutput(MicroFlowIdentifier identifier);

    /**
     * Builds the Serializable payload sent with a request from an output that createRequestOutput
     * returned.
     */
    Serializable createRequestPayload(DataMapOutput output);
}

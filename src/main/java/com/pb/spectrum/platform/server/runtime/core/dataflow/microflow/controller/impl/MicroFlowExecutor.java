package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.controller.impl;

import com.pb.spectrum.platform.server.runtime.core.dataflow.microflow.MicroFlowRequest;

import java.io.Serializable;

/**
 * Runs the micro-flow requests it is sent; handed in by the engine that runs micro-flows.
 */
public interface MicroFlowExecutor {

    void submit(MicroFlowRequest<Serializable> request);

    /**
     * Signals to the executor that sending has finished, after the submits.
     */
    void sendingComplete();
}

/*
 * Pairs a micro-flow request's header, which names the request and gives its record range, with a
 * serializable payload; both are fixed when the request is built.
 */
package com.pb.spectrum.platform.server.runtime.core.dataflow.microflow;

import java.io.Serializable;

public class MicroFlowRequest<T extends Serializable> {

    private final MicroFlowRequestHeader header;
    private final T payload;

    public MicroFlowRequest(MicroFlowRequestHeader header, T payload) {
        this.header = header;
        this.payload = payload;
    }

    public MicroFlowRequestHeader getHeader() {
        return header;
    }

    public T getPayload() {
        return payload;
    }
}

package com.pb.spectrum.api.fileserver;

import java.net.URL;

/**
 * A file-server plug-in; handed in by the server.
 */
public interface FileServer {

    /**
     * Declared to throw any Exception, so callers must catch Exception to report a failed test.
     */
    void testConnection(URL url) throws Exception;
}

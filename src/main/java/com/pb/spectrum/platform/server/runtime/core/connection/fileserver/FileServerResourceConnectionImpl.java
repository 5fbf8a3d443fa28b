/*
 * Wraps a FileServer and the "url" entry of a connection's option map, so that the connection can
 * be tested against that URL.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.fileserver;

import com.pb.spectrum.api.fileserver.FileServer;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.metadataconnection.FileServerResourceConnection;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServerResourceConnectionImpl implements FileServerResourceConnection {

    Logger logger = LoggerFactory.getLogger(FileServerResourceConnectionImpl.class);
    FileServer fileServer;
    String url;

    public FileServerResourceConnectionImpl(Map<String, Serializable> options, FileServer fileServer) {
        this.fileServer = fileServer;
        // A missing "url" option leaves url null, and test() then fails when building the URL.
        url = (String)options.get("url");
    }

    @Override
    public boolean test() throws ResourceConnectionException {

        // The caller's context class loader is saved here so it can be put back after the test
        // switches to the file server's loader.
        ClassLoader currentContextCl = Thread.currentThread().getContextClassLoader();
        try {

            FileServer fs = getFileServer();
            // The file server's own class loader is the context loader while testConnection runs
            // and the URL is built.
            Thread.currentThread().setContextClassLoader(fs.getClass().getClassLoader());
            fs.testConnection(new URL(url));

        } catch (Exception e) {
            // Any failure, including a malformed or null URL, is logged at info level and replaced
            // by a generic refusal; the original exception is not chained.
            logger.info(e.getMessage());
            throw new ResourceConnectionException("Connection refused: connect");
        }
        finally {
            if (currentContextCl != null)
                Thread.currentThread().setContextClassLoader(currentContextCl);
        }
        return true;
    }

    @Override
    public FileServer getFileServer() throws ResourceConnectionException {
		return fileServer;
	}
}

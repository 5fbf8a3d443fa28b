/*
 * A browsable connection backed by a JDBC DataSource that also gives its identifier quote string
 * and a translator name.
 */
package com.pb.spectrum.api.metadata.connection.metadataconnection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;

import javax.sql.DataSource;

public interface JDBCConnection extends MetaDataConnection {

    DataSource getDataSource() throws ResourceConnectionException;

    String getQuoteIdentifier() throws ResourceConnectionException;

    String getTranslator();
}

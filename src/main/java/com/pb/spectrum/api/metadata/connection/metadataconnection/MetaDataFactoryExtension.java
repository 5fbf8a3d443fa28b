package com.pb.spectrum.api.metadata.connection.metadataconnection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactoryExtension;

/**
 * Factory extension that names the query translator for a database product.
 */
public interface MetaDataFactoryExtension extends ResourceConnectionFactoryExtension {

    String getTranslatorName(String productName);
}

/*
 * Resolves resource connections from stored connection definitions and creates, resets or inspects
 * them through the factory registered for each connection type. Definitions and types come from
 * the configuration provider, and the runtime manager maps a type to its registration and factory.
 * createConnection builds the option map from either a named definition or the caller's options.
 * Its typed variant wraps the result in a dynamic proxy that runs each call under the connection's
 * own class loader. The schema methods open such a proxied MetaDataConnection, query it and close
 * it afterwards, and factory extensions sit in a concurrent map keyed by name.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.impl;

import com.pb.spectrum.api.metadata.connection.ResourceConnection;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactoryExtension;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionInfo;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.runtime.api.resource.ResourceConnectionRegistration;
import com.pb.spectrum.platform.server.runtime.core.connection.ResourceConnectionRuntimeManager;
import com.pb.spectrum.platform.server.runtime.core.connection.RuntimeExtensionFactoryProvider;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.resource.ResourceException;

public class ResourceConnectionFactoryProviderImpl implements ResourceConnectionProvider, RuntimeExtensionFactoryProvider {
	
    private ResourceConnectionRuntimeManager resourceConnectionRuntimeManager;
    private ResourceConnectionConfigurationProvider resourceConnectionConfigurationProvider;
    /**
     * Extensions are keyed by name. Registering a name again replaces the earlier extension, and a
     * lookup of an unregistered name returns null.
     */
    private ConcurrentMap<String, ResourceConnectionFactoryExtension> factoryExtensions = new ConcurrentHashMap<>();

    public void setResourceConnectionRuntimeManager(ResourceConnectionRuntimeManager resourceConnectionRuntimeManager) {
        this.resourceConnectionRuntimeManager = resourceConnectionRuntimeManager;
    }

    public void setResourceConnectionConfigurationProvider(ResourceConnectionConfigurationProvider resourceConnectionConfigurationProvider) {
        this.resourceConnectionConfigurationProvider = resourceConnectionConfigurationProvider;
    }

	@Override
	public void registerFactoryExtension(String name, ResourceConnectionFactoryExtension factoryExtension)
	{
		factoryExtensions.put(name, factoryExtension);
	}

	@Override
	public ResourceConnectionFactoryExtension getFactoryExtension(String name)
	{
		return factoryExtensions.get(name);
	}

	@Override
	public Collection<String> listConnectionNames(String resourceConnectionTypeName) {

        List<String> names = new ArrayList<>();
        // Every definition is scanned, and the names whose type name equals the argument are kept;
        // no match yields an empty list.
        for (ResourceConnectionDefinition definition: resourceConnectionConfigurationProvider.listResourceConnectionDefinitions()) {
            if (definition.getResourceConnectionType().getName().equals(resourceConnectionTypeName) ) {
                names.add(definition.getName());
            }
        }
        return names;
	}

	@Override
	public Collection<ResourceConnectionType> getConnectionTypes(String connectionName) {
		List<ResourceConnectionType> result = new ArrayList<>();
		// Every definition with this name adds its type, so the list can hold more than one entry,
		// or none.
		for (ResourceConnectionDefinition definition: resourceConnectionConfigurationProvider.listResourceConnectionDefinitions()) {
			if (definition.getName().equals(connectionName))
				result.add(definition.getResourceConnectionType());
		}
		return result;
	}

	@Override
	public ResourceConnectionType getConnectionType(String resourceConnectionTypeName) {
		// Only definitions are searched, so a configured type with no defined connection yields
		// null here.
		for (ResourceConnectionDefinition definition: resourceConnectionConfigurationProvider.listResourceConnectionDefinitions()) {
			if(definition.getResourceConnectionType().getName().equals(resourceConnectionTypeName))
				return definition.getResourceConnectionType();
		}
		return null;
	}

	@Override
	public ResourceConnection createConnection(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options) throws ResourceConnectionException {

		ResourceConnectionDefinition definition = null;

		// When a name is given, a definition must exist for that type and name, or the call fails
		// here.
		if (connectionDefName != null) {
            definition = resourceConnectionConfigurationProvider.getResourceConnectionDefinitionByName(resourceConnectionTypeName, connectionDefName);
            if (definition == null)
                throw new ResourceConnectionException("No connection found with name " + connectionDefName);
        }
		
        // Without a name, the caller's options are the only source, so null options are rejected.
        if (definition == null && options == null) {
            throw new ResourceConnectionException("No connection found with name " + connectionDefName);
        }

        Map<String, Serializable> defOptions = new HashMap<>();
        // Stored definition options are used only when the caller passes none; a non-null caller
        // map replaces them entirely, even when a definition was found. For example, name "db1"
        // with null options uses db1's stored options, while "db1" with {url=x} passes only
        // {url=x} to the factory.
        if (definition != null && options == null) {
            for (ResourceConnectionDefinition.OptionValue op : definition.getOptions()) {
                defOptions.put(op.getName(), op.getValue());
            }
        } else {
            defOptions = options;
        }
		
		// The type is found by name among all configured types; Optional.get throws
		// NoSuchElementException when no type matches.
		ResourceConnectionType type = resourceConnectionConfigurationProvider.getResourceConnectionTypes().stream()
		.filter(t -> t.getName().equals(resourceConnectionTypeName))
		.findFirst()
		.get();

        ResourceConnectionRegistration registration = resourceConnectionRuntimeManager.getResourceConnectionRegistration(type);

        // The factory receives the definition name, which may be null, together with the resolved
        // options.
        return registration.getFactory().createConnection(connectionDefName, defOptions);
	}

	public ResourceConnectionInfo getConnectionById(String connectionId) throws ResourceConnectionException {

		List<ResourceConnectionDefinition> connectionDefinitions = resourceConnectionConfigurationProvider.listResourceConnectionDefinitions();

        // Unlike createConnection, this looks the definition up by id across all types and always
        // uses its stored options.
        ResourceConnectionDefinition connectionDefinition = connectionDefinitions.stream()
                .filter((resourceConnectionDefinition) -> resourceConnectionDefinition.getId().equals(connectionId))
                .findFirst()
                .orElseThrow(() -> new ResourceConnectionException("No connection found with id " + connectionId));

        Map<String, Serializable> defOptions = new HashMap<>();
        for (ResourceConnectionDefinition.OptionValue op : connectionDefinition.getOptions()) {
            defOptions.put(op.getName(), op.getValue());
        }

        return new ResourceConnectionInfo(
                connectionDefinition.getId(),
                connectionDefinition.getName(),
                connectionDefinition.getResourceConnectionType(),
                defOptions);
	}

	@Override
	public <T extends ResourceConnection> T createConnection(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options, Class<T> type) throws ResourceConnectionException {

		ResourceConnection connection = createConnection(resourceConnectionTypeName, connectionDefName, options);

		// The proxy implements only the requested interface under that interface's class loader,
		// so the result can be cast to T even when the connection class was loaded by another
		// loader.
		Object proxyConnection = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {

			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(connection.getClass().getClassLoader());
				
	            // Each call is matched by name and parameter types to a public method on the
	            // connection's runtime class; the lookup fails if that class has no such method.
	            Method connectionMethod = connection.getClass().getMethod(method.getName(), method.getParameterTypes());
	             
	            return connectionMethod.invoke(connection, args);
			} catch (InvocationTargetException e) {
				// Unwrapping the reflection wrapper rethrows the connection's own exception, so
				// callers see the exception types the interface declares.
				throw e.getCause();
			}
			finally {
				// The previous context loader is restored even when the call throws, so the thread
				// does not stay on the connection's loader.
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}
	    });

		return (T) proxyConnection;
	}

	@Override
	public void resetConnection(String resourceConnectionTypeName, String connectionName, Map<String, Serializable> options) throws ResourceConnectionException {
		
		// The definition and options are resolved by the same rules as in createConnection before
		// being handed to the type's factory for reset.
		ResourceConnectionDefinition definition = null;

		if (connectionName != null) {
            definition = resourceConnectionConfigurationProvider.getResourceConnectionDefinitionByName(resourceConnectionTypeName, connectionName);
            if (definition == null)
                throw new ResourceConnectionException("No connection found with name " + connectionName);
        }
		
        if (definition == null && options == null) {
            throw new ResourceConnectionException("No connection found with name " + connectionName);
        }

        Map<String, Serializable> defOptions = new HashMap<>();
        if (definition != null && options == null) {
            for (ResourceConnectionDefinition.OptionValue op : definition.getOptions()) {
                defOptions.put(op.getName(), op.getValue());
            }
        } else {
            defOptions = options;
        }
		
		ResourceConnectionType type = resourceConnectionConfigurationProvider.getResourceConnectionTypes().stream()
                											.filter(t -> t.getName().equals(resourceConnectionTypeName))
                											.findFirst()
                											.get();
		
        ResourceConnectionRegistration registration = resourceConnectionRuntimeManager.getResourceConnectionRegistration(type);
        registration.getFactory().resetConnection(connectionName, defOptions);
	}

	@Override
	public List<EntityInfo> getSchemaEntity(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options) throws ResourceConnectionException {
	    // Declared outside the try so that the finally block can close a connection that was
	    // created before getEntitySchema failed.
	    MetaDataConnection connection = null;
	    try {
	    	connection = createConnection(resourceConnectionTypeName, connectionDefName, options, MetaDataConnection.class);
	    	return connection.getEntitySchema();
        } finally {
            if (null != connection) {
                try {
                	// A ResourceException from close is ignored, so it cannot replace the returned
                	// schema or the original failure.
                	connection.close();
                } catch (ResourceException ignored) {
                }
            }
        }
	}

	@Override
	public Map<EntityInfo, EntityItem> getSchemaEntityMetadata(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options, EntityInfo entityInfo) throws ResourceConnectionException {
	    MetaDataConnection connection = null;
	    try {
	    	connection = createConnection(resourceConnectionTypeName, connectionDefName, options, MetaDataConnection.class);
	    	// The single requested entity is passed as a one-element list built with an anonymous
	    	// ArrayList subclass.
	    	return connection.getEntityMetadata(new ArrayList<EntityInfo>() {{ add(entityInfo);}});
        } finally {
            if (null != connection) {
                try {
                	connection.close();
                } catch (ResourceException ignored) {
                }
            }
        }
	}
}

/*
 * Keeps JDBC driver registrations by name and creates each java.sql.Driver only when getDriver
 * first asks for it, caching it in a second map. registerDriver only stores the registration.
 * unregisterDriver drops the registration and any cached Driver, and evicts data source cache
 * entries whose driverName search attribute matches. The factory and cache setters must be called
 * before getDriver creates a driver or unregisterDriver runs, because those paths use them.
 */
package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.impl;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverFactory;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeException;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeManager;

import java.sql.Driver;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Direction;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;

public class JdbcDriverRuntimeManagerImpl implements JdbcDriverRuntimeManager {

    //
    // Internal state
    //
    private Map<String, Driver> drivers;
    /**
     * Keyed by registration name; registering the same name again replaces the stored
     * registration, but a Driver already created under that name stays in drivers until
     * unregisterDriver.
     */
    private Map<String, JdbcDriverRegistration> driverRegistrations;

    //
    // Internal Dependencies
    //
    private JdbcDriverFactory jdbcDriverFactory;
    private Ehcache dataSourceCache;


    public JdbcDriverRuntimeManagerImpl() {
        this.drivers = new ConcurrentHashMap<>();
        this.driverRegistrations = new ConcurrentHashMap<>();
    }

    //
    // Configuration Setters
    //
    public void setJdbcDriverFactory(JdbcDriverFactory jdbcDriverFactory) {
        this.jdbcDriverFactory = jdbcDriverFactory;
    }

    public void setDataSourceCache(Ehcache cache) {
        this.dataSourceCache = cache;
    }

    @Override
    public Driver getDriver(String name) throws JdbcDriverRuntimeException {

        // The assert runs only with assertions enabled; otherwise a null name reaches
        // ConcurrentHashMap.get, which throws NullPointerException.
        assert name != null : "name should not be null";

        Driver driver = drivers.get(name);

        if (driver != null) {
            return driver;
        }

        JdbcDriverRegistration registration = driverRegistrations.get(name);
        if (registration == null) {
            throw new JdbcDriverRuntimeException("Unable to find driver with name: " + name);
        }

        // A name with no registration fails above with JdbcDriverRuntimeException; a driver
        // created here is returned from the map by later calls.
        driver = jdbcDriverFactory.create(registration);
        drivers.put(name, driver);
        return driver;
    }

    @Override
    public JdbcDriverRegistration getDriverRegistration(String name) {
        return driverRegistrations.get(name);
    }

    @Override
    public void registerDriver(JdbcDriverRegistration registration) {

        assert registration != null: "registration should not be null";
        driverRegistrations.put(registration.getName(), registration);

    }

    @Override
    public void unregisterDriver(String name) {

        assert name != null: "name should not be null";

        driverRegistrations.remove(name);
        drivers.remove(name);

        // Removes every cached data source whose driverName attribute equals this name, so they
        // are dropped together with the driver; if the cache returns no such attribute, nothing is
        // evicted.
        Query query = dataSourceCache.createQuery();
        Attribute<String> driverNameAttr = dataSourceCache.getSearchAttribute("driverName");
        if(driverNameAttr != null) {
            query.includeKeys()
                    .addCriteria(driverNameAttr.eq(name))
                    .addOrderBy(driverNameAttr, Direction.DESCENDING);
            for (Result result : query.execute().all()) {
                dataSourceCache.removeElement(dataSourceCache.get(result.getKey()));
            }
        }
    }

    @Override
    public boolean isExisting(String driverName) {
        return driverRegistrations.get(driverName) != null;
    }
}

package com.pb.spectrum.platform.server.runtime.core.connection.jdbc.metadata;

import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataFactoryExtension;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl.JdbcDataSourceItemUrlParser;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Browses a database through its {@link DatabaseMetaData} as a tree of paths: "" holds the
 * schemas "/S", a schema holds one folder "/S/TYPE" per table type, and a folder holds the
 * entities "/S/TYPE/E" of that type.
 */
public class JdbcMetaDataProvider {

    /**
     * The children of the item at the given path; a non-empty filter is a JDBC name pattern for
     * the schemas or entities listed.
     */
    public Set<DataSourceItem> getSourceItems(DatabaseMetaData metaData, String path, String filter) throws SQLException {
        Set<DataSourceItem> items = new LinkedHashSet<>();
        // An empty filter becomes null, which DatabaseMetaData takes as no narrowing at all.
        String pattern = filter.isEmpty() ? null : filter;
        // Parsed with schema and folder segments and no default schema, so "" or "/" leaves the
        // schema null and lists the schemas.
        JdbcDataSourceItemUrlParser parser = new JdbcDataSourceItemUrlParser(path, true, true, null);
        if (parser.getSchema() == null) {
            try (ResultSet rs = metaData.getSchemas(null, pattern)) {
                while (rs.next()) {
                    // Schemas get the parent "", so their paths are "/S".
                    addItem(items, "", rs.getString("TABLE_SCHEM"));
                }
            }
        } else if (parser.getFolder() == null) {
            // getTableTypes takes no pattern, so the filter is ignored at this level.
            try (ResultSet rs = metaData.getTableTypes()) {
                while (rs.next()) {
                    addItem(items, path, rs.getString("TABLE_TYPE"));
                }
            }
        } else {
            // The folder is passed as the only table type. For example, "/SALES/TABLE" lists the
            // TABLE entities of SALES, and any entity segment is ignored here.
            try (ResultSet rs = metaData.getTables(null, parser.getSchema(), pattern, new String[] {parser.getFolder()})) {
                while (rs.next()) {
                    addItem(items, path, rs.getString("TABLE_NAME"));
                }
            }
        }
        // LinkedHashSet keeps the order in which the driver reported the items.
        return items;
    }

    /**
     * The entity at "/S/TYPE/E" with its columns in order, or null when it has none. The
     * extension and the flag are not needed to read the columns.
     */
    public EntityItem getSourceEntityMetaData(DatabaseMetaData metaData, String path, MetaDataFactoryExtension extension, boolean flag) throws SQLException {
        JdbcDataSourceItemUrlParser parser = new JdbcDataSourceItemUrlParser(path, true, true, null);
        EntityItem item = null;
        // A null column pattern returns every column. The entity is used as a JDBC name pattern,
        // so "_" or "%" in it also match other names.
        try (ResultSet rs = metaData.getColumns(null, parser.getSchema(), parser.getEntity(), null)) {
            while (rs.next()) {
                // The item is made on the first row only, so an entity that reports no columns
                // yields null.
                if (item == null) {
                    item = new EntityItem(parser.getEntity());
                }
                item.addColumn(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
            }
        }
        return item;
    }

    private static void addItem(Set<DataSourceItem> items, String parentPath, String label) {
        // Child path is the parent path, a slash and the label: "/SALES" and "TABLE" give
        // "/SALES/TABLE".
        items.add(new DataSourceItem(parentPath + "/" + label, label));
    }
}

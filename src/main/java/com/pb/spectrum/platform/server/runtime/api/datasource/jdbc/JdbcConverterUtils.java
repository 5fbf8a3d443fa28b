package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Turns a driver's connection-string template and a connection's options into a JDBC URL and
 * connection properties.
 */
public class JdbcConverterUtils {

    /**
     * Replaces each ${name} of the template with that option's value; placeholders without an
     * option stay as they are. A null template gives null.
     */
    public static String buildUrl(String template, Map<String, String> options) {
        if (template == null) {
            return null;
        }
        String url = template;
        for (Map.Entry<String, String> option : options.entrySet()) {
            // A null value leaves its placeholder in the URL, while an empty value removes it.
            if (option.getValue() != null) {
                // String.replace changes every occurrence, so a placeholder used twice is filled
                // twice.
                url = url.replace(placeholder(option.getKey()), option.getValue());
            }
        }
        return url;
    }

    /**
     * Keeps the options that the driver's parameters name.
     */
    public static Map<String, String> convertRuntimeOptions(List<JdbcDriverParameter> parameters, Map<String, String> options) {
        Map<String, String> result = new HashMap<>();
        for (JdbcDriverParameter parameter : parameters) {
            String value = options.get(parameter.getName());
            if (value != null) {
                // Null values and options that no parameter names are dropped; repeated parameter
                // names yield one entry.
                result.put(parameter.getName(), value);
            }
        }
        return result;
    }

    /**
     * The options that the template does not take as placeholders, as connection properties.
     */
    public static Properties buildConnectionProperties(String template, Map<String, String> options) {
        Properties properties = new Properties();
        options.forEach((name, value) -> {
            // With a null template, every option becomes a property. The check is textual, so an
            // option named in the template stays out even if buildUrl left its placeholder
            // unfilled.
            if (template == null || !template.contains(placeholder(name))) {
                // Properties rejects null values, so an option with a null value that is not in
                // the template throws NullPointerException here.
                properties.setProperty(name, value);
            }
        });
        return properties;
    }

    private static String placeholder(String name) {
        // For example, "host" gives "${host}". Both public builders use this, so they agree on
        // which options the template takes.
        return "${" + name + "}";
    }
}

// Host stand-in: reads the metadata of every part (tnd-metadata.properties on the class path): forms, operations, extensions, events, references.
package kd.bos.host;

// Forms: form.<formId>.plugins=fq.Class,... ; form.<formId>.entity=<entity> (default the form id) ;
// form.<formId>.controls=key:Type,... (Type a simple control class name; undeclared keys give null) ; form.<formId>.columns=col,... (list columns)
// Entities: table.<entity>=<table> (the entity's rows are stored in that table, with every other entity stored there)

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Meta {

    private static Map<String, String> entries;

    private Meta() {
    }

    private static synchronized Map<String, String> entries() {
        if (entries == null) {
            Map<String, String> all = new HashMap<>();
            try {
                Enumeration<URL> urls = Meta.class.getClassLoader().getResources("tnd-metadata.properties");
                while (urls.hasMoreElements()) {
                    Properties p = new Properties();
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        p.load(r);
                    }
                    for (String key : p.stringPropertyNames()) {
                        all.merge(key, p.getProperty(key).trim(), (a, b) -> a + "," + b);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            entries = all;
        }
        return entries;
    }

    public static String value(String key) {
        return entries().get(key);
    }

    /** a comma list, empty when the key is absent */
    public static List<String> list(String key) {
        List<String> out = new ArrayList<>();
        String v = value(key);
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** the entity a reference property points at (ref.entity.property), or null */
    public static String refEntity(String entity, String property) {
        return value("ref." + entity + "." + property);
    }

    /** new instances of the classes a key lists, in order */
    public static List<Object> instances(String key) {
        List<Object> out = new ArrayList<>();
        for (String cls : list(key)) {
            out.add(newInstance(cls));
        }
        return out;
    }

    public static Object newInstance(String cls) {
        try {
            return Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls, e);
        }
    }
}

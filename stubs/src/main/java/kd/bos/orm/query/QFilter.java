// Stand-in for the host platform: a filter tree (property, operator, value, joined with and/or) that the in-memory store evaluates on rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[] { "and", other });
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[] { "or", other });
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public QFilter copy() {
        QFilter c = new QFilter(property, cp, value);
        for (Object[] nest : nests) {
            c.nests.add(new Object[] { nest[0], ((QFilter) nest[1]).copy() });
        }
        return c;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** whether the row matches, and/or applied from left to right */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return Integer.valueOf(1).equals(value) || "1".equals(String.valueOf(value));
        }
        List<Object> actual = row.getAll(property);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is not null".equals(cp);
        String positive = "!=".equals(cp) || "<>".equals(cp) ? "=" : "not in".equals(cp) ? "in" : "is not null".equals(cp) ? "is null" : cp;
        boolean any = false;
        for (Object a : actual) {
            if (compare(a, positive)) {
                any = true;
                break;
            }
        }
        return negative ? !any : any;
    }

    private boolean compare(Object a, String op) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        switch (op) {
        case "=":
            return same(a, value);
        case "in":
            for (Object v : values(value)) {
                if (same(a, v)) {
                    return true;
                }
            }
            return false;
        case "is null":
            return a == null || "".equals(a) || (a instanceof Number && ((Number) a).longValue() == 0L);
        case "like":
        case "match":
        case "ftlike":
            // Here every % is dropped and the rest is matched anywhere in the text, so "ab%" also
            // matches "xab"; an SQL LIKE anchors the pattern and treats _ as a wildcard too.
            String pattern = String.valueOf(value).replace("%", "");
            return a != null && String.valueOf(a).contains(pattern);
        default:
            if (a == null || value == null) {
                return false;
            }
            int c = order(a, value);
            switch (op) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("unknown operator " + op);
            }
        }
    }

    private static Collection<?> values(Object v) {
        if (v instanceof Collection) {
            return (Collection<?>) v;
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        if (v instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) v) {
                list.add(l);
            }
            return list;
        }
        return Arrays.asList(v);
    }

    /** equal as numbers, dates, booleans or texts */
    public static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int order(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number || b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}

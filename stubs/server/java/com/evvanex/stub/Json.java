/* Stands in for a JSON library on the stub servers' side: reads seed.json, writes the backend's replies. */
package com.evvanex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Objects become LinkedHashMap, arrays ArrayList, whole numbers Long. */
    static Object parse(String text) {
        return new Json(text).value();
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (s.charAt(i) == '}') { i++; return m; }
            do {
                ws();
                String k = string();
                ws();
                i++; // ':'
                m.put(k, value());
                ws();
            } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (s.charAt(i) == ']') { i++; return l; }
            do {
                l.add(value());
                ws();
            } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') return string();
        for (Object w : new Object[]{true, false, null}) {
            String t = String.valueOf(w);
            if (s.startsWith(t, i)) { i += t.length(); return w; }
        }
        int j = i;
        while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(j, i);
        if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + j);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++; // opening quote
        char c;
        while ((c = s.charAt(i++)) != '"') {
            if (c == '\\') {
                c = s.charAt(i++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 't': c = '\t'; break;
                    case 'r': c = '\r'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                    default: break;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                b.append(sep);
                write(v, b);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // Number, Boolean, null
        }
    }
}

// Part of the native game's stand-in (a host program, not rebuilt): reads the arguments of a call
// line, "(\"text\", 12, 1.5, true, null)", and converts them to the parameter types of the method.
package org.cocos2dx.host;

import java.util.ArrayList;
import java.util.List;

class Args {
    static List<Object> parse(String s) {
        return parse(s, s.indexOf('(') + 1, s.lastIndexOf(')'));
    }

    /** The literals between start and end; a [...] is a list. */
    static List<Object> parse(String s, int start, int end) {
        List<Object> out = new ArrayList<Object>();
        int i = start;
        while (i < end) {
            char c = s.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '[') {
                int close = s.indexOf(']', i);
                out.add(parse(s, i + 1, close));
                i = close + 1;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
                    }
                    sb.append(d);
                }
                i++;
                out.add(sb.toString());
            } else {
                int j = i;
                while (j < end && s.charAt(j) != ',') j++;
                String word = s.substring(i, j).trim();
                i = j;
                if (word.equals("null")) out.add(null);
                else if (word.equals("true") || word.equals("false")) out.add(Boolean.valueOf(word));
                else if (word.contains(".")) out.add(Double.valueOf(word));
                else out.add(Long.valueOf(word));
            }
        }
        return out;
    }

    /** The values for these parameter types, or null when they don't fit. */
    static Object[] convert(List<Object> args, Class<?>[] types) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object a = args.get(i);
            Class<?> t = types[i];
            if (a == null) {
                if (t.isPrimitive()) return null;
                values[i] = null;
            } else if (a instanceof List) {
                if (t != String[].class) return null;
                values[i] = ((List<?>) a).toArray(new String[0]);
            } else if (a instanceof String) {
                if (t != String.class && t != Object.class && t != CharSequence.class) return null;
                values[i] = a;
            } else if (a instanceof Boolean) {
                if (t != boolean.class && t != Boolean.class) return null;
                values[i] = a;
            } else {
                Number n = (Number) a;
                if (t == int.class || t == Integer.class) values[i] = n.intValue();
                else if (t == long.class || t == Long.class) values[i] = n.longValue();
                else if (t == float.class || t == Float.class) values[i] = n.floatValue();
                else if (t == double.class || t == Double.class) values[i] = n.doubleValue();
                else return null;
            }
        }
        return values;
    }
}

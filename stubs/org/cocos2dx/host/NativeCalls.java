// Part of the native game's stand-in (a host program, not rebuilt): the calls that reached the
// native side, printed and kept in order, and the answers the host gives to calls that return one.
package org.cocos2dx.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class NativeCalls {
    /** One call: "Class.method" and its arguments. */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                Object a = args[i];
                sb.append(a instanceof String ? "\"" + a + "\"" : a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]" : String.valueOf(a));
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();
    private static final Map<String, Object> answers = new HashMap<String, Object>();

    static Object call(String name, Object... args) {
        Call call = new Call(name, args);
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
        System.out.println("native> " + call);
        Object answer;
        synchronized (answers) {
            answer = answers.get(name);
        }
        return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
    }

    /** What the native side answers to a call that returns a value: a value, or a Function of the arguments. */
    public static void answer(String name, Object value) {
        synchronized (answers) {
            answers.put(name, value);
        }
    }

    public static List<Call> all() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The calls of that name so far. */
    public static List<Call> named(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call c : all()) {
            if (c.name.equals(name)) found.add(c);
        }
        return found;
    }

    /** The last call of that name, as printed, or null when there was none. */
    public static String last(String name) {
        List<Call> found = named(name);
        return found.isEmpty() ? null : found.get(found.size() - 1).toString();
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
        synchronized (answers) {
            answers.clear();
        }
    }
}

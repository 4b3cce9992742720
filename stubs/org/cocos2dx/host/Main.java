// Part of the native game's stand-in (a host program, not rebuilt): the start command's entry. It
// runs Host in Robolectric with the calls file named by the first argument ("-" for standard input).
package org.cocos2dx.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Main {
    public static void main(String[] args) {
        System.setProperty("calls", args.length > 0 ? args[0] : "-");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) {
            System.out.println("! " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

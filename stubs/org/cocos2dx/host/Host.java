// Part of the native game's stand-in (a host program, not rebuilt): the start run inside
// Robolectric. It starts GameActivity and plays the lines of the calls file, printing each line,
// what a call returned, the native callbacks and the log.
package org.cocos2dx.host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Host {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        kr.co.sysavan.sspatcher.DebugLog.DEBUG = true;
        Game game = new Game();
        System.out.println("host> GameActivity started");
        String calls = System.getProperty("calls", "-");
        BufferedReader in = new BufferedReader(calls.equals("-") ? new InputStreamReader(System.in) : new FileReader(calls));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                Object result = game.run(line);
                if (result != null) System.out.println("= " + result);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        game.controller.pause().stop().destroy();
    }
}

package com.mirera.emindex;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Launches the app from its launcher entry against the
 * stub server, lets the screen settle (including the restart after the first download) and prints
 * what the screen shows. -Demindex.device=tablet starts it on a sw600dp landscape screen.
 */
public class AppLauncher extends AppHarness {

    @Test
    public void run() throws Exception {
        if ("tablet".equals(System.getProperty("emindex.device"))) {
            RuntimeEnvironment.setQualifiers("sw600dp-land");
        }
        MainActivity activity = launch();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}

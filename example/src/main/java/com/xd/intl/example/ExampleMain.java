package com.xd.intl.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import standin.StandInServer;

/**
 * Starts the example game under Robolectric (the phone here), against the stand-in server of
 * stubs/. Run it with the README's start command.
 */
public final class ExampleMain {

    private ExampleMain() {
    }

    public static void main(String[] args) throws Exception {
        Result result;
        try (StandInServer server = StandInServer.start()) {
            server.memory.put("ip.countryCode", "SG");
            server.memory.put("ip.timeZone", "Asia/Singapore");
            result = new JUnitCore().run(ExamplePlayer.class);
        }
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

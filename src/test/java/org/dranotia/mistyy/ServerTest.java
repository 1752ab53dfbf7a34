package org.dranotia.mistyy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server with Mistyy loaded from its plugin.yml, as a server loads it. */
abstract class ServerTest {
    @TempDir
    Path dataDir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;
    Mistyy plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(dataDir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (Mistyy) server.loadPlugin(null);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Runs the actions and returns all that was printed since the last run. */
    String run(String... actions) {
        for (String action : actions) server.run(action);
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }

    static void assertPrinted(String out, String... expected) {
        for (String text : expected) assertTrue(out.contains(text), () -> "missing " + text + " in:\n" + out);
    }
}

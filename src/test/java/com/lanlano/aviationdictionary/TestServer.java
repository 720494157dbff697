package com.lanlano.aviationdictionary;

import java.io.File;
import java.net.Socket;
import java.nio.file.Path;

/**
 * Runs the stub server of stubs/server as the README starts it, in its own process, on the port
 * that the app's api_url and site_url name.
 */
final class TestServer implements AutoCloseable {

    static final int PORT = 8089;
    private final Process process;

    /** Starts the server on the given data folder, e.g. Paths.get("stubs/server/data"). */
    TestServer(Path dataDir) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(PORT), dataDir.toString())
                .inheritIO().start();
        for (int tries = 0; ; tries++) {
            try (Socket ignored = new Socket("localhost", PORT)) {
                return;
            } catch (java.io.IOException notYet) {
                if (tries > 200 || !process.isAlive()) throw new IllegalStateException("stub server did not start", notYet);
                Thread.sleep(100);
            }
        }
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}

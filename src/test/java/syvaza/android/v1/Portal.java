package syvaza.android.v1;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the member portal stand-in (stubs/portal/Portal.java) as its own process, once for the
 * whole test run, and stops it when the JVM ends.
 */
final class Portal {

    private Portal() {
    }

    static synchronized void start() throws Exception {
        if (listening(443) && listening(80)) {
            return;
        }
        File log = new File("target/portal/portal.log");
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/portal/Portal.java")
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 600 && !(listening(443) && listening(80)); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("portal stand-in stopped, see " + log);
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

package syvaza.android.v1;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts the member portal stand-in (stubs/portal/Portal.java) as its own process, once for the
 * whole test run, and stops it when the JVM ends.
 */
final class Portal {

    /** Where the stand-in's output goes: its start and a line for each request. */
    private static final File LOG = new File("target/portal/portal.log");

    private Portal() {
    }

    static synchronized void start() throws Exception {
        // Both ports must answer, so a portal left running by an earlier class or process is
        // reused.
        if (listening(443) && listening(80)) {
            return;
        }
        // The java launcher runs the source file directly, using the same JDK as the tests.
        // redirectOutput(File) truncates the log, so lastSearchVia() sees only requests since the
        // latest start.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/portal/Portal.java")
                .redirectErrorStream(true)
                .redirectOutput(LOG)
                .start();
        // The process is destroyed when this JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Up to 600 tries of 100 ms each (about a minute, plus connect time). It fails early only
        // if the process has exited.
        for (int i = 0; i < 600 && !(listening(443) && listening(80)); i++) {
            if (!process.isAlive()) {
                throw new IllegalStateException("portal stand-in stopped, see " + LOG);
            }
            Thread.sleep(100);
        }
    }

    /** Stops the stand-in, so that the app's requests fail until start() is called again. */
    static synchronized void stop() throws Exception {
        // Matches on the command line, so this also stops a portal this JVM did not start. A
        // process whose command line cannot be read is left alone.
        ProcessHandle.allProcesses()
                .filter(process -> process.info().commandLine().orElse("").contains("stubs/portal/Portal.java"))
                .forEach(process -> process.destroy());
        // Waits up to 100 tries of 100 ms for both ports to close.
        for (int i = 0; i < 100 && (listening(443) || listening(80)); i++) {
            Thread.sleep(100);
        }
    }

    /** The scheme and host of the stand-in's last locator request, from its log ("" if none). */
    static String lastSearchVia() {
        String via = "";
        try {
            for (String line : Files.readAllLines(LOG.toPath())) {
                // Each matching line must hold "[...]". The text between the first '[' and the
                // first ']' of the last such line wins.
                if (line.contains(" POST /WcfService.svc ")) {
                    via = line.substring(line.indexOf('[') + 1, line.indexOf(']'));
                }
            }
        } catch (IOException e) {
            // A missing or unreadable log counts as no request.
            return "";
        }
        return via;
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // Each check waits at most 500 ms for the connection.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

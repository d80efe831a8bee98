/*
 * Starts the stand-in servers of this machine: the backend HTTP server (standin.backend) and
 * the comm server (standin.comm). start() runs them in-process on free ports for tests and points the
 * app at them through the system property ymjjx.backend.url; main() runs them on the fixed
 * ports 18080 (backend) and 18081 (comm) until killed.
 */
package standin;

import standin.backend.BackendServer;
import standin.comm.CommServer;

import java.io.IOException;

public class StandIns {
    public static final String BACKEND_URL_PROPERTY = "ymjjx.backend.url";

    private static BackendServer sBackend;
    private static CommServer sComm;

    /** Starts the servers once per class loader, on free ports; later calls do nothing. */
    public static synchronized void start() {
        if (sBackend != null) {
            return;
        }
        try {
            sBackend = startBackend(0);
            sComm = startComm(0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The comm server; the backend's check-in hands out its port. */
    private static CommServer startComm(int port) throws IOException {
        CommServer comm = new CommServer(port);
        comm.start();
        sBackend.setCommPort(comm.getPort());
        return comm;
    }

    public static synchronized CommServer comm() {
        return sComm;
    }

    private static BackendServer startBackend(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.start();
        System.setProperty(BACKEND_URL_PROPERTY, backend.getBaseUrl());
        return backend;
    }

    public static synchronized BackendServer backend() {
        return sBackend;
    }

    public static void main(String[] args) throws Exception {
        synchronized (StandIns.class) {
            sBackend = startBackend(18080);
            sComm = startComm(18081);
        }
        System.out.println("backend stand-in on " + sBackend.getBaseUrl());
        System.out.println("comm stand-in on 127.0.0.1:" + sComm.getPort());
        Thread.currentThread().join();
    }
}

package app.uploader;

import app.transport.TransportContext;

// Schedules upload work; handed in by the caller.
public interface WorkScheduler {
    void schedule(TransportContext context, int attempt, boolean force);
}

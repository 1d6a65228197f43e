/*
 * Single-method callback that runs a unit of database work and returns its result.
 */
package app.sync;

public interface CriticalSection {
    Object runDatabaseTask();
}

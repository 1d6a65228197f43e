/*
 * Pairs an untyped store reference with a WorkScheduler; callers assign both.
 */
package app.uploader;

public class WorkInitializer {
    public Object store;
    public WorkScheduler scheduler;
}

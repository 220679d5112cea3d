package app.sdk.core.domain.task;

/**
 * What the jobs of one task run share. The engine makes one per run and hands it to every job of
 * that run: the speed jobs keep the test server chosen by the latency job here.
 */
public final class TaskDependencies {
   /**
    * Volatile, because the latency job writes it and the speed jobs read it; it is null until a
    * server is chosen.
    */
   public volatile String selectedServerName;
}

package app.telemetry.snapshot;

/** Job names of the snapshot jobs. */
public enum SnapshotJobType {
   PUBLIC_IP,
   SEND_RESULTS
}

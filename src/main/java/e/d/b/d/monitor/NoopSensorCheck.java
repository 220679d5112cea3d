/*
 * A Trigger subclass that adds no fields or methods and keeps Trigger's behaviour as it is.
 */
package e.d.b.d.monitor;

import app.trigger.Trigger;

public final class NoopSensorCheck extends Trigger {
}

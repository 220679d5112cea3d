package meteor.test.and.grade.internet.connection.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric records bindService()/startService() but never runs the service. This wires real
 * instances: bindService(new Intent(ctx, X.class), conn, flags) then calls conn.onServiceConnected
 * with X's real onBind() binder (after the main looper idles).
 */
public final class RealServices {
    private RealServices() {}

    /** One service: create it and register its binder for intents aimed at its component. */
    public static <T extends Service> ServiceController<T> wire(Application app, Class<T> cls) {
        ComponentName cn = new ComponentName(app, cls);
        // The binder is taken once, from this component-only intent, and registered for it;
        // bindService() gets it only with an intent that filterEquals this one, so extras or an
        // action in the bind intent make it miss.
        Intent intent = new Intent().setComponent(cn);        // filterEquals(new Intent(app, cls))
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, binder);
        return controller;
    }

    /** Every &lt;service&gt; in the manifest. */
    public static Map<String, ServiceController<? extends Service>> wireAllDeclared(Application app) throws Exception {
        Map<String, ServiceController<? extends Service>> out = new LinkedHashMap<>();
        ServiceInfo[] services = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        // PackageInfo.services is null when the manifest declares no services; the result is then
        // an empty map.
        if (services == null) return out;
        for (ServiceInfo si : services) {
            // The LinkedHashMap keeps manifest order. A declared class that is not on the
            // classpath, or is not a Service, throws and stops the wiring of the rest.
            out.put(si.name, wire(app, Class.forName(si.name).asSubclass(Service.class)));
        }
        return out;
    }

    /** Runs startService() requests recorded by Robolectric: create + onStartCommand on real instances. */
    public static int drainStartedServices(Application app) throws Exception {
        int n = 0;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Only explicit intents are expected; a start request without a component fails here.
            Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            // Every request builds a new instance, so two starts of one service give two
            // instances. The startId counts 1, 2, 3… across all services, and the returned count
            // equals the last id.
            Robolectric.buildService(cls, i).create().startCommand(0, ++n);
        }
        return n;
    }
}

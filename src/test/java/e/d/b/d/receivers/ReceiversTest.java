package e.d.b.d.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.callback.ListenerHolder;
import app.config.callback.StateTrigger;
import app.config.model.LocationFix;
import app.receivers.ReceiverManager;
import app.sdk.core.device.trigger.TriggerType;
import app.trigger.Trigger;
import com.probe.sdk.domain.repository.ReceiverRegistry;
import e.d.b.d.monitor.DistanceFilterRegistration;
import e.d.b.d.monitor.PowerPluggedCheck;
import e.d.b.d.providers.ConfigClientImpl;
import e.d.b.d.receivertypes.ReceiverTypeMapper;
import network.config.ConfigClient;
import network.config.RequestResult;
import sdk.monitoring.core.domain.config.ConfigSource;
import sdk.monitoring.core.domain.service.ListenerController;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void mapperGroupsAndFactoryGiveOneFilteredReceiverPerType() {
        ReceiverTypeMapper mapper = new ReceiverTypeMapper();
        assertNull(mapper.transform(TriggerType.LOCATION_HAS_IMPROVED));
        assertEquals(ReceiverType.WIFI_STATE, mapper.transform(TriggerType.WIFI_DISCONNECTED));
        assertEquals(ReceiverType.POWER_STATE, mapper.transform(TriggerType.POWER_CONNECTED));
        assertNull(mapper.transform(TriggerType.LOCATION_ENABLED));
        assertEquals(ReceiverType.DEVICE_SHUTDOWN, mapper.transform(TriggerType.DEVICE_SHUTDOWN));
        assertEquals(ReceiverType.BATTERY_STATE, mapper.transform(TriggerType.BATTERY_OKAY));
        assertEquals(ReceiverType.SCREEN_STATE, mapper.transform(TriggerType.SCREEN_OFF));
        assertEquals(ReceiverType.CALL_STATE, mapper.transform(TriggerType.CALL_ENDED));
        // Every ReceiverType must yield a BaseReceiver whose filter has at least one action. A new
        // type lacking either fails here.
        for (ReceiverType type : ReceiverType.values()) {
            Object receiver = new ReceiverFactory().create(type);
            assertTrue(type.name(), receiver instanceof BaseReceiver);
            // The factory product must also be an IntentFilterProvider, or this cast throws.
            assertTrue(type.name(), ((IntentFilterProvider) receiver).createIntentFilter().countActions() > 0);
        }
    }

    @Test
    public void registeredReceiverRefreshesItsTrackerUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> fired = new ArrayList<>();
        ListenerHolder.Listener listener = fired::add;
        // The same tracker instance is returned on each call, as the identity check below shows.
        // Its listener is reset to null at the end so other tests don't report into this list.
        ServiceLocator.getPowerStateTracker().setListener(listener);
        // Two different ReceiverRegistry classes are needed here, so the second one is fully
        // qualified.
        ReceiverManager manager = new ReceiverManager(app, new ReceiverFactory(), new ReceiverRegistry(),
                new e.d.b.d.monitor.ReceiverRegistry(), new ReceiverTypeMapper(),
                Collections.<ReceiverManager.ReceiverEntry>emptyList());
        StateTrigger trigger = new StateTrigger(TriggerType.POWER_CONNECTED,
                ServiceLocator.getPowerStateTracker(), () -> true);

        manager.register(trigger);
        // A second register of the same trigger must still give one callback per broadcast.
        manager.register(trigger);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Broadcasts are delivered on the main looper, so it must be idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fired.size());
        assertTrue(fired.get(0) == ServiceLocator.getPowerStateTracker());

        manager.unregister(trigger);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregister the count stays at 1.
        assertEquals(1, fired.size());
        ServiceLocator.getPowerStateTracker().setListener(null);
    }

    @Test
    public void powerCheckCountsOnlyAPowerSourceAsPlugged() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so the state is there for a check made after sending. The next
        // sticky intent replaces this one.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(new PowerPluggedCheck(app).isPluggedIn());          // on battery
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(new PowerPluggedCheck(app).isPluggedIn());
    }

    @Test
    public void aNullListenerDropsARegisteredDistanceRegistration() {
        Set<Trigger> held = new HashSet<>();
        // A set-backed controller that lets the test see whether the registration is held.
        ListenerController controller = new ListenerController() {
            @Override public boolean add(Trigger registration) { return held.add(registration); }
            @Override public boolean contains(Trigger registration) { return held.contains(registration); }
            @Override public boolean remove(Trigger registration) { return held.remove(registration); }
            @Override public LocationFix getLastLocation() { return null; }
        };
        // A non-null listener adds the registration to the controller, and a null listener removes
        // it.
        DistanceFilterRegistration registration = new DistanceFilterRegistration(controller, null);
        registration.setListener(trigger -> { });
        assertTrue(held.contains(registration));
        registration.setListener(null);
        assertFalse(held.contains(registration));
    }

    @Test
    public void configClientReportsBodyOrError() throws Exception {
        // Port 0 takes a free port on loopback only, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/front", exchange -> {
            byte[] body = "{\"ok\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<RequestResult> results = new ArrayList<>();
            ConfigClientImpl client = new ConfigClientImpl(new ConfigSource() { });
            client.setListener(new ConfigClient.ConfigListener() {
                @Override
                public void onResult(RequestResult result) {
                    results.add(result);
                }

                @Override
                public void onProgress(int current, int totalSize) {
                }
            });
            // The results are read right after these calls, so each loadConfig must report before
            // it returns.
            client.loadConfig(base + "/config/front", Collections.<String, String>emptyMap(), 5000);
            client.loadConfig(base + "/missing", Collections.<String, String>emptyMap(), 5000);
            // This relies on two separately built Success values with the same bytes comparing
            // equal.
            assertEquals(new RequestResult.Success("{\"ok\":true}".getBytes("UTF-8")), results.get(0));
            // A 500 response is expected as UnknownError.
            assertTrue(results.get(1) instanceof RequestResult.UnknownError);
        } finally {
            server.stop(0);
        }
    }
}

package app.config.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import java.util.Locale;
import java.util.Scanner;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import app.config.model.ClientSecret;
import app.config.model.ConfigData;
import app.config.model.ConfigExtras;
import app.config.model.ParseResult;
import app.sdk.core.R;
import app.sdk.core.domain.repository.ConfigRepository;
import vendor.platform.sdk.di.Features;

/** RootConfigMapper round trip through every section mapper, and ConfigUrlBuilder's parameters. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // Features keeps the first test's Application (and its LocationManager)
public class ConfigMappingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Features features = Features.getInstance();
    private final ConfigRepository repository = features.configRepository();

    private ParseResult parse(String text) {
        return features.parsers().transform(text);
    }

    /** res/raw/task_config plus the "udp" and "video" sections. */
    private String fullConfig() throws Exception {
        // The \\A delimiter matches only at the start of input, so next() returns the whole raw
        // resource as one token.
        JSONObject root = new JSONObject(new Scanner(app.getResources().openRawResource(R.raw.task_config)).useDelimiter("\\A").next());
        JSONObject config = root.getJSONObject("content").getJSONObject("config");
        // Adds the udp and video sections so the round trip also passes through those mappers;
        // rootMapperRoundTrip checks remote_port 5000, max_buffer_ms 20000 and quality hd from
        // here.
        config.put("udp", new JSONObject("{account_for_packet_duplication:true,use_packet_header_size_in_timeout_calculation:false,"
                + "use_scheduler_to_send_packets:true,tests:[{echo_factor:1,local_port:0,number_packets_to_send:200,packet_header_size_bytes:42,"
                + "payload_length_bytes:160,remote_port:5000,target_send_rate_kbps:64,test_name:'t',url:'u'}]}"));
        config.put("video", new JSONObject("{max_buffer_ms:20000,test_length:8000,tests:[{probability:50,quality:'hd',resource:'clip',routine:'r1'}]}"));
        return root.toString();
    }

    @Test
    public void configUrlParameters() throws Exception {
        // With no client secret the builder returns an empty string rather than a URL.
        features.appStorage().setClientSecret(null);
        assertEquals("", features.configUrlBuilder().buildConfigUrl("front"));   // no secret, no URL
        features.appStorage().setClientSecret(new ClientSecret("h", "i", "s", "c", "", "https://config.invalid/api", "d"));
        // A space and a plus in the model check query encoding: spaces become + and + becomes %2B.
        ShadowBuild.setModel("Pixel 7 Pro+");
        // A stored failure gives no config hash, and no location permission is granted yet, so the
        // four parameters checked below must be absent.
        repository.saveResult("front", new ParseResult.ParseFailure("none stored"));
        Uri url = Uri.parse(features.configUrlBuilder().buildConfigUrl("front"));
        assertTrue(url.toString(), url.toString().startsWith("https://config.invalid/api/config/front?dc_vrs_code=1&android_sdk="));
        assertTrue(url.getEncodedQuery(), url.getEncodedQuery().contains("&model=Pixel+7+Pro%2B&"));
        assertEquals(app.getPackageName(), url.getQueryParameter("package_name"));
        for (String absent : new String[] {"config_hash", "lat", "lng", "device_id_time"}) {
            assertFalse(absent, url.getQueryParameterNames().contains(absent));
        }

        repository.saveResult("front", parse(fullConfig()));
        // lat and lng need all three: the fine location permission, an enabled GPS provider and a
        // last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.123456);
        fix.setLongitude(-0.98765);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        url = Uri.parse(features.configUrlBuilder().buildConfigUrl("front"));
        assertEquals("bundled-task-config-1", url.getQueryParameter("config_hash"));
        assertEquals("51.1234", url.getQueryParameter("lat"));   // truncated, not rounded to 51.1235
        // Truncated toward zero: -0.98765 gives -0.9876, where rounding would give -0.9877.
        assertEquals("-0.9876", url.getQueryParameter("lng"));
        assertTrue(url.getQueryParameter("device_id_time").matches("\\d+"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);                               // a comma decimal separator
        try {
            assertEquals("51.1234", Uri.parse(features.configUrlBuilder().buildConfigUrl("front")).getQueryParameter("lat"));
        } finally {
            // Restored so the German locale does not leak into later tests in the same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void rootMapperRoundTrip() throws Exception {
        ParseResult first = parse(fullConfig());
        repository.saveResult("front", first);                          // serialized and stored
        ParseResult second = new ParseResult.ParseSuccess(repository.load()); // deserialized
        // Equality of the whole result shows every section survives serialization and
        // deserialization.
        assertEquals(first, second);

        ConfigData c = ((ParseResult.ParseSuccess) second).getConfig();
        ConfigExtras e = c.getExtras();
        assertEquals("bundled-task-config-1", c.getConfigHash());
        // 3_600_000 ms is one hour and 86_400_000 below is 24 hours, both read from
        // res/raw/task_config.
        assertEquals(3_600_000L, e.getBackground().getCoreMaxPeriodCheckMillis());
        assertEquals("manual", e.getTasks().get(0).getName());
        assertTrue(e.getTasks().get(0).getSchedule().getManualExecution());
        assertEquals(100L, e.getLocation().distanceFreshnessInMeters);
        assertTrue(e.getUdp().accountForPacketDuplication);
        assertEquals(5000, e.getUdp().tests.get(0).getRemotePort());
        assertEquals(10, e.getSpeedTest().numPings);
        assertEquals("Bundled placeholder", e.getSpeedTest().testConfig.getLatencyServers().get(0).getName());
        assertEquals(20000, e.getVideo().maxBufferMs);
        assertEquals("hd", e.getVideo().tests.get(0).getQuality());
        assertEquals(86_400_000L, e.getSdkConfig().refreshPeriodInMillis);
        assertEquals("OFF", e.getLogging().getLogLevel().name());

        // A blank string and an empty object both give ParseFailure rather than an exception.
        assertTrue(parse(" ") instanceof ParseResult.ParseFailure);
        assertTrue(parse("{}") instanceof ParseResult.ParseFailure);
    }
}

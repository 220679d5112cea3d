/*
 * Converts PlaybackConfig to and from a JSONObject. Seven scalar settings are written directly,
 * and the "tests" array goes through an injected playback-test converter. When reading, every
 * scalar key is optional with a fixed default, but "tests" is required, so an object without it
 * produces null instead of a config. Null input, or a JSONException that is passed to the logger,
 * also gives null.
 */
package app.config.json;

import app.config.ConfigConverter;
import app.config.model.PlaybackConfig;
import app.config.model.PlaybackTest;
import app.logging.ExceptionLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackConfigConverter implements ConfigConverter {

    /**
     * Handles only the nested "tests" array. Its result is put into the JSON, or passed to the
     * constructor, without a null check.
     */
    public final ConfigConverter<JSONArray, List<PlaybackTest>> playbackTestsConverter;
    public final ExceptionLogger logger;

    public PlaybackConfigConverter(
            ConfigConverter<JSONArray, List<PlaybackTest>> playbackTestsConverter,
            ExceptionLogger logger) {
        this.playbackTestsConverter = playbackTestsConverter;
        this.logger = logger;
    }

    @Override
    public Object toJson(Object object) {
        PlaybackConfig config = (PlaybackConfig) object;
        if (config != null) {
            JSONObject result;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("buffer_for_playback_after_rebuffer_ms", config.bufferForPlaybackAfterRebufferMs);
                jsonObject.put("buffer_for_playback_ms", config.bufferForPlaybackMs);
                jsonObject.put("max_buffer_ms", config.maxBufferMs);
                jsonObject.put("min_buffer_ms", config.minBufferMs);
                jsonObject.put("test_length", config.testLength);
                jsonObject.put("use_exoplayer_threading", config.useExoplayerThreading);
                jsonObject.put("youtube_parser_version", config.youtubeParserVersion);

                // The tests are serialized after the scalar keys, through the delegate converter.
                jsonObject.put("tests", playbackTestsConverter.toJson(config.tests));
                result = jsonObject;
            } catch (JSONException e) {
                logger.log(e);
                result = null;
            }
            return result;
        }
        return null;
    }

    @Override
    public Object fromJson(Object object) {
        JSONObject json = (JSONObject) object;
        if (json != null) {
            try {
                // Absent keys take these defaults: 5000 buffer after rebuffer, 2500 buffer for
                // playback, 30000 max and 15000 min buffer, 10000 test length, Exoplayer threading
                // off and parser version 3. For example, {"tests": []} yields all those defaults
                // plus whatever list the delegate returns for the empty array. Only
                // getJSONArray("tests") can throw here, in which case the method logs and returns
                // null.
                PlaybackConfig config = new
                        PlaybackConfig(
                        json.optInt("buffer_for_playback_after_rebuffer_ms", 5000),
                        json.optInt("buffer_for_playback_ms", 2500),
                        json.optInt("max_buffer_ms", 30000),
                        json.optInt("min_buffer_ms", 15000),
                        json.optLong("test_length", 10000L),
                        json.optBoolean("use_exoplayer_threading", false),
                        json.optInt("youtube_parser_version", 3),
                        playbackTestsConverter.fromJson(json.getJSONArray("tests"))
                );
                return config;
            } catch (JSONException e) {
                logger.log(e);
            }
        }
        return null;
    }

}

package app.config.model;

import java.util.List;
import java.util.Objects;

/**
 * Data structure for the video playback test section ("video").
 */
public final class PlaybackConfig {

    public final int bufferForPlaybackAfterRebufferMs;

    public final int bufferForPlaybackMs;

    public final int maxBufferMs;

    public final int minBufferMs;

    /** Length of one test, in ms. */
    public final long testLength;

    public final boolean useExoplayerThreading;

    public final int youtubeParserVersion;

    /** The playback tests to choose from. */
    public final List<PlaybackTest> tests;

    public PlaybackConfig(
            int bufferForPlaybackAfterRebufferMs,
            int bufferForPlaybackMs,
            int maxBufferMs,
            int minBufferMs,
            long testLength,
            boolean useExoplayerThreading,
            int youtubeParserVersion,
            List<PlaybackTest> tests) {
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.maxBufferMs = maxBufferMs;
        this.minBufferMs = minBufferMs;
        this.testLength = testLength;
        this.useExoplayerThreading = useExoplayerThreading;
        this.youtubeParserVersion = youtubeParserVersion;
        // The list is kept by reference, so later changes to it show in equals, hashCode and
        // toString.
        this.tests = tests;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackConfig)) return false;
        PlaybackConfig that = (PlaybackConfig) o;
        // All eight fields take part. tests uses list equality, so the same tests in a different
        // order are not equal.
        return bufferForPlaybackAfterRebufferMs == that.bufferForPlaybackAfterRebufferMs
                && bufferForPlaybackMs == that.bufferForPlaybackMs
                && maxBufferMs == that.maxBufferMs
                && minBufferMs == that.minBufferMs
                && testLength == that.testLength
                && useExoplayerThreading == that.useExoplayerThreading
                && youtubeParserVersion == that.youtubeParserVersion
                && Objects.equals(tests, that.tests);
    }

    @Override
    public int hashCode() {
        // Must list exactly the fields equals compares, or equal configs could hash differently in
        // sets and maps.
        return Objects.hash(bufferForPlaybackAfterRebufferMs, bufferForPlaybackMs, maxBufferMs,
                minBufferMs, testLength, useExoplayerThreading, youtubeParserVersion, tests);
    }

    @Override
    public String toString() {
        return "PlaybackConfig(bufferForPlaybackAfterRebufferMs=" + bufferForPlaybackAfterRebufferMs + ", bufferForPlaybackMs=" + bufferForPlaybackMs + ", maxBufferMs=" + maxBufferMs + ", minBufferMs=" + minBufferMs + ", testLength=" + testLength + ", useExoplayerThreading=" + useExoplayerThreading + ", youtubeParserVersion=" + youtubeParserVersion + ", tests=" + tests + ")";
    }
}

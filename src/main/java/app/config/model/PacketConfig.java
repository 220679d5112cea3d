package app.config.model;

import java.util.List;
import java.util.Objects;

/**
 * Data structure for the UDP packet test section ("udp").
 */
public final class PacketConfig {

    public final boolean accountForPacketDuplication;

    public final boolean usePacketHeaderSizeInTimeoutCalculation;

    public final boolean useSchedulerToSendPackets;

    /** The packet tests to run. */
    public final List<PacketTest> tests;

    public final boolean packetSendingOffsetEnabled;

    public PacketConfig(
            boolean accountForPacketDuplication,
            boolean usePacketHeaderSizeInTimeoutCalculation,
            boolean useSchedulerToSendPackets,
            List<PacketTest> tests,
            boolean packetSendingOffsetEnabled) {
        this.accountForPacketDuplication = accountForPacketDuplication;
        this.usePacketHeaderSizeInTimeoutCalculation = usePacketHeaderSizeInTimeoutCalculation;
        this.useSchedulerToSendPackets = useSchedulerToSendPackets;
        // The list is kept by reference, so later changes to it show in equals, hashCode and
        // toString.
        this.tests = tests;
        this.packetSendingOffsetEnabled = packetSendingOffsetEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PacketConfig)) return false;
        PacketConfig that = (PacketConfig) o;
        // Every field takes part. tests uses list equality, so order matters and each PacketTest
        // compares by its data-class fields.
        return accountForPacketDuplication == that.accountForPacketDuplication
                && usePacketHeaderSizeInTimeoutCalculation == that.usePacketHeaderSizeInTimeoutCalculation
                && useSchedulerToSendPackets == that.useSchedulerToSendPackets
                && packetSendingOffsetEnabled == that.packetSendingOffsetEnabled
                && Objects.equals(tests, that.tests);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal configs hash equally. A field added to one must
        // be added to the other.
        return Objects.hash(accountForPacketDuplication, usePacketHeaderSizeInTimeoutCalculation,
                useSchedulerToSendPackets, tests, packetSendingOffsetEnabled);
    }

    @Override
    public String toString() {
        return "PacketConfig(accountForPacketDuplication=" + accountForPacketDuplication + ", usePacketHeaderSizeInTimeoutCalculation=" + usePacketHeaderSizeInTimeoutCalculation + ", useSchedulerToSendPackets=" + useSchedulerToSendPackets + ", tests=" + tests + ", packetSendingOffsetEnabled=" + packetSendingOffsetEnabled + ")";
    }
}

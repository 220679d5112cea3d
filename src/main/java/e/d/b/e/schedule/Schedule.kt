/*
 * Holds one schedule's timing, retry and consent settings as an immutable value that can be passed
 * through an Android Parcel. writeToParcel writes every field in a fixed order, and CREATOR reads
 * them back in exactly that order. The schedule type travels as its enum name, and each boolean
 * travels as an int of 1 or 0. Any field added, removed or reordered must change both sides
 * together, or later fields come back shifted.
 */
package e.d.b.e.schedule

import android.os.Parcel
import android.os.Parcelable

data class Schedule(
    @JvmField val scheduleType: ScheduleType = ScheduleType.FIXED_WINDOW,
    @JvmField val timeAddedInMillis: Long = -1,
    @JvmField val initialDelayInMillis: Long = 0,
    @JvmField val repeatPeriodInMillis: Long = 0,
    @JvmField val repeatCount: Int = 0,
    @JvmField val startingExecutionTime: Long = -1,
    @JvmField val lastSuccessfulExecutionTime: Long = -1,
    @JvmField val scheduleExecutionTime: Long = -1,
    @JvmField val spacingDelayInMillis: Long = 0,
    @JvmField val currentExecutionCount: Int = 0,
    @JvmField val backoffEnabled: Boolean = false,
    @JvmField val rescheduleForTriggers: Boolean = false,
    @JvmField val manualExecution: Boolean = false,
    @JvmField val consentRequired: Boolean = true
) : Parcelable {

    companion object {
        val nullSchedule: Schedule? = null

        /**
         * Manual execution with no consent needed; every other field keeps its constructor
         * default, so the type is FIXED_WINDOW, the delays are 0 and the times are -1.
         */
        val defaultSchedule = Schedule(manualExecution = true, consentRequired = false)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Schedule?> {
            // Reads the values in the order writeToParcel wrote them. ScheduleType.valueOf throws
            // on a name it does not know, unlike ScheduleType.fromName, and readString()!! throws
            // if the string is null.
            override fun createFromParcel(source: Parcel): Schedule? {
                return Schedule(
                    ScheduleType.valueOf(source.readString()!!),
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readInt(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readInt() != 0, source.readInt() != 0, source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Schedule?> {
                return arrayOfNulls(size);
            }
        }
    }

    // Repeats without end, with both the initial delay and the period under 30 seconds.
    fun isShortRepeating() =
        initialDelayInMillis < 30 * 1000 && repeatPeriodInMillis < 30 * 1000 && repeatCount == -1

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scheduleType.name)
        dest.writeLong(timeAddedInMillis)
        dest.writeLong(initialDelayInMillis)
        dest.writeLong(repeatPeriodInMillis)
        dest.writeInt(repeatCount)
        dest.writeLong(startingExecutionTime)
        dest.writeLong(lastSuccessfulExecutionTime)
        dest.writeLong(scheduleExecutionTime)
        dest.writeLong(spacingDelayInMillis)
        dest.writeInt(currentExecutionCount)
        dest.writeInt(if (backoffEnabled) 1 else 0)
        dest.writeInt(if (rescheduleForTriggers) 1 else 0)
        dest.writeInt(if (manualExecution) 1 else 0)
        dest.writeInt(if (consentRequired) 1 else 0)
    }
}

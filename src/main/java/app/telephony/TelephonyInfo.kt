package app.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthWcdma
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import app.device.AndroidVersion
import app.logging.ExceptionLogger
import app.data.settings.NetworkSettings
import network.config.SubscriptionStatus
import java.util.regex.Pattern

/**
 * Read-only view of one telephony manager. Every query copes with a null manager and falls back to
 * null, an empty list, NETWORK_TYPE_UNKNOWN or false.
 */
class TelephonyInfo(
        private val androidVersion: AndroidVersion,
        private val telephonyManager: TelephonyManager?,
        private val networkSettings: NetworkSettings,
        private val subscriptionStatus: SubscriptionStatus,
        private val exceptionLogger: ExceptionLogger,
        private val telephonyListener: TelephonyListener?
) {
    /** Matches the carrier aggregation flag in a service state dump. */
    val carrierAggregationPattern: Pattern = Pattern.compile("mIsUsingCarrierAggregation\\s*=\\s*(true|false)")

    /** Gets the SIM operator code. */
    val simOperator: String?
        get() = telephonyManager?.simOperator

    /** Gets the numeric code of the currently serving operator. */
    fun getNetworkOperator(): String? {
        // With no manager this gives null rather than an empty string, so callers must check for
        // null.
        return telephonyManager?.networkOperator
    }

    /**  Gets the type of current network. */
    fun getNetworkType(): Int {
        // With no manager this reports NETWORK_TYPE_UNKNOWN rather than null, so callers always
        // get a valid type constant.
        return telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    /** Returns the name of the device phone type. */
    val phoneTypeName: String
        get() = when (telephonyManager?.phoneType) {
            // Keep these names as written, because getDeviceId compares against "CDMA" and "GSM".
            // An unlisted type gives its raw number as text, and a missing manager gives "null".
            TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
            TelephonyManager.PHONE_TYPE_GSM -> "GSM"
            // A NONE or SIP phone type falls through to the generic deviceId branch in
            // getDeviceId.
            TelephonyManager.PHONE_TYPE_NONE -> "None"
            TelephonyManager.PHONE_TYPE_SIP -> "SIP"
            else -> telephonyManager?.phoneType.toString()
        }

    /** Returns a List of CellInfo objects containing the observed cells, including their current signal levels. */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getAllCellInfo(): List<CellInfo> {
        // The platform is not asked below API 17 or without location consent. allCellInfo may
        // itself return null. Every such case ends as an empty list, so callers never receive
        // null.
        return if (androidVersion.isAtLeastApi17 && networkSettings.isLocationAllowed) {
            // A null manager short-circuits to null here, and the elvis below turns that into an
            // empty list.
            telephonyManager?.allCellInfo
        } else {
            // allCellInfo requires a location permission, hence the consent check before the
            // platform is asked.
            null
        } ?: emptyList()
    }

    /** Gets the LTE cell identity from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteCellIdentity(cellInfos: List<CellInfo>): CellIdentityLte? {
        // Returns the first registered LTE cell and skips neighbour cells. The result is null for
        // an empty list, when no LTE cell is registered, or below API 17.
        var cellIdentity: CellIdentityLte? = null
        // Below API 17 the loop is skipped and the list is not read at all.
        if (androidVersion.isAtLeastApi17) {
            for (cellInfo in cellInfos) {
                // isRegistered separates the serving cell from the neighbour cells reported in the
                // same list.
                if (cellInfo is CellInfoLte && cellInfo.isRegistered) {
                    cellIdentity = cellInfo.cellIdentity
                    break
                }
            }
        }
        return cellIdentity
    }

    /** Gets the WCDMA cell identity from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getWcdmaCellIdentity(cellInfos: List<CellInfo>): CellIdentityWcdma? {
        // CellInfoWcdma needs API 18, one level above the other cell types, hence its own gate.
        // The same first-registered rule applies.
        var cellIdentity: CellIdentityWcdma? = null
        // Below API 18 the result is null even when the list holds WCDMA cells.
        if (androidVersion.isAtLeastApi18) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoWcdma && cellInfo.isRegistered) {
                    cellIdentity = cellInfo.cellIdentity
                    break
                }
            }
        }

        return cellIdentity
    }

    /** Gets the LTE signal strength from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteSignalStrength(cellInfos: List<CellInfo>): CellSignalStrengthLte? {
        // This walks the list exactly as the LTE identity lookup does, so given the same list, the
        // strength and identity come from the same cell.
        var signalStrength: CellSignalStrengthLte? = null
        // This has the same API 17 gate as the LTE identity lookup, so both are null together on
        // older platforms.
        if (androidVersion.isAtLeastApi17) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoLte && cellInfo.isRegistered) {
                    signalStrength = cellInfo.cellSignalStrength
                    break
                }
            }
        }
        return signalStrength
    }

    /** Gets the WCDMA signal strength from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getWcdmaSignalStrength(cellInfos: List<CellInfo>): CellSignalStrengthWcdma? {
        // This is the same API 18 gate and first-registered rule as the WCDMA identity lookup.
        var signalStrength: CellSignalStrengthWcdma? = null
        if (androidVersion.isAtLeastApi18) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoWcdma && cellInfo.isRegistered) {
                    signalStrength = cellInfo.cellSignalStrength
                    break
                }
            }
        }
        return signalStrength
    }

    /** Gets the CDMA cell identity from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaCellIdentity(cellInfos: List<CellInfo>): CellIdentityCdma? {
        // The result is null below API 17 or when no CDMA cell in the list is registered.
        var cellIdentity: CellIdentityCdma? = null
        // CDMA cells need only API 17, unlike WCDMA.
        if (androidVersion.isAtLeastApi17) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoCdma && cellInfo.isRegistered) {
                    cellIdentity = cellInfo.cellIdentity
                    break
                }
            }
        }

        return cellIdentity
    }

    /** Gets the GSM signal strength from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getGsmSignalStrength(cellInfos: List<CellInfo>): CellSignalStrengthGsm? {
        // This picks the same cell as the GSM identity lookup when given the same list.
        var signalStrength: CellSignalStrengthGsm? = null
        // This is the same API 17 gate and first-registered rule as the other GSM lookup.
        if (androidVersion.isAtLeastApi17) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoGsm && cellInfo.isRegistered) {
                    signalStrength = cellInfo.cellSignalStrength
                    break
                }
            }
        }
        return signalStrength
    }

    /** Gets the GSM cell identity from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getGsmCellIdentity(cellInfos: List<CellInfo>): CellIdentityGsm? {
        // This walks the list like getGsmSignalStrength, so identity and strength from one list
        // describe the same cell.
        var cellIdentity: CellIdentityGsm? = null
        if (androidVersion.isAtLeastApi17) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoGsm && cellInfo.isRegistered) {
                    cellIdentity = cellInfo.cellIdentity
                    break
                }
            }
        }
        return cellIdentity
    }

    /** Gets the CDMA signal strength from a list of nearby cells. */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaSignalStrength(cellInfos: List<CellInfo>): CellSignalStrengthCdma? {
        // This walks the list like getCdmaCellIdentity, so identity and strength from one list
        // describe the same cell.
        var signalStrength: CellSignalStrengthCdma? = null
        if (androidVersion.isAtLeastApi17) {
            for (cellInfo in cellInfos) {
                if (cellInfo is CellInfoCdma && cellInfo.isRegistered) {
                    signalStrength = cellInfo.cellSignalStrength
                    break
                }
            }
        }
        return signalStrength
    }

    /** Detects if the device's network is roaming. This does not indicate if other SIMs are roaming. */
    fun isRoaming(): Boolean {
        // With no manager this reports not roaming.
        return telephonyManager?.isNetworkRoaming ?: false
    }

    /**
     * Reads from the manager passed in, not the one held here. The result is null when location is
     * not allowed, there is no manager, or the current location is not a CDMA one.
     */
    @SuppressLint("MissingPermission")
    fun getCdmaCellLocation(tm: TelephonyManager?): CdmaCellLocation? {
        // as? turns a location of another type into null instead of throwing ClassCastException.
        return (if (networkSettings.isLocationAllowed) tm?.cellLocation as? CdmaCellLocation else null)
    }

    /**
     * Same rules as the CDMA lookup, but a CDMA location yields null here.
     */
    @SuppressLint("MissingPermission")
    fun getGsmCellLocation(tm: TelephonyManager?): GsmCellLocation? {
        // The held manager is ignored here too, and a null tm gives null.
        return (if (networkSettings.isLocationAllowed) tm?.cellLocation as? GsmCellLocation else null)
    }

    /** Gets the device's unique ID. */
    @SuppressLint("MissingPermission", "NewApi", "HardwareIds")
    fun getDeviceId(): String? {
        // Order matters because the first match returns. Only an explicit false for multi-SIM, or
        // a device ID restriction, returns null before any identifier is read. MEID and IMEI are
        // chosen by the phone type name, and otherwise the generic deviceId is used.
        when {
            (networkSettings.isMultiSimEnabled == false) || androidVersion.isDeviceIdRestricted -> return null
            // meid and imei are read only when supportsMeidAndImei holds. Otherwise every phone
            // type falls through to deviceId.
            androidVersion.supportsMeidAndImei() && phoneTypeName == "CDMA" -> return telephonyManager?.meid
            // phoneTypeName is read again for this branch, so it rechecks the manager's phone
            // type.
            androidVersion.supportsMeidAndImei() && phoneTypeName == "GSM" -> return telephonyManager?.imei
            else -> return telephonyManager?.deviceId
        }
    }

    /** Gets the last reported service state as text. */
    fun getServiceStateText(): String? {
        // The result is null when there is no listener or it holds no service state.
        return telephonyListener?.serviceState?.toString()
    }

}

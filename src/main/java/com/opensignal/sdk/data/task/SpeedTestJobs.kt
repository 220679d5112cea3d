package com.opensignal.sdk.data.task

import app.config.model.Server
import app.config.model.SpeedTestConfig
import app.sdk.core.domain.repository.ConfigRepository
import app.sdk.core.domain.task.BaseTask
import app.sdk.core.domain.task.TaskDependencies
import app.sdk.core.domain.task.TaskState
import app.sdk.core.telemetry.snapshot.results.LatencyResult
import app.sdk.core.telemetry.snapshot.results.ServerSelectionResult
import app.sdk.core.telemetry.snapshot.results.TransferSpeedResult
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/** The speedtest section of the back config, if any. */
private fun ConfigRepository.speedTestConfig(): SpeedTestConfig? = getConfig()?.extras?.speedTest

/**
 * Zero and negative values count as unset: positiveOr(0, 5) = 5, positiveOr(-3, 5) = 5,
 * positiveOr(7, 5) = 7.
 */
private fun positiveOr(value: Long, default: Long) = if (value > 0) value else default

/**
 * LATENCY: pings (timed HTTP GETs) every latency server the config names, chooses the one with
 * the shortest round trip, reports the servers (as TEST_START, the chosen one enabled) and then
 * the latency in ms. With no server answering it reports a latency-less result and fails.
 */
class LatencyJob(
    private val configRepository: ConfigRepository,
    dependencies: TaskDependencies
) : BaseTask(dependencies) {

    @Volatile
    private var stopped = false

    override fun getTaskName() = NAME

    override fun run(taskId: Long, taskTag: String, dataEndpoint: String?, shortTimeout: Boolean) {
        super.run(taskId, taskTag, dataEndpoint, shortTimeout)
        val config = configRepository.speedTestConfig()
        val servers = config?.testConfig?.latencyServers.orEmpty()
        // Missing or non-positive settings fall back to 5 pings, a 2000 ms timeout and 10000 ms
        // per server.
        val numPings = positiveOr(config?.numPings?.toLong() ?: 0, DEFAULT_PINGS.toLong()).toInt()
        val timeout = positiveOr(config?.pingTimeout?.toLong() ?: 0, DEFAULT_TIMEOUT_MS).toInt()
        // The wait has no default. Zero or less means no pause between pings.
        val waitTime = config?.pingWaitTime ?: 0L
        val maxDuration = positiveOr(config?.pingMaxDuration?.toLong() ?: 0, DEFAULT_MAX_DURATION_MS)

        // Servers are pinged one after another, and maxDuration is checked only before each ping.
        val latencies = servers.map { server -> bestRoundTrip(server, numPings, timeout, waitTime, maxDuration) }
        // The index keeps the choice aligned with the lists reported below. On a tie, the first
        // server wins.
        val best = latencies.withIndex().filter { it.value != null }.minByOrNull { it.value!! }
        // An empty server list ends up here as well.
        if (best == null) {
            state = TaskState.ERROR
            // The result goes out before the error, so listeners still get a latency-less entry
            // for this run.
            listener?.onResult(NAME, LatencyResult(taskId, null, null, System.currentTimeMillis()))
            listener?.onError(NAME, "[$taskTag:$taskId] No latency server answered")
            return
        }
        val selected = servers[best.index]
        // Stored in the shared dependencies, so the transfer jobs pick the same server by name.
        dependencies.selectedServerName = selected.name
        val hosts = servers.map { hostOf(it) }
        listener?.onResult(
            SERVER_SELECTION,
            ServerSelectionResult(servers.map { it.name }, hosts, hosts.map { ipv4Of(it) }, best.index)
        )
        // The state is set before the result, because the runner ends the job on a result seen
        // with FINISHED.
        state = TaskState.FINISHED
        listener?.onResult(NAME, LatencyResult(taskId, selected.name, best.value, System.currentTimeMillis()))
    }

    override fun onStop(taskId: Long, taskTag: String?) {
        // The ping loop sees this before its next ping. A ping already under way runs until it
        // finishes or times out.
        stopped = true
        super.onStop(taskId, taskTag)
    }

    /** The shortest round trip in ms over the pings, or null when none came back. */
    private fun bestRoundTrip(server: Server, numPings: Int, timeout: Int, waitTime: Long, maxDuration: Long): Long? {
        val start = System.currentTimeMillis()
        var best: Long? = null
        for (ping in 0 until numPings) {
            if (stopped || System.currentTimeMillis() - start > maxDuration) break
            val began = System.nanoTime()
            val ok = try {
                val connection = URL(server.endpoint).openConnection() as HttpURLConnection
                connection.connectTimeout = timeout
                connection.readTimeout = timeout
                connection.useCaches = false
                try {
                    // The body is read in full, so the round trip covers the whole response.
                    connection.inputStream.use { it.readBytes() }
                    // Only 2xx counts as an answer. Codes of 400 and up already throw from
                    // inputStream and land in the catch.
                    connection.responseCode in 200..299
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                false
            }
            // The first failed ping ends this server's pings. The best so far is kept, and it is
            // null if that was the first ping.
            if (!ok) break
            // Truncated to whole ms: 12_900_000 ns gives 12.
            val roundTrip = (System.nanoTime() - began) / 1_000_000
            if (best == null || roundTrip < best) best = roundTrip
            // The wait also follows the last ping, which adds to this server's time.
            if (waitTime > 0) Thread.sleep(waitTime)
        }
        return best
    }

    companion object {
        const val NAME = "LATENCY"
        /** The message type the chosen server is reported under (MeasurementType.TEST_START). */
        const val SERVER_SELECTION = "TEST_START"
        private const val DEFAULT_PINGS = 5
        private const val DEFAULT_TIMEOUT_MS = 2_000L
        private const val DEFAULT_MAX_DURATION_MS = 10_000L

        private fun hostOf(server: Server): String? = try {
            URL(server.endpoint).host
        } catch (e: Exception) {
            null
        }

        /** The IPv4 address in the byte order Android's Formatter.formatIpAddress reads. */
        private fun ipv4Of(host: String?): Int? = try {
            val address = InetAddress.getByName(host ?: return null)
            if (address is Inet4Address) {
                val b = address.address
                (b[0].toInt() and 0xff) or ((b[1].toInt() and 0xff) shl 8) or
                    ((b[2].toInt() and 0xff) shl 16) or ((b[3].toInt() and 0xff) shl 24)
            } else null
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * DOWNLOAD_SPEED / UPLOAD_SPEED: moves data to or from the config's download / upload server
 * (the one the latency job chose, else the first) over the configured number of connections for
 * the configured duration (ms), and reports the speed so far in kbps at each quarter of it; the
 * last report finishes the job. No server, or no byte moved, fails it.
 */
class TransferSpeedJob(
    private val upload: Boolean,
    private val configRepository: ConfigRepository,
    dependencies: TaskDependencies
) : BaseTask(dependencies) {

    @Volatile
    private var stopped = false

    override fun getTaskName() = if (upload) UPLOAD else DOWNLOAD

    override fun run(taskId: Long, taskTag: String, dataEndpoint: String?, shortTimeout: Boolean) {
        super.run(taskId, taskTag, dataEndpoint, shortTimeout)
        val config = configRepository.speedTestConfig()
        val servers = (if (upload) config?.testConfig?.uploadServers else config?.testConfig?.downloadServers).orEmpty()
        // Falls back to the first server when no server was chosen or the chosen name is not in
        // this list.
        val server = servers.firstOrNull { it.name == dependencies.selectedServerName } ?: servers.firstOrNull()
        if (server == null) {
            fail(taskId, taskTag, "No ${if (upload) "upload" else "download"} server")
            return
        }
        // Unset or non-positive values default to 5000 ms, 1 connection and a 10000 ms timeout.
        val duration = positiveOr((if (upload) config?.uploadDurationFg else config?.downloadDurationFg)?.toLong() ?: 0, DEFAULT_DURATION_MS)
        val threads = positiveOr((if (upload) config?.uploadThreads else config?.downloadThreads)?.toLong() ?: 0, 1).toInt()
        val timeout = positiveOr((if (upload) config?.uploadTimeout else config?.downloadTimeout)?.toLong() ?: 0, DEFAULT_TIMEOUT_MS).toInt()

        // Shared by all workers: the bytes moved and the count of workers still running.
        val bytes = AtomicLong()
        val alive = AtomicInteger(threads)
        val began = System.currentTimeMillis()
        val end = began + duration
        val workers = (0 until threads).map {
            // Workers are daemon threads, so one blocked in I/O does not keep the process alive.
            // Any exception ends only that worker.
            Thread({
                try {
                    while (!stopped && System.currentTimeMillis() < end) {
                        if (upload) uploadOnce(server.endpoint, end, timeout, bytes) else downloadOnce(server.endpoint, end, timeout, bytes)
                    }
                } catch (e: Exception) {
                    // this connection is given up; the others go on
                } finally {
                    alive.decrementAndGet()
                }
            }, "${getTaskName()}-$it").apply { isDaemon = true; start() }
        }

        for (sample in 1..SAMPLES) {
            // With 5000 ms and 4 samples, reports come at 1250, 2500, 3750 and 5000 ms after the
            // start.
            val at = began + duration * sample / SAMPLES
            // The loop also ends early once every worker has died with nothing moved, so that
            // failure needs no wait for the full duration.
            while (!stopped && System.currentTimeMillis() < at && !(alive.get() == 0 && bytes.get() == 0L)) {
                // Sleeps between 1 and 20 ms, so a stop is noticed quickly.
                Thread.sleep(minOf(20L, maxOf(1L, at - System.currentTimeMillis())))
            }
            // A stop sends no further report and sets no state.
            if (stopped) return
            val moved = bytes.get()
            // Fails only when nothing moved at all. If some bytes moved, dead workers still give a
            // result.
            if (moved == 0L && alive.get() == 0) {
                fail(taskId, taskTag, "No data moved with ${server.name}")
                return
            }
            // At least 1 ms, so the division below never divides by zero.
            val elapsed = maxOf(1L, System.currentTimeMillis() - began)
            if (sample == SAMPLES) {
                // Each worker gets up to timeout ms to end before FINISHED is set. The reported
                // bytes were read before this wait.
                workers.forEach { it.join(timeout.toLong()) }
                state = TaskState.FINISHED
            }
            // kbps is bits per ms. For example, 1_250_000 bytes in 2500 ms gives 10_000_000 / 2500
            // = 4000.
            listener?.onResult(
                getTaskName(),
                TransferSpeedResult(taskId, server.name, moved * 8 / elapsed, moved, elapsed, System.currentTimeMillis())
            )
        }
    }

    override fun onStop(taskId: Long, taskTag: String?) {
        stopped = true
        super.onStop(taskId, taskTag)
    }

    private fun fail(taskId: Long, taskTag: String, message: String) {
        state = TaskState.ERROR
        listener?.onError(getTaskName(), "[$taskTag:$taskId] $message")
    }

    private fun downloadOnce(endpoint: String, end: Long, timeout: Int, bytes: AtomicLong) {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        connection.useCaches = false
        try {
            connection.inputStream.use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (!stopped && System.currentTimeMillis() < end) {
                    // read blocks until data comes or the read timeout passes, so a stop or the
                    // end time can lag by up to the timeout.
                    val read = input.read(buffer)
                    if (read < 0) break
                    bytes.addAndGet(read.toLong())
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun uploadOnce(endpoint: String, end: Long, timeout: Int, bytes: AtomicLong) {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.connectTimeout = timeout
        connection.readTimeout = timeout
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Chunked streaming avoids buffering the whole body in memory, which an open-ended upload
        // would otherwise need.
        connection.setChunkedStreamingMode(BUFFER_SIZE)
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        try {
            connection.outputStream.use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (!stopped && System.currentTimeMillis() < end) {
                    output.write(buffer)
                    // Bytes count once they are written to the stream, which can be ahead of what
                    // reached the server.
                    bytes.addAndGet(buffer.size.toLong())
                }
            }
            // Reading the response code completes the request. The reply itself is ignored.
            connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val DOWNLOAD = "DOWNLOAD_SPEED"
        const val UPLOAD = "UPLOAD_SPEED"
        /** Reports per run: enough for the screen's preparing / started / running steps. */
        private const val SAMPLES = 4
        private const val DEFAULT_DURATION_MS = 5_000L
        private const val DEFAULT_TIMEOUT_MS = 10_000L
        private const val BUFFER_SIZE = 16 * 1024
    }
}

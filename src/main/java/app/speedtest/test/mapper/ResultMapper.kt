package app.speedtest.test.mapper

/** Job result mapping for the speed-test controller (the mapping itself is in JobResultMappers). */
class ResultMapper

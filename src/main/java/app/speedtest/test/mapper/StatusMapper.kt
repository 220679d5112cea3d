package app.speedtest.test.mapper

/** Status mapping for the speed-test controller (the transitions are the controller's own). */
class StatusMapper

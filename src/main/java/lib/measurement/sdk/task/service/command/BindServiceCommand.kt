package lib.measurement.sdk.task.service.command

/** The "just bind" command: connects a client to the task service without running anything. */
class BindServiceCommand

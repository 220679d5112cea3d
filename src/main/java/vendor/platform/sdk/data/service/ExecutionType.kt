package vendor.platform.sdk.data.service

/**
 * What a task-service request asks for; sent as its name under "EXECUTION_TYPE".
 */
enum class ExecutionType {
    /**
     * Requests carry the constant's name, so renaming one changes the EXECUTION_TYPE value sent.
     */
    ENABLE_SDK,
    DISABLE_SDK
}

/*
 * Wraps a no-argument function so that calling the wrapper runs it.
 */
package app.config.refresh

class UnitFunctionWrapper(private val function: () -> Unit) : () -> Unit {
    override fun invoke() {
        function.invoke()
    }
}

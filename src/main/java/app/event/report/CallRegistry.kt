/*
 * Keeps a set of callbacks, with duplicates merged by equality, and dispatch runs a given action
 * on each of them.
 */
package app.event.report

class CallRegistry <CALL> {

    private val calls: HashSet<CALL> = HashSet()

    fun register(call: CALL) {
        calls += call
    }

    fun dispatch(call: CALL.() -> Unit) {
        if (calls.isEmpty()) return

        // 复制一份再遍历，回调中注册或注销不影响本次遍历
        val set = HashSet<CALL>()
        set.addAll(calls)
        set.forEach {
            // A callback that an earlier one unregistered during this pass is skipped.
            if (it in calls) {
                call(it)
            }
        }

    }

    fun unregister(call: CALL) {
        calls.remove(call)
    }

}

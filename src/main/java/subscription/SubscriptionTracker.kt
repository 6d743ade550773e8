/*
 * Sends subscription analytics events under the "glms" category. Each method builds a map with the
 * event name in "ct" and the agent id in "extra"; pop and read also put a variant in "ctvl". Pop
 * and read go through trackPageView, and create, delete, edit, detail-menu and update go through
 * trackClickWithParams.
 */
package subscription

import app.util.Analytics

object SubscriptionTracker {
    fun reportPop(agentId: String, isCreate: Boolean) {
        val map = hashMapOf(
                "ct" to "glms_subscription_pop",
                "ctvl" to if (isCreate) "create" else "views",
                "extra" to agentId
        )
        Analytics.getInstance().trackPageView("glms", map)
    }

    fun reportCreate(agentId: String) {
        val map = hashMapOf(
                "ct" to "glms_subscription_Create",
                "extra" to agentId
        )
        // Recorded as a click, while the pop event is recorded as a page view.
        Analytics.getInstance().trackClickWithParams("glms", map)
    }

    fun reportDelete(agentId: String) {
        val map = hashMapOf(
                "ct" to "glms_subscription_delete",
                "extra" to agentId
        )
        Analytics.getInstance().trackClickWithParams("glms", map)
    }

    fun reportToEdit(agentId: String) {
        val map = hashMapOf(
                "ct" to "glms_subscription_toEdit",
                "extra" to agentId
        )
        Analytics.getInstance().trackClickWithParams("glms", map)
    }

    fun reportDetailMenu(agentId: String) {
        val map = hashMapOf(
                "ct" to "glms_detail_menu_subscription",
                "extra" to agentId
        )
        Analytics.getInstance().trackClickWithParams("glms", map)
    }

    fun reportRead(agentId: String, isPush: Boolean) {
        val map = hashMapOf(
                "ct" to "glms_subscription_read",
                "extra" to agentId,
                "ctvl" to if (isPush) "push" else "history"
        )
        Analytics.getInstance().trackPageView("glms", map)
    }

    fun reportUpdate(agentId: String) {
        val map = hashMapOf(
                "ct" to "glms_subscription_update",
                "extra" to agentId
        )
        Analytics.getInstance().trackClickWithParams("glms", map)
    }
}

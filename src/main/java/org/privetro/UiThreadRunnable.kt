package org.privetro

/**
 * With classId 0 it reposts itself to the UI thread as classId 1; any other value runs the lambda
 * directly.
 */
class UiThreadRunnable(
    private val activity: MainActivity,
    private val lambda: Runnable,
    private val classId: Int
) : Runnable {

    override fun run() {
        // First pass hops to the UI thread; the second runs the task unless the activity is finishing.
        if (classId == 0) {
            activity.runOnUiThread(
                UiThreadRunnable(
                    activity,
                    lambda,
                    1
                )
            )
            return
        }

        val activity = activity
        // Checked at run time because the activity can start finishing after the task was posted.
        if (!activity.isFinishing) lambda.run()
    }
}

package com.teldalia.ultimatenes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** For the tests of the older version's screens, each started by an explicit intent, on UltimateNES.db. */
object OldScreens {

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The screen that [from] started, started as the system would: by its explicit intent. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return start(type, intent).also { idle(1000) }
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString().trim()

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun label(activity: Activity, label: String) =
        views(activity.window.decorView).first { it is TextView && it.text.toString() == label && it.isShown }

    /** A click on each control (or row) that shows a label, in turn. */
    fun press(activity: Activity, vararg labels: String) = labels.forEach { label ->
        generateSequence(label(activity, label)) { it.parent as? View }.first { it.isClickable }.performClick()
    }
}

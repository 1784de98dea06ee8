package com.dalrato.newgenpsa

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalrato.newgenpsa.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start example (not part of the test run): the real NewgenPsaApp under Robolectric, pointed
 * at the PSA stand-in server, launches MainActivity and prints what the first screen shows.
 * mvn -q test -Dtest=StartExample
 */
class StartExample : PsaTestBase() {

    @Test
    fun start() {
        println("PSA stand-in server at ${server.url}")
        var screen: AppCompatActivity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        while (screen.isFinishing) {
            val next = shadowOf(screen).nextStartedActivity ?: break
            println("${screen.javaClass.simpleName} -> ${next.component!!.shortClassName}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<AppCompatActivity>
            screen = Robolectric.buildActivity(type, next).setup().get()
        }
        println("Screen ${screen.javaClass.simpleName}: \"${screen.title}\"")
        show(screen.window.decorView.findViewById(android.R.id.content), "  ")
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> println("$indent[${view.text.ifEmpty { view.hint }}]")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
        }
    }
}

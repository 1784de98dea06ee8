/*
 * Drives the sign-in and privacy-policy screens under Robolectric, using the server, preferences,
 * token and helpers inherited from PsaTestBase. Each test fills the login form, then either waits
 * for MainActivity to be started or for an alert dialog's message, and then checks what was saved
 * locally and on the server. The privacy test seeds the policy texts in preferences before it
 * builds the screen.
 */
package com.dalrato.newgenpsa.ui

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalrato.newgenpsa.PsaTestBase
import com.dalrato.newgenpsa.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class SignInScreensTest : PsaTestBase() {

    /**
     * Builds a new LoginActivity on each call, so repeated logins in one test share no form state;
     * callers check the outcome, often by polling.
     */
    private fun login(phone: String, code: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.phone_number).setText(phone)
        login.findViewById<EditText>(R.id.ver_code).setText(code)
        login.findViewById<Button>(R.id.login).performClick()
        return login
    }

    @Test
    fun registerChecksTheFieldsThenOpensTheMainScreen() {
        val login = login("55123", "1234")
        // A five-digit number fails the local check: the field shows the ten-digit error and
        // nothing is recorded for PHONE on the server.
        assertEquals(app.getString(R.string.must_enter_10_digits), login.findViewById<EditText>(R.id.phone_number).error)
        assertEquals(0, server.accounts.getValue(PHONE).events.size)

        // The result of the click arrives later, so this polls until the next activity started is
        // MainActivity.
        login(PHONE, "1234").also { waitUntil("main screen") { shadowOf(it).nextStartedActivity?.component?.className == MainActivity::class.java.name } }
        assertEquals(PHONE, preferences.getString("PHONE_NUMBER", null))
        assertEquals(token, server.accounts.getValue(PHONE).token)
    }

    @Test
    fun registerWithAWrongCodeOrAnUnknownNumberShowsWhy() {
        login(PHONE, "9999")
        waitUntil("invalid code dialog") { dialogMessage() == app.getString(R.string.invalid_code) }
        // A wrong code leaves the account with no token.
        assertNull(server.accounts.getValue(PHONE).token)

        login("5500000000", "1234")
        waitUntil("unknown number dialog") { dialogMessage() == app.getString(R.string.phone_number_doesnt_exist) }
        // After a refused number, the stored phone is the "XXXXXXXXXX" value, not what was typed.
        assertEquals("XXXXXXXXXX", preferences.getString("PHONE_NUMBER", null))
    }

    @Test
    fun registerAnsweredWithAnotherStatusIsRefused() {
        // The canned reply has code 200 but status PENDING, and the app still shows the
        // unknown-number dialog.
        answering("""{"code":200,"message":"","phone":"$PHONE","status":"PENDING","hasBanner":"0","assemblyDisarm":"0","panic":"0"}""")
        login(PHONE, "1234")
        waitUntil("unknown number dialog") { dialogMessage() == app.getString(R.string.phone_number_doesnt_exist) }
        assertEquals("XXXXXXXXXX", preferences.getString("PHONE_NUMBER", null))
    }

    /**
     * Gives null until an alert dialog exists, so waitUntil keeps polling instead of failing.
     */
    private fun dialogMessage() = (ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(android.R.id.message))?.text?.toString()

    @Test
    fun privacyPolicyAcceptStoresItAndRejectLeavesItPending() {
        registered("5587654321", terms = "1")
        preferences.edit().putString("TEXT_ES", "Aviso ES").putString("TEXT_EN", "Notice EN").commit()
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // Only the English text is expected on screen under this test configuration.
        assertEquals("Notice EN", policy.findViewById<TextView>(R.id.disclaimer).text.toString())

        policy.findViewById<Button>(R.id.reject).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(policy).nextStartedActivity.component!!.className)
        assertEquals("1", preferences.getString("REQUIRES_TERMS_ACCEPTANCE", null))

        val accepting = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        accepting.findViewById<Button>(R.id.agree).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the dialog's button before the checks below.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", preferences.getString("REQUIRES_TERMS_ACCEPTANCE", null))
        assertEquals(MainActivity::class.java.name, shadowOf(accepting).nextStartedActivity.component!!.className)
    }
}

/*
 * Checks the phone number and verification code typed on the login screen, fetches the Firebase
 * Cloud Messaging token, and passes all three to PsaViewModel.registerPhoneNumber. The LiveData it
 * returns decides the outcome: an error status shows a toast, a rejected number shows a dialog,
 * and a success replaces the whole task with MainActivity. AndroidInjection fills
 * viewModelFactory, which the lazy psaViewModel reads on its first access. Opening the screen also
 * stops HeartbeatWorker.
 */
package com.dalrato.newgenpsa.ui

import android.app.AlertDialog
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.viewmodel.PsaViewModel
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory
import com.dalrato.newgenpsa.vo.Status.ERROR
import com.dalrato.newgenpsa.vo.Status.LOADING
import com.dalrato.newgenpsa.vo.Status.SUCCESS
import com.dalrato.newgenpsa.workers.HeartbeatWorker
import dagger.android.AndroidInjection
import javax.inject.Inject

class LoginActivity : AppCompatActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Built on first access with the injected factory, which must already be set by then or the
     * lateinit read throws.
     */
    private val psaViewModel: PsaViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<TextView>(R.id.version_info).text = "4.6.1"

        findViewById<Button>(R.id.login).setOnClickListener { onLoginButtonClick(it) }

        // Runs on every creation of this screen.
        HeartbeatWorker.stopWorker(applicationContext)
    }

    private fun onLoginButtonClick(view: View) {
        val etPhone = findViewById<EditText>(R.id.phone_number)
        val etVerCode = findViewById<EditText>(R.id.ver_code)

        // Whitespace is trimmed first. The checks run in order (empty, then length, then digits
        // only), and the first one that fails sets the field error and returns.
        val phoneStr = etPhone.text.trim().toString()
        when {
            phoneStr.isEmpty() -> {
                etPhone.error = getString(R.string.mandatory_field)
                return
            }
            // The length check comes before the digit check, so "123" gets the 10-digit message
            // while "12345abcde" gets the invalid-number message.
            phoneStr.length != 10 -> {
                etPhone.error = getString(R.string.must_enter_10_digits)
                return
            }
            !phoneStr.matches(Regex("^\\d{10}$")) -> {
                etPhone.error = getString(R.string.invalid_phone_number)
                return
            }
        }

        // There is no separate empty check here: an empty code fails the length test and gets the
        // 4-digit message.
        val verCode = etVerCode.text.trim().toString()
        when {
            verCode.length != 4 -> {
                etVerCode.error = getString(R.string.must_enter_4_digits)
                return
            }
            !verCode.matches(Regex("^\\d{4}$")) -> {
                etVerCode.error = "Invalid"
                return
            }
        }

        // The token arrives asynchronously, so registration only starts inside this callback. A
        // failed task or a null result shows a toast and sends nothing.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                val token = task.result!!

                // The observer is bound to this activity's lifecycle. Each tap creates a new
                // LiveData and a new observer.
                psaViewModel.registerPhoneNumber(phoneStr, token, verCode).observe(this) {
                    Log.d(TAG, "psaViewModel.searchPhoneNumber.observer")

                    when {
                        it.status === LOADING -> {
                            Log.d(TAG, "Status.LOADING")
                        }
                        it.status === ERROR -> {
                            Log.d(TAG, "Status.ERROR")
                            Toast.makeText(this, R.string.comm_error, Toast.LENGTH_LONG).show()
                        }
                        it.status === SUCCESS -> {
                            Log.d(TAG, "Status.SUCCESS")
                            // A SUCCESS status can still be a rejection, when data is null or its
                            // phone equals the ten-X literal. In that case a code of 401 shows the
                            // invalid-code dialog, and anything else, including null data, shows
                            // the number-doesn't-exist dialog.
                            if (it.data == null || it.data.phone == "XXXXXXXXXX") {
                                Log.e(TAG, "it.data = ${it.data}")
                                if (it.data?.code == 401)
                                    AlertDialog.Builder(this).apply {
                                        setTitle(getString(R.string.invalid_phone_number))
                                        setMessage(getString(R.string.invalid_code))
                                    }.create().show()
                                else
                                    AlertDialog.Builder(this).apply {
                                        setTitle(getString(R.string.invalid_phone_number))
                                        setMessage(R.string.phone_number_doesnt_exist)
                                    }.create().show()
                            } else {
                                startActivity(Intent(this, MainActivity::class.java).apply {
                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // Back from MainActivity cannot return to this screen.
                                    // finish() closes this instance.
                                    flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                                })
                                finish()
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "Error al obtener token de Firebase")
                Toast.makeText(this, "Error al registrar en Google Play (token)", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        internal const val TAG = "LoginActivity"
    }
}

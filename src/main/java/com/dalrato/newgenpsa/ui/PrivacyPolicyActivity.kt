/*
 * Shows the privacy policy text from the view model's psaParameters in the device language and
 * lets the user accept or reject it. Accepting goes through a non-cancellable confirmation dialog,
 * then stores "0" under REQUIRES_TERMS_ACCEPTANCE in the injected SharedPreferences and returns to
 * MainActivity. Rejecting returns without writing anything. Both paths finish this screen.
 */
package com.dalrato.newgenpsa.ui

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.dalrato.newgenpsa.R
import com.dalrato.newgenpsa.viewmodel.PsaViewModel
import com.dalrato.newgenpsa.viewmodel.ViewModelFactory
import dagger.android.AndroidInjection
import javax.inject.Inject

class PrivacyPolicyActivity : AppCompatActivity() {

    @Inject
    lateinit var preferences: SharedPreferences
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private val psaViewModel: PsaViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        title = getString(R.string.privacy_policy_title)

        val psaParameters = psaViewModel.psaParameters
        val currentLanguage = resources.configuration.locales[0].language
        // Only the primary locale is checked: any language code starting with "es" gets textEs,
        // and every other language gets textEn.
        val text = if (currentLanguage.startsWith("es")) psaParameters.textEs else psaParameters.textEn
        Log.d(TAG, "text = '$text'")
        findViewById<TextView>(R.id.disclaimer).text = text

        findViewById<Button>(R.id.reject).setOnClickListener { reject() }
        findViewById<Button>(R.id.agree).setOnClickListener { accept() }
    }

    private fun accept() {
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.terms_acceptance_title))
            setMessage(getString(R.string.terms_acceptance_message))
            setCancelable(false)
            // Cancel only dismisses the dialog, leaving this screen open with nothing saved.
            setNegativeButton(getString(R.string.cancel)) { di, _ -> di.dismiss() }
            setPositiveButton(R.string.agree) { _, _ ->
                preferences.edit { putString("REQUIRES_TERMS_ACCEPTANCE", "0") }
                startActivity(Intent(this@PrivacyPolicyActivity, MainActivity::class.java).apply {
                    // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the stack and
                    // drops the activities above it, instead of stacking a new instance.
                    flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_CLEAR_TOP
                })
                finish()
            }
        }.create().show()

    }

    /**
     * Leaves REQUIRES_TERMS_ACCEPTANCE unchanged and navigates back the same way that accept does.
     */
    private fun reject() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_CLEAR_TOP
        })
        finish()
    }

    companion object {
        val TAG: String = PrivacyPolicyActivity::class.java.simpleName
    }

}

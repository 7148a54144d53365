package com.ixtafen.cross_stitch.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.inapp.cross.stitch.jrtt.R

/**
 * The terms of service of com.ixtafen.policy in a page (EwPolicyWebView, content type 2).
 */
class TermsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
    }
}

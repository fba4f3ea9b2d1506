/*
 * HomeFragment is added only on a fresh start, because after a restore the fragment manager has
 * already recreated it and replacing it would discard that fragment.
 */
package com.zentano.mnnnbb.homedsfsg

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: hosts the home screen. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, HomeFragment()).commit()
        }
    }
}

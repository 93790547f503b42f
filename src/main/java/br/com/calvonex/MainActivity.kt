/*
 * Entry activity that renders the CalvoNexApp composable, passing a CondoDatabase built with this
 * activity.
 */
package br.com.calvonex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContent { CalvoNexApp(CondoDatabase(this)) }
	}
}

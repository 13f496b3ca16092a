package com.obrolio.upiwallet.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.obrolio.upiwallet.ui.nav.AppShell
import com.obrolio.upiwallet.ui.theme.UpiWalletTheme

/** The app's one activity: the themed [AppShell], drawn edge to edge. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent { UpiWalletTheme { AppShell() } }
    }
}

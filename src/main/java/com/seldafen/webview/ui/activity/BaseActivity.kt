/*
 * A common AppCompatActivity parent with no members of its own.
 */
package com.seldafen.webview.ui.activity

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()

/*
 * Top-level helpers: click shorthands for views, a null-or-empty text test and short toasts. Each
 * is offered both as an extension and as a plain function, and @JvmName gives them distinct names
 * for Java callers.
 */
package com.belvenor.ltjlh.utils

import android.content.Context
import android.view.View
import android.widget.Toast

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.click(listener: View.OnClickListener) = setOnClickListener(listener)

/**
 * The JVM name keeps this from clashing with the extension of the same signature for Java callers.
 */
@JvmName("clickView")
fun click(view: View, action: (View) -> Unit) = view.click(action)

/**
 * Returns false for both null and "", and true for any other text, including " ".
 */
fun isNotNull(text: String?): Boolean = !text.isNullOrEmpty()

@JvmName("isNotNullText")
fun String?.isNotNull(): Boolean = isNotNull(this)

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

@JvmName("toastContext")
fun Context.toast(msg: String) = toast(this, msg)

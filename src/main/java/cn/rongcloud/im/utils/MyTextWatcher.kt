/*
 * Adapts TextWatcher to one no-argument callback: the before and during hooks do nothing, and
 * afterTextChanged ignores the text and runs block.
 */
package cn.rongcloud.im.utils

import android.text.Editable
import android.text.TextWatcher

/** Runs [block] after each change of the text. */
class MyTextWatcher(private val block: () -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = block()
}

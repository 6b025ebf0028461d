/*
 * Counts down on a text view, showing the seconds left and keeping the view disabled until the
 * end, when the text it held at construction comes back.
 */
package app.util

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Disables the get-code text while it counts the seconds down on it, then gives it back.
 */
class SmsCodeTimer(private val textView: TextView, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    /**
     * Captured once, before any tick, so onFinish restores the label that was showing when the
     * timer was built.
     */
    private val text = textView.text

    override fun onTick(millisUntilFinished: Long) {
        textView.isEnabled = false
        // Seconds are truncated: 4500 ms left shows 4秒.
        textView.text = "${millisUntilFinished / 1000}秒"
    }

    override fun onFinish() {
        textView.isEnabled = true
        textView.text = text
    }
}

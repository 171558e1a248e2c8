/*
 * Timer task that counts remainingMillis down on each run, updates the barcode view's timer and
 * sometimes refreshes the barcode.
 */
package com.zalderia.ui.barcode.countdown

import android.annotation.SuppressLint
import com.zalderia.ui.barcode.BarcodeView
import java.text.SimpleDateFormat
import java.util.TimerTask

@SuppressLint("SimpleDateFormat")
class CountdownTask(private val barcodeView: BarcodeView) : TimerTask() {
	companion object {
		val timeFormat = SimpleDateFormat("mm:ss")
	}

	var remainingMillis = 0L

	override fun run() {
		remainingMillis -= 1000L // Subtract one second each run()
		barcodeView.updateTimer(remainingMillis)
		// From 120000, the runs reaching 119000 and 118000 refresh, 117000 down to 4000 do not,
		// and 3000 and below refresh again.
		if (remainingMillis <= 3000 || remainingMillis > 117000) {
			barcodeView.refreshBarcode()
		}
	}
}

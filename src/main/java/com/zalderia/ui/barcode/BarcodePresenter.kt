/*
 * Builds the time-based code content and renders any code format to a bitmap. It also runs the
 * one-second countdown. pushRemainingTime splits network time into two-minute blocks and stores
 * both the block index and the milliseconds left. buildQrContent hashes that block index, so
 * pushRemainingTime must run first.
 */
package com.zalderia.ui.barcode

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.zalderia.App
import com.zalderia.staff.helpers.prefs.PreferencesHelper
import com.zalderia.staff.models.Card
import com.zalderia.ui.barcode.countdown.CountdownTask
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.EnumMap
import java.util.Timer
import kotlin.math.floor

class BarcodePresenter(private val view: BarcodeView, private var updater: CountdownTask, private var card: Card) {

    fun startTimer() {
        // A TimerTask can be scheduled only once, so this must be called once per updater.
        // stopTimer requires this to have run.
        twoMinTimer = Timer()
        twoMinTimer.scheduleAtFixedRate(updater, 0, 1000)
    }

    lateinit var twoMinTimer : Timer

    fun stopTimer() {
        twoMinTimer.cancel()
    }

    fun updateTime() {
        // Runs later on the main thread, not before this call returns.
        GlobalScope.launch(Dispatchers.Main) {
            pushRemainingTime()
        }
    }

    // the code changes every two minutes; report the time left in the current block
    fun pushRemainingTime() {
        val t : Long = App.getContainer().networkTimeClock.networkTime
        // For example, t = 250000 ms gives 250000 / 1000 / 120 ≈ 2.08, so block 2. That leaves 3 *
        // 120000 - 250000 = 110000 ms.
        timeBlock = floor((t.toDouble() / 1000 / 120.toDouble())).toLong()
        updater.remainingMillis = (timeBlock+1) * 1000 * 120 - t
    }

    /**
     * Holds a raw timestamp until pushRemainingTime replaces it with a block index.
     */
    private var timeBlock : Long = System.currentTimeMillis()


    fun encodeBitmap(id: String, format: BarcodeFormat, width: Int, height: Int): Bitmap? {


        val density = view.density

        val barcodeColor = App.getContainer().preferences.getConfigValue(App.getAppContext(), "params/visual/barcode_color","")

        // parseColor throws IllegalArgumentException for a configured color it cannot parse.
        val BLACK = if (!barcodeColor.isNullOrEmpty()) Color.parseColor(barcodeColor) else Color.BLACK

        val mWidth = (width * density).toInt()
        val mHeight = (height * density).toInt()

        val mWriter = MultiFormatWriter()
        try {
            val mHints: MutableMap<EncodeHintType, Any?> = EnumMap(EncodeHintType::class.java)
            mHints[EncodeHintType.MARGIN] = 0
            val mBitMatrix = mWriter.encode(id, format, mWidth, mHeight, mHints)
            val mWidth: Int = mBitMatrix.width
            val mHeight: Int = mBitMatrix.height
            // Uses the matrix size, which can differ from the requested size. Unset pixels stay
            // transparent, and the fragment fills them with its white background.
            val mBitmap: Bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444)
            for (x in 0 until mWidth) {
                for (y in 0 until mHeight) {

                    if (mBitMatrix[x, y]) {
                        mBitmap.setPixel(x, y, BLACK)
                    }
                }
            }
            return mBitmap
        } catch (e: WriterException) {
            // A failed encode is logged and yields null.
            Log.e("BMS_Service", "Writer exception: $e")
        }

        return null


    }

    fun buildQrContent(): String{
        // The hash covers the buildCheck value, the card number and the current block, so the code
        // changes with each block.
        val str = App.getContainer().securityUseCase.md5(App.getContainer().preferences.getString2(PreferencesHelper.SettingsKeys.buildCheck, "") + card.cardNum + timeBlock.toString())
        val extra = if (view.isSwitchChecked()) "1" else "0"
        // The card id is followed by 1 when the switch is on and 0 when off. For example, id 42
        // with the switch on gives "421".
        val vendorDep = card.id.toString() + extra
        return "BMSQR_$str$vendorDep"
    }


}

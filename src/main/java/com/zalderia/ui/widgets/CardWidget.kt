/*
 * Compound card view that inflates its own layout into itself and fills its balance, card number,
 * date and background through setters. Each setter finds its view by id on every call, which works
 * because every constructor inflates the layout first. resetCard returns all shown values to
 * defaults and stamps the current time.
 */
package com.zalderia.ui.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zalderia.bmstest.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

class CardWidget : LinearLayout {

    constructor(context: Context) : super(context) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,
        defStyleAttr) {
        inflateLayout()
    }

    private fun inflateLayout() {
        // Attaching to this makes the layout's views children of the card, so findViewById on the
        // card reaches them.
        LayoutInflater.from(context).inflate(R.layout.item_card_widget, this)
    }

    fun setBalance(balance: Float) {
        val cardBalance = findViewById<AppCompatTextView>(R.id.cardBalance)

        // Whole amounts show without decimals, e.g. 12.0 becomes "12" while 12.5 becomes "12.50".
        if(balance % 1 == 0f)
            cardBalance.text = balance.roundToInt().toString()
        else
            cardBalance.text = "%.2f".format(balance)
    }

    fun setCardNumber(cardNumber: String) {
        val cardUserNumber = findViewById<TextView>(R.id.cardUserNumber)
        cardUserNumber.text = cardNumber
    }

    fun resetCard() {
        val balance = findViewById<AppCompatTextView>(R.id.cardBalance)
        balance.text = "0"
        val cardUserNumber = findViewById<TextView>(R.id.cardUserNumber)
        cardUserNumber.text = context.getString(R.string.card_default_cardNumber)
        val availableBalance = findViewById<TextView>(R.id.cardAvailableBalance)
        availableBalance.text = context.getString(R.string.card_balance_available,
            "0")
        setCardBackground(R.color.colorPrimary)
        val currentDate = SimpleDateFormat("dd/MM  HH:mm",
            Locale.getDefault()).format(Date(System.currentTimeMillis()))
        setDate(currentDate)
    }

    fun setCardBackground(backgroundRes: Int) {
        // mutate gives this card its own drawable state, so setting its colour does not tint other
        // users of the same card_background drawable; the cast assumes that drawable is a
        // GradientDrawable.
        val newBackground = ContextCompat.getDrawable(context, R.drawable.card_background)!!.mutate() as GradientDrawable
        newBackground.setColor(ContextCompat.getColor(context, backgroundRes))
        background = newBackground
    }

    fun setDate(date: String) {
        val cardTodayInfo = findViewById<TextView>(R.id.cardTodayInfo)
        cardTodayInfo.text = date
    }

    fun setAvailableBalance(availableBalance: Float) {
        val availableBalanceText = findViewById<TextView>(R.id.cardAvailableBalance)
        // Same whole-number rule as setBalance, with the number placed into the
        // card_balance_available string.
        if (availableBalance % 1 == 0f)
            availableBalanceText.text =
                context.getString(R.string.card_balance_available, availableBalance.roundToInt().toString())
        else
            availableBalanceText.text =
                context.getString(R.string.card_balance_available, "%.2f".format(availableBalance))
    }
}

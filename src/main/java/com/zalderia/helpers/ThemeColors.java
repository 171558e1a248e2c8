/*
 * Applies configured theme colors to views, read from preference config keys under params/visual
 * as strings that Color.parseColor accepts. An instance reads seven colors once in its
 * constructor, and its methods apply the cached values. The deprecated static methods read the
 * preference again on every call. Each apply method checks for a non-empty configured value and
 * otherwise falls back to a caller-supplied color or a color resource, except applyButtonColors,
 * which leaves the view unchanged.
 */
package com.zalderia.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderia.App;
import com.zalderia.bmstest.R;

public class ThemeColors {
    /** Основной цвет текста */
    private String textDefaultColor;
    /** Цвет поля ввода */
    private String textFieldBgColor;
    /** Цвет кнопок */
    private String buttonBgColor;
    /** Цвет для выделения текста */
    private String hyperlinkTextColor;
    /** Цвет текста поля ввода */
    private String textFieldTextColor;
    /** Цвет текста кнопок */
    private String buttonsTitleDefaultColor;
    /** Цвет фона всплывающих блоков */
    private String dialogBgColor;

    /**
     * Values are snapshotted here, so later config changes reach only new instances. Each read
     * passes an empty default, and an empty value makes the apply methods use their fallback.
     */
    public ThemeColors(Context context) {
        textDefaultColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/text_default_color", "");
        textFieldBgColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/textfield_bg_color", "");
        buttonBgColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/button_bg_color", "");
        hyperlinkTextColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/hyperlink_text_color", "");
        textFieldTextColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/textfield_text_color", "");
        buttonsTitleDefaultColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/buttons_title_default_color", "");
        dialogBgColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/dialog_bg_color", "");
    }

    /**
     * Установить для TextView основной цвет из параметров
     */
    @Deprecated
    public static void applyTextColorFromParams(Context context, TextView textView, int fallbackId) {
        // The fallback argument is passed straight to setTextColor, so it must be a resolved color
        // value, not a resource id. A non-empty but malformed config string makes Color.parseColor
        // throw IllegalArgumentException.
        String defaultTextColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/text_default_color", "");
        if (defaultTextColor != null && !defaultTextColor.isEmpty()) {
            textView.setTextColor(Color.parseColor(defaultTextColor));
        } else {
            textView.setTextColor(fallbackId);
        }
    }

    /**
     * Установить для EditText основной цвет hint из параметров
     */
    @Deprecated
    public static void applyHintTextColorFromParams(Context context, TextView textView, int fallbackId) {
        String defaultTextColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/text_default_color", "");
        if (defaultTextColor != null && !defaultTextColor.isEmpty()) {
            // Hints use the default text color at 80% of its alpha, so an opaque color becomes
            // alpha 204.
            textView.setHintTextColor(withAlpha(Color.parseColor(defaultTextColor), 0.8f));
        } else {
            textView.setHintTextColor(fallbackId);
        }
    }

    /**
     * Установить для ImageView основной цвет из параметров
     */
    @Deprecated
    public static void applyIconTintFromParams(Context context, ImageView icon, int fallbackId) {
        String defaultIconColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/text_default_color", "");
        if (defaultIconColor != null && !defaultIconColor.isEmpty()) {
            // Icons reuse the default text color as a tint rather than a separate icon setting.
            icon.setColorFilter(Color.parseColor(defaultIconColor));
        } else {
            icon.setColorFilter(fallbackId);
        }
    }

    /**
     * Устанавливаем цвет фона и цвет текста кнопки из параметров
     */
    @Deprecated
    public static void applyButtonColors(Context context, TextView button) {
        // Text and background are checked independently, and an empty value keeps whatever the
        // view already has.
        String buttonTextColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/buttons_title_default_color", "");
        if (buttonTextColor != null && !buttonTextColor.isEmpty()) {
            button.setTextColor(Color.parseColor(buttonTextColor));
        }
        String buttonBackgroundColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/button_bg_color", "");
        if (buttonBackgroundColor != null && !buttonBackgroundColor.isEmpty()) {
            button.setBackgroundColor(Color.parseColor(buttonBackgroundColor));
        }
    }

    /**
     * Установить фон по основному цвету диалогов/попапов
     */
    @Deprecated
    public static void applyDialogBackground(Context context, View dialog) {
        String dialogBgColor = App.getContainer().getPreferences().getConfigValue(context, "params/visual/dialog_bg_color", "");
        if (dialogBgColor != null && !dialogBgColor.isEmpty()) {
            dialog.setBackgroundColor(Color.parseColor(dialogBgColor));
        } else {
            // Without a configured color the dialog falls back to the main_primary_dark resource.
            dialog.setBackgroundColor(dialog.getResources().getColor(R.color.main_primary_dark));
        }
    }

    @Deprecated
    private static int withAlpha(int color, float alpha) {
        // Scales only the alpha channel and keeps RGB. For an opaque color and 0.9, 255 * 0.9 =
        // 229.5 rounds to 230, and the modulo leaves values below 255 unchanged.
        return Color.argb(Math.round(Color.alpha(color) * alpha) % 255, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Основной цвет текста
     */
    public void applyDefaultTextColor(TextView textView, int fallbackId) {
        // Same rule as the static applyTextColorFromParams but on the cached value, so fallbackId
        // is again used as a color value.
        if (textDefaultColor != null && !textDefaultColor.isEmpty()) {
            textView.setTextColor(Color.parseColor(textDefaultColor));
        } else {
            textView.setTextColor(fallbackId);
        }
    }

    /**
     * Основной цвет иконки
     */
    public void applyDefaultIconTint(ImageView icon, int fallbackId) {
        // Tints with the cached default text color, matching applyIconTintFromParams.
        if (textDefaultColor != null && !textDefaultColor.isEmpty()) {
            icon.setColorFilter(Color.parseColor(textDefaultColor));
        } else {
            icon.setColorFilter(fallbackId);
        }
    }

    /**
     * Стиль полей ввода
     */
    public void applyTextFieldStyle(TextView textField) {
        // Text and hint colors share one setting, with the hint at 90% alpha; without it, both
        // derive from main_primary_dark.
        if (textFieldTextColor != null && !textFieldTextColor.isEmpty()) {
            textField.setTextColor(Color.parseColor(textFieldTextColor));
            textField.setHintTextColor(withAlpha(Color.parseColor(textFieldTextColor), 0.9f));
        } else {
            textField.setTextColor(textField.getResources().getColor(R.color.main_primary_dark));
            textField.setHintTextColor(withAlpha(textField.getResources().getColor(R.color.main_primary_dark), 0.9f));

        }
        // The background is decided separately, so a configured background can pair with fallback
        // text colors and vice versa.
        if (textFieldBgColor != null && !textFieldBgColor.isEmpty()) {
            textField.setBackgroundColor(Color.parseColor(textFieldBgColor));
        } else {
            textField.setBackgroundColor(textField.getResources().getColor(R.color.button_text_color));
        }
    }
}

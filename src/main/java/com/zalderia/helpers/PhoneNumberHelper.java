/*
 * Splits a phone number into a country calling code and a national number using libphonenumber.
 * The SIM or network country is the default region for numbers written without a leading plus. The
 * country code is kept only if it appears in a list read from configuration, and the national
 * number only if the number is valid; otherwise either part becomes an empty string.
 */
package com.zalderia.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalderia.App;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.staff.models.ParsedPhoneNumber;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberHelper {


    public static String[] getCountryCodes(){
        // Entries must be separated by a comma and one space, so "+7, +375" gives two entries. A
        // missing value yields a single empty entry, which matches no code.
        return App.getContainer().getPreferences().getConfigValue(App.getAppContext(), PreferencesHelper.ParamKeys.barcodePrefixFallback,"").split(", ");
    }

    public static String getSimCountryCode() {
        TelephonyManager telMgr = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telMgr.getSimCountryIso().toUpperCase();
        // Both the SIM country and the network fallback are upper-cased, as the parser's regions
        // are.
        return (countryCode.isEmpty()) ? telMgr.getNetworkCountryIso().toUpperCase() : countryCode;
    }

    /**
     * Сравнение кода страны номера (регион по умолчанию берётся из SIM-карты)
     * со всеми поддерживаемыми кодами, загруженными в настройках
     *
     * @param rawValue - полный номер с кодом страны
     * @return полный код страны из локального списка
     */
    private static String matchCountryCode(String rawValue) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(rawValue, getSimCountryCode());
            // For a number parsed as country code 7 this builds "+7", the form the configured
            // entries must use to match.
            String countryCode = "+" + String.valueOf(number.getCountryCode());
            for (String code : getCountryCodes()) {
                if (TextUtils.equals(code, countryCode)) {
                    return code;
                }
            }
        } catch (NumberParseException ignored) {
        }
        return "";
    }

    private static String getNationalNumber(String rawValue) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(rawValue, getSimCountryCode());
            // Numbers that parse but are not valid also return empty, so a caller can get a
            // country code with an empty national number.
            if (phoneUtil.isValidNumber(number)) {
                return String.valueOf(number.getNationalNumber());
            }
        } catch (NumberParseException ignored) {
        }
        return "";
    }

    public static ParsedPhoneNumber parsePhoneNumber(String phoneNumber) {
        // Each helper parses the input on its own, so a failure in one does not stop the other.
        String countryCode = matchCountryCode(phoneNumber);
        String nationalNumber = getNationalNumber(phoneNumber);
        return new ParsedPhoneNumber(countryCode, nationalNumber);
    }


}

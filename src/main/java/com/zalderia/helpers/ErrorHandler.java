/*
 * Turns an exception into a user-facing alert dialog and logs it under the tag "BMS". handleError
 * delegates to handleErrorWithCallback with no callback, and the latter picks the message by
 * exception type. Only the no-internet dialog reports back through ErrorHandlerCallback. Only
 * server error code 10 offers a choice, and both of its handlers clear the saved registration
 * phone and password in preferences.
 */
package com.zalderia.helpers;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zalderia.App;
import com.zalderia.bmstest.R;
import com.zalderia.popups.AlertDialogs;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.prefs.PreferencesHelper;
import com.zalderia.usecases.exception.NoInternetUCException;
import com.zalderia.usecases.exception.ServerReturnedUnknownErrorUCException;
import com.zalderia.usecases.exception.UCException;

public class ErrorHandler {

    /**
     * Same as handleErrorWithCallback but with no retry hook; the returned flag is false only for
     * a null error.
     */
    public static boolean handleError(FragmentActivity context, Exception error) {
        return handleErrorWithCallback(context, error, null);
    }

    /**
     * Returns true for every non-null error, since each branch shows a dialog; a null error shows
     * nothing and returns false.
     */
    public static boolean handleErrorWithCallback(FragmentActivity context, Exception error, ErrorHandlerCallback callback) {
        if (error == null) return false;

        Log.e("BMS", "Error handled", error);

        if (error instanceof NoInternetUCException) {
            AlertDialogs.showMessage(
                    context,
                    context.getString(R.string.error_connection),
                    (dialog, which) -> invokeCallback(callback, dialog, which)
            );
            return true;
        } else if (error instanceof ServerReturnedUnknownErrorUCException) {
            ServerReturnedUnknownErrorUCException casted = (ServerReturnedUnknownErrorUCException) error;
            // Server code 10 gets a two-choice dialog instead of the plain server message; the
            // handlers below run on a button press, not now.
            if (casted.getCode() == 10) {
                AlertDialogs.showMessageWithChoices(
                        context,
                        context.getString(R.string.error_call_me),
                        (dialog, which) -> logoutAndReset(context, dialog, which),
                        (dialog, which) -> clearSessionAndFinish(context, dialog, which),
                        context.getString(R.string.sent),
                        context.getString(R.string.cancel)
                );
                return true;
            } else {
                // Other server codes are shown with both the numeric code and the server's own
                // message formatted into error_server.
                AlertDialogs.showMessage(context, context.getString(R.string.error_server, casted.getCode(), casted.getServerMessage()), null);
                return true;
            }
        } else if (error instanceof UCException) {
            AlertDialogs.showMessage(context, error.getMessage(), null);
            return true;
        } else {
            // Any exception not matched above lands here and is wrapped in the generic
            // error_unexpected text.
            AlertDialogs.showMessage(context, context.getString(R.string.error_unexpected, error.getMessage()), null);
            return true;
        }
    }

    /**
     * The dialog and button arguments are ignored, and a null callback makes this a no-op.
     */
    private static void invokeCallback(ErrorHandlerCallback callback, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onRetry();
        }
    }

    /**
     * Sends a feedback email using the login from stored API credentials, then blanks the saved
     * registration phone and password but leaves the screen open.
     */
    private static void logoutAndReset(FragmentActivity context, DialogInterface dialog, int which) {
        SupportMailer.sendFeedbackEmail(APIClient.loadCredentials(App.getAppContext()).getLogin(), context);
        // сбрасываем сохранённые данные входа
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPhone, "");
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPassword, "");
    }

    private static void clearSessionAndFinish(FragmentActivity context, DialogInterface dialog, int which) {
        // сбрасываем сохранённые данные входа и закрываем экран
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPhone, "");
        App.getContainer().getPreferences().putString2(PreferencesHelper.SettingsKeys.registrationPassword, "");
        context.finish();
    }

    public interface ErrorHandlerCallback {
        void onRetry();
    }
}

/*
 * Runs an API call and maps network exceptions to use-case exceptions: a connection failure
 * becomes NoInternetUCException, a server error keeps its code and server message, and any other
 * network failure is wrapped in UCException.
 */
package com.zalderia.usecases.api;

import com.zalderia.staff.api.exception.ConnectionException;
import com.zalderia.staff.api.exception.NetworkException;
import com.zalderia.staff.api.exception.ServerReturnedErrorException;
import com.zalderia.usecases.exception.NoInternetUCException;
import com.zalderia.usecases.exception.ServerReturnedUnknownErrorUCException;
import com.zalderia.usecases.exception.UCException;

public class RequestExecutor {
    public interface ApiCall<T> {
        public T call() throws NetworkException, UCException;
    }

    /**
     * A UCException thrown by the call itself is not caught and reaches the caller unchanged.
     */
    public static <T> T execute(ApiCall<T> apiCall) throws UCException {
        try {
            return apiCall.call();
        } catch (ConnectionException e) {
            throw new NoInternetUCException(e);
        } catch (ServerReturnedErrorException e) {
            throw new ServerReturnedUnknownErrorUCException(e.getCode(), e.getServerMessage());
        } catch (NetworkException e) {
            throw new UCException(e);
        }
    }
}

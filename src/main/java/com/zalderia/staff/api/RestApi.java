/*
 * Wraps the card endpoints. Each public method builds a request object and hands it to
 * ApiRequestExecutor with a RequestCall. That RequestCall creates a Retrofit API client from the
 * context, the resolved credentials and the session store, and for card results the returned body
 * string is parsed into a Card. A new API client is created on every send, and failures reach
 * callers as NetworkException, either from the executor or from parsing.
 */
package com.zalderia.staff.api;

import android.content.Context;

import com.zalderia.staff.api.exception.NetworkException;
import com.zalderia.staff.api.requests.CardRequest;
import com.zalderia.staff.api.requests.CardWithCheckRequest;
import com.zalderia.staff.api.requests.CardWithSocialRequest;
import com.zalderia.staff.api.requests.UpdateCardRequest;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.api.tools.ApiRequestExecutor;
import com.zalderia.staff.helpers.JsonUtils;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.models.Card;
import com.zalderia.staff.models.SocialNetwork;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Response;

public class RestApi {

    private Context context;
    /**
     * Passed, together with the context, to every APIClient.createApi call.
     */
    private StatusInfo sessionStore;
    private ApiRequestExecutor executor;


    public RestApi(Context context, StatusInfo sessionStore) {
        this.context = context;
        this.sessionStore = sessionStore;

        // One executor per RestApi instance, through which every method sends its request.
        executor = new ApiRequestExecutor();
    }

    /**
     * id, cardNum and phone use the OrThrow getters; the other fields use optString, balance and
     * amount optDouble (0 when missing). Any JSONException becomes a NetworkException, so callers
     * handle one exception type.
     */
    private static Card parseCard(String json) throws NetworkException {

        try {
            JSONObject jo = new JSONObject(json);
            Card card = new Card();
            card.setId(JsonUtils.getLongOrThrow(jo, "id"));
            card.setCardNum(JsonUtils.getStringOrThrow(jo, "cardNum"));
            card.setPhone(JsonUtils.getStringOrThrow(jo, "phone"));
            card.setFirstName(JsonUtils.optString(jo, "firstName"));
            card.setMiddleName(JsonUtils.optString(jo, "middleName"));
            card.setLastName(JsonUtils.optString(jo, "lastName"));
            card.setEmail(JsonUtils.optString(jo, "email"));
            card.setBirthDate(JsonUtils.optString(jo, "birthDate"));
            card.setBalance((float) jo.optDouble("balance", 0));
            card.setAmount((float) jo.optDouble("amount", 0));

            return card;
        } catch (JSONException e) {
            throw new NetworkException("Cannot parse Card from response: " + e.getMessage(), e);
        }
    }

    /**
     * Fetches the current card; the executor is given null because this call sends no request
     * object, and send ignores its argument.
     */
    public Card getCard() throws NetworkException {

        return parseCard(executor.execute(null, new ApiRequestExecutor.RequestCall<Void>() {
            @Override
            public Response send(Void request) {
                return APIClient.createApi(context, APIClient.resolveCredentials(context), sessionStore).getCard();
            }
        }));
    }


    /**
     * Finds or creates a card linked to a social account, sending network, user id and token in
     * one request, then returns the card parsed from the reply.
     */
    public Card findOrCreateCardWithSocial(final SocialNetwork socialNetwork,
            final String socialUserId,
            final String token
    ) throws NetworkException {

        final CardWithSocialRequest request = new CardWithSocialRequest(
                socialNetwork,
                socialUserId,
                token
        );

        return parseCard(executor.execute(request, new ApiRequestExecutor.RequestCall<CardWithSocialRequest>() {
            @Override
            public Response send(CardWithSocialRequest request) {
                return APIClient.createApi(context,
                        APIClient.resolveCredentials(context),
                        sessionStore).findOrCreateCardWithSocial(request);
            }
        }));
    }




    /**
     * Sends a card built from the argument and returns the card parsed from the response, so
     * fields such as id come from the reply and not from the argument.
     */
    public Card postCard(final Card card) throws NetworkException {

        final CardRequest request = new CardRequest(card);

        return parseCard(executor.execute(request, new ApiRequestExecutor.RequestCall<CardRequest>() {
            @Override
            public Response send(CardRequest request) {
                return APIClient.createApi(context,
                        APIClient.resolveCredentials(context),
                        sessionStore).postCard(request);
            }
        }));
    }




    /**
     * Binds a plastic card by number and CVC; the response is not parsed, so success means only
     * that no NetworkException was thrown.
     */
    public void bindPlasticCard(String cardNum, String cvc) throws NetworkException {

        final CardWithCheckRequest request = new CardWithCheckRequest(cardNum, cvc);

        executor.execute(request, new ApiRequestExecutor.RequestCall<CardWithCheckRequest>() {
            @Override
            public Response send(CardWithCheckRequest request) {
                return APIClient.createApi(context,
                        APIClient.resolveCredentials(context),
                        sessionStore).bindCardWithPlasticCard(request);
            }
        });
    }




    /**
     * Sends the edited card and returns a new Card parsed from the response; the argument itself
     * is not updated.
     */
    public Card updateCard(final Card item) throws NetworkException {

        final UpdateCardRequest request = new UpdateCardRequest(item);

        return parseCard(executor.execute(request, new ApiRequestExecutor.RequestCall<UpdateCardRequest>() {
            @Override
            public Response send(UpdateCardRequest request) {
                return APIClient.createApi(context,
                        APIClient.resolveCredentials(context),
                        sessionStore).updateMyCard(request);
            }
        }));
    }

}

/*
 * Keeps the user's bank card in the local model database in step with the server, using
 * asynchronous Retrofit callbacks. loadCards fetches the card list and either replaces the stored
 * cards and reports the first one, or falls through to bindCard, which asks for a binding form
 * URL. changeCardConfig and deleteCard send a change for one card, mirror it locally on code 0 and
 * then call the Refreshable. Other outcomes go to the ResultCallback, with -1 for Retrofit
 * failures. The first stored card is treated as the current one.
 */
package com.zalderia.usecases.bankcard;

import android.content.Context;

import com.zalderia.staff.api.requests.ExtraPaymentConfigRequest;
import com.zalderia.staff.api.responses.BindingCardResponse;
import com.zalderia.staff.api.responses.ExtraPaymentBindResponse;
import com.zalderia.staff.api.responses.TemplateResponse;
import com.zalderia.staff.api.tools.APIClient;
import com.zalderia.staff.helpers.ResultCallback;
import com.zalderia.staff.helpers.StatusInfo;
import com.zalderia.staff.models.BankCard;
import com.zalderia.usecases.api.Refreshable;
import com.evvanor.orm.ModelDatabase;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BankCardManager {
    private Context context;
    private ModelDatabase database;
    private StatusInfo settings;
    
    public BankCardManager(Context context, ModelDatabase database, StatusInfo settings) {
        this.context = context;
        this.database = database;
        this.settings = settings;
    }
    
    /**
     * Returns the first row that findAll yields, or null when no card is stored; no ordering is
     * requested, so with several rows the choice rests on the database.
     */
    public BankCard getBankCard() {
        List<BankCard> bankCards = database.findAll(BankCard.class);
        if (bankCards.size() > 0) {
            return bankCards.get(0);
        } else {
            return null;
        }
    }

    public void loadCards(final CardBindingCallback cardBindingCallback, final ResultCallback resultCallback) {
        // Each request builds a fresh API client from the stored credentials and settings.
        APIClient.createApi(context, APIClient.loadCredentials(context), settings).getBankCards(new Callback<BindingCardResponse>() {
            @Override
            public void success(BindingCardResponse bindingCardResponse, Response response) {
                handleResponse(bindingCardResponse, response);
            }

            public void handleResponse(BindingCardResponse bindingCardResponse, Response response) {
                // Codes 0 and 6 with at least one card count as success. Without a card the
                // binding branch is tried.
                if ((bindingCardResponse.getCode() == 0 || bindingCardResponse.getCode() == 6)
                        && bindingCardResponse.getCards() != null && !bindingCardResponse.getCards().isEmpty()) {
                    replaceCards(bindingCardResponse);
                    cardBindingCallback.onCardBound(bindingCardResponse.getCards().get(0));
                } else if (bindingCardResponse.getCode() == 1 || bindingCardResponse.getCards() == null || bindingCardResponse.getCards().isEmpty()) {
                    bindCard(cardBindingCallback, resultCallback);
                } else {
                    resultCallback.onResult(bindingCardResponse.getCode(), bindingCardResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Retrofit failures of any kind are reported with code -1 and the Retrofit error
                // message.
                resultCallback.onResult(-1, error.getMessage());
            }
        });

    }
    
    /**
     * Sends the card's active flag and limit as the new config; the caller must already have set
     * them on bankCard, because the same object is written to the database on success.
     */
    public void changeCardConfig(final BankCard bankCard, final Refreshable refreshable, final ResultCallback resultCallback) {
        ExtraPaymentConfigRequest configRequest = new ExtraPaymentConfigRequest();
        // Any binding state other than ACTIVE is sent as inactive.
        configRequest.setActive(bankCard.getBindingState() == BankCard.BankCardState.ACTIVE);
        configRequest.setLimit(bankCard.getLimit());
        APIClient.createApi(context, APIClient.loadCredentials(context), settings).changeConfigCard(
                configRequest,
                bankCard.getId(),
                new Callback<TemplateResponse>() {
            @Override
            public void success(TemplateResponse templateResponse, Response response) {
                handleResponse(templateResponse, response);
            }

            public void handleResponse(TemplateResponse templateResponse, Response response) {
                if (templateResponse.getCode() == 0) {
                    saveLocalCard(bankCard);
                    // Success is signalled only through refresh; resultCallback is not called.
                    refreshable.refresh();
                } else {
                    resultCallback.onResult(templateResponse.getCode(), templateResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                resultCallback.onResult(-1, error.getMessage());
            }
        });
    }
    
    public void deleteCard(final Refreshable refreshable, final ResultCallback resultCallback) {
        final BankCard card = getBankCard();
        if (card == null) {
            // With no stored card no request is sent, and the fixed message is reported with code
            // 0.
            resultCallback.onResult(0, "Перезайдите на экран приложения");
            return;
        }
        APIClient.createApi(context, APIClient.loadCredentials(context), settings).deleteCard(
                card.getId(),
                new Callback<TemplateResponse>() {
            @Override
            public void success(TemplateResponse templateResponse, Response response) {
                handleResponse(templateResponse, response);
            }

            public void handleResponse(TemplateResponse templateResponse, Response response) {
                if (templateResponse.getCode() == 0) {
                    // The local row is removed only after the server confirms with code 0.
                    removeLocalCard(card);
                    refreshable.refresh();
                } else {
                    resultCallback.onResult(templateResponse.getCode(), templateResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                resultCallback.onResult(-1, error.getMessage());
            }
        });
    }

    private void removeLocalCard(BankCard card) {
        database.delete(card);
    }

    private void saveLocalCard(BankCard bankCard) {
        database.update(bankCard);
    }

    /**
     * Wipes every stored card before saving the received list, so the table matches the server
     * response.
     */
    private void replaceCards(BindingCardResponse bindingCardResponse) {
        database.deleteAll(BankCard.class);
        database.saveAll(bindingCardResponse.getCards());
    }

    /**
     * Requests a binding form; on code 0 its URL goes to onFormUrl, which does nothing unless the
     * callback overrides it.
     */
    private void bindCard(final CardBindingCallback cardBindingCallback, final ResultCallback resultCallback) {
        APIClient.createApi(context, APIClient.loadCredentials(context), settings).bindPayment(new Callback<ExtraPaymentBindResponse>() {
            @Override
            public void success(ExtraPaymentBindResponse extraPaymentBindResponse, Response response) {
                handleResponse(extraPaymentBindResponse, response);
            }

            public void handleResponse(ExtraPaymentBindResponse extraPaymentBindResponse, Response response) {
                if (extraPaymentBindResponse.getCode() == 0) {
                    cardBindingCallback.onFormUrl(extraPaymentBindResponse.getFormUrl());
                } else {
                    resultCallback.onResult(extraPaymentBindResponse.getCode(), extraPaymentBindResponse.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                resultCallback.onResult(-1, error.getMessage());
            }
        });
    }
}

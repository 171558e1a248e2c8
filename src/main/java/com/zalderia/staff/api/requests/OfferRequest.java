/*
 * Body of a delivery order, sent as JSON through Gson under the @SerializedName keys. Client,
 * goods and delivery fields are only set. id and retailPoint also have getters, so the same class
 * can be read after a reply is parsed into it.
 */
package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.GoodsItem;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery order; the server answers with the same object, its id set to the order number.
 */
public class OfferRequest {

    /**
     * A plain int, so a new order goes out with id 0 unless setId is called.
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("clientName")
    private String clientName;

    @Expose
    @SerializedName("clientEmail")
    private String clientEmail;

    @Expose
    @SerializedName("clientPhone")
    private String clientPhone;

    /**
     * clientId is a string here, unlike the int id.
     */
    @Expose
    @SerializedName("clientId")
    private String clientId;

    @Expose
    @SerializedName("retailPoint")
    private String retailPoint;

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it before
     * serialization show up in the request.
     */
    @Expose
    @SerializedName("goodsItems")
    private List<GoodsItem> goodsItems;

    @Expose
    @SerializedName("deliveryType")
    private String deliveryType;

    @Expose
    @SerializedName("deliveryAddress")
    private String deliveryAddress;

    /**
     * A plain string; no date format is checked or applied here.
     */
    @Expose
    @SerializedName("deliveryDate")
    private String deliveryDate;

    @Expose
    @SerializedName("comment")
    private String comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRetailPoint() {
        return retailPoint;
    }

    public void setRetailPoint(String retailPoint) {
        this.retailPoint = retailPoint;
    }

    public void setGoodsItems(List<GoodsItem> goodsItems) {
        this.goodsItems = goodsItems;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

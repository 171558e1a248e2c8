/*
 * Gson body that identifies a user by a social network account: a short type tag, the account id
 * and a token.
 */
package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.SocialNetwork;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardWithSocialRequest {

    @Expose
    @SerializedName("socialType")
    private String socialType;

    @Expose
    @SerializedName("socialId")
    private String socialId;

    @Expose
    @SerializedName("socialToken")
    private String socialToken;

    /**
     * Maps the enum to its wire tag: FACEBOOK becomes "FB" and VK becomes "VK". Any other value,
     * including null, throws RuntimeException, so a request with an unknown type is never built.
     */
    public CardWithSocialRequest(SocialNetwork socialNetwork, String socialId, String socialToken) {
        if (socialNetwork == SocialNetwork.FACEBOOK) {
            socialType = "FB";
        } else if (socialNetwork == SocialNetwork.VK) {
            socialType = "VK";
        } else {
            throw new RuntimeException("Invalid socialNetwork " + socialNetwork);
        }

        this.socialId = socialId;
        this.socialToken = socialToken;
    }
}

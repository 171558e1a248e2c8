package com.zalderia.staff.api.requests;

import com.zalderia.staff.models.SocialNetwork;
import com.google.gson.a.a_2;
import com.google.gson.a.c;

public class CardWithSocialRequest {

    @a_2
    @c (a = "socialType")
    private String socialType;

    @a_2
    @c (a = "socialId")
    private String socialId;

    @a_2
    @c (a = "socialToken")
    private String socialToken;

    public CardWithSocialRequest(SocialNetwork socialNetwork, String socialId, String socialToken) {
        // Only FACEBOOK and VK map to a type code. Any other value, including null, throws before
        // the id and token are stored.
        if (socialNetwork == SocialNetwork.FACEBOOK) {
            socialType = "FB";
        } else if (socialNetwork == SocialNetwork.VK) {
            socialType = "VK";
        } else {
            // Unchecked, so callers are not forced to handle it.
            throw new RuntimeException("Invalid socialNetwork " + socialNetwork);
        }

        this.socialId = socialId;
        this.socialToken = socialToken;
    }
}

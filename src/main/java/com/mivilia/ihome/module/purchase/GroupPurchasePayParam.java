/*
 * Serializable input holding order, user and apartment identifiers; Lombok supplies only setters,
 * and the getters are written by hand, so no equals, hashCode or toString exist.
 */
package com.mivilia.ihome.module.purchase;

import lombok.Setter;

import java.io.Serializable;

@Setter
public class GroupPurchasePayParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderSid;

    private String userSid;

    private String apartmentSid;

    public String getOrderSid() {
        return orderSid;
    }

    public String getUserSid() {
        return userSid;
    }

    public String getApartmentSid() {
        return apartmentSid;
    }
}

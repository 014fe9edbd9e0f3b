/*
 * Serializable holder of type, orderSid and userSid strings; Lombok @Data generates all accessors.
 */
package com.mivilia.ihome.module.payment;

import lombok.Data;

import java.io.Serializable;

@Data
public class PaymentParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
    private String orderSid;
    private String userSid;
}

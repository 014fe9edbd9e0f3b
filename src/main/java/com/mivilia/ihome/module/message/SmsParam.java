package com.mivilia.ihome.module.message;

import java.io.Serializable;

import lombok.Data;

@Data
public class SmsParam implements Serializable {

	private static final long serialVersionUID = 1L;

}

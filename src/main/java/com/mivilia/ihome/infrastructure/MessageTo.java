/*
 * Wraps a typed data payload with an int success code, a message string and an untyped tag.
 */
package com.mivilia.ihome.infrastructure;

import java.io.Serializable;

import lombok.Data;

@Data
public class MessageTo<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int success;
	private T data;
	private String message;
	private Object tag;

}

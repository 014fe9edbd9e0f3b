/*
 * dueDate is a String while createdOn is a Date, and finish is an int that defaults to 0.
 */
package com.mivilia.ihome.module.vote;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class VoteTo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String voteSid;
	private String dueDate;
	private Date createdOn;
	private String voteSubject;
	private int finish;

}

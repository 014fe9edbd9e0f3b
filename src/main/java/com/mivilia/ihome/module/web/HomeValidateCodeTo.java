/*
 * Serializable holder for one verification code: its id, target phone, code text, creation time
 * and last check time, with Lombok @Data generating accessors, equals, hashCode and toString.
 */
package com.mivilia.ihome.module.web;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 验证码信息
 * */
@Data
public class HomeValidateCodeTo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 验证码Sid
    private String validateCodeSid;

    // 验证码发送至手机号
    private String validatePhone;

    // 验证码内容
    private String validateCode;

    // 获取验证码时间
    private Date createdOn;

    // 最后验证时间
    private Date modifiedOn;
}

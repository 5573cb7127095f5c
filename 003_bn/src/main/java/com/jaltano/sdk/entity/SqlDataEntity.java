package com.jaltano.sdk.entity;

import java.io.Serializable;

/**
 * A stored account: type "0" a username account, "1" a phone account.
 */
public class SqlDataEntity implements Serializable {
    public String user_id;
    public String username;
    public String phone;
    public String token;
    public String type;
}

/*
 * Plain data holder for one account's registration or login fields, plus an activation-code flag.
 */
package com.jaltano.bn.login.entity;

public class RegisterLoginEntity {
	public String user_id;
	public String user_name;
	public String authorize_code;
	public String reg_login;
	public String openid;
	public String password;
	public String phone;
	public int needActivateCode;
}

/*
 * Pairs a user ID with an auth string; toString prints both.
 */
package com.fenvonix.muzu.technician.domain;

public class LoginAuth {
	public String userId;
	public String authn;
	@Override
	public String toString() {
		return "LoginAuth [userId=" + userId + ", authn=" + authn + "]";
	}
	
}

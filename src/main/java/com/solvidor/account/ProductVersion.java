package com.solvidor.account;

/** Product the account manager signs in for; sent with sign in and sign up. */
public enum ProductVersion {
	VM
}

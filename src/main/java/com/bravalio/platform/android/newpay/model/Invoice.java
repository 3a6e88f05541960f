package com.bravalio.platform.android.newpay.model;

/**
 * The invoice a user asks for after a bank transfer: type, name, mail address, postal code and the paying account.
 */
public class Invoice {
	private String invoiceType = "";
	private String realName = "";
	private String address = "";
	private String areaCode = "";
	private String bankAccount = "";

	public Invoice() {
		super();
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
}

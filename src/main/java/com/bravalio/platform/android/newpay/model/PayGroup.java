/*
 * Groups PayMethod entries under a code, with an order string and a map from region strings to
 * integers. Each collection starts empty and is returned and replaced by reference, with no
 * copying.
 */
package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PayGroup {
	private String groupCode = "";
	/**
	 * This is a String here, while PayMethod.methodOrder is an int, and nothing in this class
	 * parses it.
	 */
	private String methodOrder = "";
	private ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
	private HashMap<String,Integer> regionToNumber = new HashMap<String,Integer>();

	public PayGroup(){
		
	}

	public HashMap<String,Integer> getRegionToNumber() {
		return regionToNumber;
	}

	public void setRegionToNumber(HashMap<String,Integer> regionToNumber) {
		this.regionToNumber = regionToNumber;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public String getMethodOrder() {
		return methodOrder;
	}

	public void setMethodOrder(String methodOrder) {
		this.methodOrder = methodOrder;
	}

	public ArrayList<PayMethod> getMethods() {
		return methods;
	}

	public void setMethods(ArrayList<PayMethod> methods) {
		this.methods = methods;
	}
	



	
	
	
}

package com.bravalio.platform.android.newpay.request;

import android.text.TextUtils;

import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;

import java.util.ArrayList;

/**
 * Picks from the loaded catalogue what a pay window shows for one price.
 */
public class PayGroupUtils {

	/**
	 * Fills showPayGroups with the groups cut down to the methods that have a gear of this price
	 * (compared as numbers), showPayGroupsByRegion with those offered in defaultPayArea (all of
	 * them for the "all" word or no area), and defaultPayMethods, in the order of
	 * defaultPaymentUniqueId, topped up to three from the shown methods; defaultPaymentUniqueId
	 * follows defaultPayMethods.
	 */
	public static void getPayGroupsByGear(String defaultPrice) {
		double price = Double.parseDouble(defaultPrice);
		ArrayList<PayGroup> showPayGroups = new ArrayList<PayGroup>();
		ArrayList<PayMethod> shownMethods = new ArrayList<PayMethod>();
		for (PayGroup group : PurchaseConstant.allPayGroups) {
			PayGroup shown = new PayGroup();
			shown.setGroupCode(group.getGroupCode());
			shown.setMethodOrder(group.getMethodOrder());
			shown.setRegionToNumber(group.getRegionToNumber());
			for (PayMethod method : group.getMethods()) {
				for (GearInfo gear : method.getGearInfoList()) {
					if (Double.parseDouble(gear.getDefaultAmount()) == price) {
						shown.getMethods().add(method);
						shownMethods.add(method);
						break;
					}
				}
			}
			if (!shown.getMethods().isEmpty()) {
				showPayGroups.add(shown);
			}
		}

		String area = PurchaseConstant.defaultPayArea;
		ArrayList<PayGroup> byRegion = showPayGroups;
		if (!TextUtils.isEmpty(area) && !area.equals(PurchaseUtils.getWords("all"))) {
			byRegion = new ArrayList<PayGroup>();
			for (PayGroup group : showPayGroups) {
				for (PayRegion region : group.getMethods().get(0).getPayRegions()) {
					if (area.equals(region.getRegionName())) {
						byRegion.add(group);
						break;
					}
				}
			}
		}

		ArrayList<PayMethod> defaults = new ArrayList<PayMethod>();
		for (String id : PurchaseConstant.defaultPaymentUniqueId) {
			for (PayMethod method : shownMethods) {
				if (method.getPaymentUniqueId().equals(id)) {
					defaults.add(method);
					break;
				}
			}
		}
		for (int i = 0; i < shownMethods.size() && defaults.size() < 3; i++) {
			if (!defaults.contains(shownMethods.get(i))) {
				defaults.add(shownMethods.get(i));
			}
		}
		ArrayList<String> defaultIds = new ArrayList<String>();
		for (PayMethod method : defaults) {
			defaultIds.add(method.getPaymentUniqueId());
		}

		PurchaseConstant.showPayGroups = showPayGroups;
		PurchaseConstant.showPayGroupsByRegion = byRegion;
		PurchaseConstant.defaultPayMethods = defaults;
		PurchaseConstant.defaultPaymentUniqueId = defaultIds;
	}
}

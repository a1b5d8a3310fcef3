/*
 * Billing product identifiers, each paired as product type and product id: a one-time purchase and
 * a monthly subscription.
 */
package it.blub.daily.main;

import it.blub.daily.util.common.Pair;

public class ProductIds
{
	public static final Pair<String, String> INAPP_PRODUCT = new Pair<>("inapp", "dailyphoto_pro");
	public static final Pair<String, String> SUBS_PRODUCT = new Pair<>("subs", "dailyphoto_pro_monthly");
}

/*
 * Serializable holder for the store summary, filled by Gson through its SerializedName keys. All
 * three values stay Strings, so the fragment can show them as text directly.
 */
package cn.talrator.merchant.activity.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserCentreModle implements Serializable{

	@SerializedName("shop_name")
	public String shop_name;
	@SerializedName("price")
	public String price;
	@SerializedName("nums")
	public String nums;

	@Override
	public String toString() {
		return "UserCentreModle{" +
				"shop_name='" + shop_name + '\'' +
				", price='" + price + '\'' +
				", nums='" + nums + '\'' +
				'}';
	}
}

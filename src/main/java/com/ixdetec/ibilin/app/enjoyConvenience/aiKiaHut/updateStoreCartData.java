/*
 * Keeps one process-wide copy of the user's shopping cart and keeps it in step with the server.
 * The first getInstance call creates the object and starts an asynchronous load, so the list stays
 * empty until that response arrives. add and both remove methods change the local list, then
 * updateStoreCart sends the whole list and replaces it with the list the server returns. After
 * each server response the registered CartDataChange listener is told, so screens redraw from
 * getList.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.content.Context;
import android.widget.Toast;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.common.helper.ApartmentInfoHelper;
import com.mivilia.common.helper.UserInfoHelper;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.StoreCartParam;
import com.mivilia.ihome.module.shop.StoreCartTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class updateStoreCartData {
	private static updateStoreCartData instance = null;
	/**
	 * Shared mutable cart contents; callers receive this same list from getList.
	 */
	public List<StoreCartTo> list = new ArrayList<StoreCartTo>();

	private CartDataChange cartDataChange;

	public void setOnCartDataChange(CartDataChange cartDataChange) {
		this.cartDataChange = cartDataChange;
	}

	/**
	 * 获取数据集合
	 */
	public List<StoreCartTo> getList() {
		return list;
	}

	/**
	 * 添加数据，考虑到重复点击是否添加 Item
	 */
	public void add(StoreCartTo to) {
		boolean isNew = true;
		for (StoreCartTo cart : list) {
			// Items match by itemSid; adding an item already in the cart sums the quantities, e.g.
			// 2 + 3 gives 5, and the passed object itself is not stored.
			if (to.getItemSid().equals(cart.getItemSid())) {
				int oldQty = cart.getBuyQty();
				cart.setBuyQty(oldQty + to.getBuyQty());
				isNew = false;
				break;
			}
		}
		if (isNew) {
			list.add(to);
		}
		updateStoreCart();
	}

	/**
	 * 删除数据
	 */
	public void remove(StoreCartTo cartTo) {
		// 删除
		Iterator<StoreCartTo> iterator = list.iterator();
		while (iterator.hasNext()) {
			StoreCartTo to = iterator.next();
			// Removes only the first entry with that itemSid.
			if (to.getItemSid().equals(cartTo.getItemSid())) {
				iterator.remove();
				break;
			}
		}
		updateStoreCart();
	}

	/**
	 * 删除多项数据
	 */
	public void remove(List<StoreCartTo> toList) {
		// 删除
		for (StoreCartTo cartTo : toList) {
			Iterator<StoreCartTo> iterator = list.iterator();
			while (iterator.hasNext()) {
				StoreCartTo to = iterator.next();
				// Unlike the single-item remove, this removes every entry matching each given
				// itemSid.
				if (to.getItemSid().equals(cartTo.getItemSid())) {
					iterator.remove();
				}
			}
		}
		updateStoreCart();
	}

	/**
	 * 单例模式
	 */
	public static updateStoreCartData getInstance(Context context) {
		// Checked again inside the lock so that only the first caller creates and loads the
		// instance.
		if (instance == null) {
			synchronized (updateStoreCartData.class) {
				if (instance == null) {
					instance = new updateStoreCartData(context);
					instance.apartment = ApartmentInfoHelper
							.getInstance(context);
					instance.userInfoHelper = UserInfoHelper
							.getInstance(context);
					instance.load(context);
				}
			}
		}
		// Every call replaces the stored context, so later requests and toasts use the most recent
		// caller's context.
		instance.mContext = context;
		return instance;
	}

	public static void setInstance(updateStoreCartData inst) {
		instance = inst;
	}

	public updateStoreCartData(Context context) {
		this.mContext = context;
		apartment = ApartmentInfoHelper.getInstance(context);
		userInfoHelper = UserInfoHelper.getInstance(context);
	}

	private Context mContext;
	protected ApartmentInfoHelper apartment;
	protected UserInfoHelper userInfoHelper;

	private void load(Context context) {
		ShopApi api = ApiClient.create(ShopApi.class);
		StoreCartParam param = new StoreCartParam();
		param.setApartmentSid(apartment.getSid());
		param.setUserSid(userInfoHelper.getSid());
		api.getCart(param, new HttpCallback<MessageTo<List<StoreCartTo>>>(
				context) {
			@Override
			public void success(MessageTo<List<StoreCartTo>> msg,
					Response response) {

				if (msg != null) {
					if (msg.getSuccess() == 0) {
						// A successful load replaces the list and a null payload leaves it empty;
						// an error code keeps the old list and shows the message. The listener is
						// told in both cases.
						list.clear();
						if (msg.getData() != null) {
							list.addAll(msg.getData());
						}
					} else {
						Toast.makeText(mContext, msg.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					if (cartDataChange != null) {
						cartDataChange.onDataChange();
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				super.failure(error);
			}
		});
	}

	/**
	 * 更新购物数据
	 */
	public void updateStoreCart() {
		int i = 0;
		final StoreCartParam param = new StoreCartParam();

		List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
		Map<String, String> itemMap = null;
		for (StoreCartTo cartTo : list) {
			itemMap = new Hashtable<String, String>();
			itemMap.put("itemSid", cartTo.getItemSid());
			itemMap.put("buyQty", cartTo.getBuyQty() + "");
			// Each entry is tagged with its position in the list: 0, 1, 2 and so on.
			itemMap.put("tag", (i++) + "");
			itemList.add(itemMap);
		}

		param.setUserSid(userInfoHelper.getSid());
		param.setApartmentSid(apartment.getSid());
		param.setItemList(itemList);

		ShopApi api = ApiClient.create(ShopApi.class);
		api.updateCart(param,
				new HttpCallback<MessageTo<List<StoreCartTo>>>(mContext) {

					@Override
					public void success(MessageTo<List<StoreCartTo>> msg,
							Response response) {
						// On success the server's list replaces the local one, and an empty or
						// missing payload empties the cart.
						if (msg.getSuccess() == 0) {
							if (msg.getData() != null && msg.getData().size() > 0) {
								list.clear();
								list.addAll(msg.getData());
							} else {
								list.clear();
							}
						}

						if (cartDataChange != null) {
							cartDataChange.onDataChange();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						super.failure(error);
					}
				});

	}

	/**
	 * Counts distinct cart entries, not the sum of their quantities.
	 */
	public int getQty() {
		return list.size();
	}

	/**
	 * Replaces the list locally only: there is no server update and no listener call.
	 */
	public void addAll(List<StoreCartTo> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
	}

	public interface CartDataChange {
		public void onDataChange();
	}
}

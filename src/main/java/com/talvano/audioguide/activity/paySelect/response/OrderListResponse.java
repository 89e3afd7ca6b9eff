/*
 * Passes jsonData to the ResponseData constructor and then turns each order_array element into an
 * OrderInfo row in reply order.
 */
package com.talvano.audioguide.activity.paySelect.response;

import com.google.gson.Gson;
import com.talvano.audioguide.activity.paySelect.mode.OrderInfo;
import com.talvano.audioguide.api.response.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListResponse extends ResponseData{

	private List<OrderInfo> orderList = new ArrayList<OrderInfo>();
	
	public OrderListResponse(JSONObject jsonData) {
		super(jsonData);
		
		Gson gson = new Gson();
		// Without an order_array key the list stays empty, never null.
		if(jsonData.has("order_array")){
			JSONArray jsonArray = jsonData.optJSONArray("order_array");
			for(int i = 0; i < jsonArray.length(); i++){
				// Each element is turned back into text and reparsed by Gson, so a JSON null
				// element becomes a null entry in the list.
				OrderInfo orderInfo = gson.fromJson(jsonArray.opt(i).toString(), OrderInfo.class);
				orderList.add(orderInfo);
			}
		}
	}

	public List<OrderInfo> getOrderList() {
		return orderList;
	}
}

package com.cyvelix.api;

import com.cyvelix.model.TicketField;

import java.util.List;

/**
 * 自定义字段回调: receives the ticket fields asked for by CYVELIXConfig.getCustomField.
 */
public interface FieldCallBack {

	/**
	 * Called with the requested ticket fields; failure receives a result string instead.
	 */
	public void success(List<TicketField> list);

	public void failure(String result);

}

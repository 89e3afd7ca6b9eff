/*
 * Carries one order's fields, all strings except the int rel_id, with a getter and setter for each
 * field. Gson writes the fields directly, and later code reads them through the getters.
 */
package com.talvano.audioguide.activity.paySelect.mode;

/**
 * Order row that OrderListResponse builds with Gson from each "order_array" element. Gson matches JSON
 * keys to field names, so renaming a field silently drops that value.
 */
public class OrderInfo {
	
	private String out_trade_no;
	private String subject;
	private String total_fee;
	private String rel_type;
	private String total_score;
	private String state;
	/**
	 * An order with no rel_id key keeps the int default 0, so a 0 cannot be told apart from a
	 * missing id.
	 */
	private int rel_id;
	private String body;		
	/**
	 * Gson runs the implicit no-argument constructor first, so this initializer survives when the
	 * JSON has no imgUrl key, and the field then reads "default" rather than null.
	 */
	private String imgUrl = "default";
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public void setRel_type(String rel_type) {
		this.rel_type = rel_type;
	}
	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setRel_id(int rel_id) {
		this.rel_id = rel_id;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public String getSubject() {
		return subject;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public String getRel_type() {
		return rel_type;
	}
	public String getTotal_score() {
		return total_score;
	}
	public String getState() {
		return state;
	}
	public int getRel_id() {
		return rel_id;
	}
	public String getBody() {
		return body;
	}
	
	
	
}

/*
 * Serializable product record whose fields are mostly text, including price, stock and sales. It
 * is filled through the setters or the five-argument constructor. Instances are passed between
 * screens as a whole, and state records whether a product is selected. Besides that boolean,
 * discounttype, qtnisdiscount and points are the only numeric fields.
 */
package com.draritra.android.zbm.chsh.refresh;

import java.io.Serializable;

/**
 * 商品信息，选中的商品列表作为 selectshelfmessag 在页面间传递
 */
public class OnShelfMessage implements Serializable {

	/**
	 * A fixed id keeps the JVM from deriving one from the class shape. Changing this value makes
	 * streams written earlier unreadable by this class.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String cname;
	/**
	 * Price, freight, discount and discountprice are kept as text, so callers must parse them
	 * before any arithmetic.
	 */
	private String price;
	private String unit;
	private String freight;
	private String stock;
	private String time;
	private String sales;
	private String pic;
	private String contentpic;
	private String spec;
	private String ppackage;
	private String productunit;	//单位 1瓶 2盒 3袋
	private String productfactory;
	/**
	 * productelement, productuse and productno have getters but no setter, and no constructor
	 * assigns them, so in a new object they read null.
	 */
	private String productelement;
	private String productuse;
	private String productno;
	private String discount;
	private String discountprice;
	private int discounttype;	//促销类型 1打折 2抹分 3抹角分 4积分
	private int qtnisdiscount;
	private int points;
	private boolean state;	//选中状态

	/**
	 * Leaves every field null, 0 or false; callers fill it through the setters.
	 */
	public OnShelfMessage() {
	}

	/**
	 * Sets only name, cname, spec, pic and id. Price, stock, the discount fields and the rest stay
	 * null or 0, so readers must allow for that.
	 */
	public OnShelfMessage(String name, String cname, String spec, String pic, String id) {
		this.name = name;
		this.cname = cname;
		this.spec = spec;
		this.pic = pic;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getContentpic() {
		return contentpic;
	}

	public void setContentpic(String contentpic) {
		this.contentpic = contentpic;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getPpackage() {
		return ppackage;
	}

	public void setPpackage(String ppackage) {
		this.ppackage = ppackage;
	}

	public String getProductunit() {
		return productunit;
	}

	public void setProductunit(String productunit) {
		this.productunit = productunit;
	}

	public String getProductfactory() {
		return productfactory;
	}

	public void setProductfactory(String productfactory) {
		this.productfactory = productfactory;
	}

	public String getProductelement() {
		return productelement;
	}

	public String getProductuse() {
		return productuse;
	}

	public String getProductno() {
		return productno;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getDiscountprice() {
		return discountprice;
	}

	public void setDiscountprice(String discountprice) {
		this.discountprice = discountprice;
	}

	public int getDiscounttype() {
		return discounttype;
	}

	public void setDiscounttype(int discounttype) {
		this.discounttype = discounttype;
	}

	public int getQtnisdiscount() {
		return qtnisdiscount;
	}

	public void setQtnisdiscount(int qtnisdiscount) {
		this.qtnisdiscount = qtnisdiscount;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}

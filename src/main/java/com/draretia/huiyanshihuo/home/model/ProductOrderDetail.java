/*
 * Mutable record of one product's data for an order or product screen: stock counts, cost and
 * selling prices, images, a list of GoodsDetail entries, wholesale and membership-level pricing,
 * Alibaba sync state, ship-from address, freight template and tiered prices. Each field is set and
 * read through a plain getter and setter pair. No validation, defaulting or cross-field check is
 * applied, so callers decide which fields are filled. Reference-typed setters store the object
 * passed in, and getters hand back that same object, so edits made through either side show on the
 * other.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderDetail
{

	private int resource;

	/**
	 * Only resource appears in the text, so two products with different ids or names print the
	 * same whenever their resource values match.
	 */
	@Override
	public String toString() {
		return "ProductOrderDetail [resource=" + resource + "]";
	}

	/**
	 * Held as an int, while store below is a String; nothing here relates availableStore,
	 * freezeStore and store to each other.
	 */
	private int availableStore;

	private String barCode;

	private String categoryId;

	private String categoryName;

	/**
	 * Cost and price are separate doubles with no ordering check, so cost may exceed price; no
	 * rounding or currency scale is applied in this class.
	 */
	private double cost;

	private int freezeStore;

	/**
	 * Null until setGoodsList is called; the getter returns the stored list itself, not a copy.
	 */
	private List<GoodsDetail> goodsList;

	private int goodsType;

	private String id;

	private String imagePath;

	private List<String> imagePaths;

	/**
	 * isDelete and isPutaway are int flags, not booleans; any int is accepted, and an unset flag
	 * reads 0.
	 */
	private int isDelete;

	private int isPutaway;

	private String name;

	private double price;

	private int showWarn;

	private String sn;

	private int specType;

	private String store;

	private String storeId;

	private int storeWarnNum;

	/**
	 * Integer weight, kept apart from the String unitWeight field; setting one does not update the
	 * other.
	 */
	private int weight;

	private String description;

	// 批发专区相关 价格
	private double wholesalePrice;
	// 批发专区相关 sku id
	private String repertoryId;

	// 等级价格ID
	private List<ClientClassEntity> vipPrice;

	// 阿里巴巴产品相关字段
	private int aliOpen; // 阿里巴巴开通状态
	private int aliSynchro; // 阿里巴巴同步状态
	/**
	 * A second int status beside aliSynchro; the two are stored separately and nothing here keeps
	 * them consistent.
	 */
	private int aliSynchroStatus;
	private String aliProductInfoCache; // 阿里巴巴产品缓存（json）
	private String syncErrorInfo;// 同步失败信息
	private String unit;// 计价单位
	private String unitWeight;// 重量
	private String sendGoodsAddressId;// 发货地
	/**
	 * Each id and its display name (address here, freight template below) have separate setters,
	 * so a caller that changes an id must also change the name.
	 */
	private String sendGoodsAddressName;// 发货地
	private String freightTemplateId;// 运费
	private String freightTemplateName;// 运费

	private int pictureAuth;
	/**
	 * Stored as an int, while SaleInfo keeps priceAuth as a boolean, so copying between the two
	 * needs an explicit mapping.
	 */
	private int priceAuth;// 阶梯价格
	/**
	 * Declared as ArrayList rather than List, so setPriceRanges accepts only ArrayList instances;
	 * elements are AutoGe, unlike the PriceRanges list in SaleInfo.
	 */
	private ArrayList<AutoGe> priceRanges;// 阶梯价格
	private int quotation; //是否报价

	/**
	 * Product status kept as a String, unlike the int sync flags above.
	 */
	private String aliProductStatus; // 阿里产品状态

	// 产品 来源 0 硬件同步生成产品 1是需求报价产品
	public int getResource() {
		return resource;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

	public int getAvailableStore() {
		return availableStore;
	}

	public void setAvailableStore(int availableStore) {
		this.availableStore = availableStore;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public int getFreezeStore() {
		return freezeStore;
	}

	public void setFreezeStore(int freezeStore) {
		this.freezeStore = freezeStore;
	}

	public List<GoodsDetail> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsDetail> goodsList) {
		this.goodsList = goodsList;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsPutaway() {
		return isPutaway;
	}

	public void setIsPutaway(int isPutaway) {
		this.isPutaway = isPutaway;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getShowWarn() {
		return showWarn;
	}

	public void setShowWarn(int showWarn) {
		this.showWarn = showWarn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getSpecType() {
		return specType;
	}

	public void setSpecType(int specType) {
		this.specType = specType;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public int getStoreWarnNum() {
		return storeWarnNum;
	}

	public void setStoreWarnNum(int storeWarnNum) {
		this.storeWarnNum = storeWarnNum;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getWholesalePrice() {
		return wholesalePrice;
	}

	public void setWholesalePrice(double wholesalePrice) {
		this.wholesalePrice = wholesalePrice;
	}

	public String getRepertoryId() {
		return repertoryId;
	}

	public void setRepertoryId(String repertoryId) {
		this.repertoryId = repertoryId;
	}

	public List<ClientClassEntity> getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(List<ClientClassEntity> vipPrice) {
		this.vipPrice = vipPrice;
	}

	public int getAliOpen() {
		return aliOpen;
	}

	public void setAliOpen(int aliOpen) {
		this.aliOpen = aliOpen;
	}

	public int getAliSynchro() {
		return aliSynchro;
	}

	public void setAliSynchro(int aliSynchro) {
		this.aliSynchro = aliSynchro;
	}

	public int getAliSynchroStatus() {
		return aliSynchroStatus;
	}

	public void setAliSynchroStatus(int aliSynchroStatus) {
		this.aliSynchroStatus = aliSynchroStatus;
	}

	public String getAliProductInfoCache() {
		return aliProductInfoCache;
	}

	public void setAliProductInfoCache(String aliProductInfoCache) {
		this.aliProductInfoCache = aliProductInfoCache;
	}

	public String getSyncErrorInfo() {
		return syncErrorInfo;
	}

	public void setSyncErrorInfo(String syncErrorInfo) {
		this.syncErrorInfo = syncErrorInfo;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitWeight() {
		return unitWeight;
	}

	public void setUnitWeight(String unitWeight) {
		this.unitWeight = unitWeight;
	}

	public String getSendGoodsAddressId() {
		return sendGoodsAddressId;
	}

	public void setSendGoodsAddressId(String sendGoodsAddressId) {
		this.sendGoodsAddressId = sendGoodsAddressId;
	}

	public String getSendGoodsAddressName() {
		return sendGoodsAddressName;
	}

	public void setSendGoodsAddressName(String sendGoodsAddressName) {
		this.sendGoodsAddressName = sendGoodsAddressName;
	}

	public String getFreightTemplateId() {
		return freightTemplateId;
	}

	public void setFreightTemplateId(String freightTemplateId) {
		this.freightTemplateId = freightTemplateId;
	}

	public int getPictureAuth() {
		return pictureAuth;
	}

	public void setPictureAuth(int pictureAuth) {
		this.pictureAuth = pictureAuth;
	}

	public int getPriceAuth() {
		return priceAuth;
	}

	public void setPriceAuth(int priceAuth) {
		this.priceAuth = priceAuth;
	}

	public ArrayList<AutoGe> getPriceRanges() {
		return priceRanges;
	}

	/**
	 * Stores the given ArrayList reference directly, so later changes the caller makes to that
	 * list show up in this object.
	 */
	public void setPriceRanges(ArrayList<AutoGe> priceRanges) {
		this.priceRanges = priceRanges;
	}

	public int getQuotation() {
		return quotation;
	}

	public void setQuotation(int quotation) {
		this.quotation = quotation;
	}

	public String getFreightTemplateName() {
		return freightTemplateName;
	}

	public void setFreightTemplateName(String freightTemplateName) {
		this.freightTemplateName = freightTemplateName;
	}

	public String getAliProductStatus() {
		return aliProductStatus;
	}

	public void setAliProductStatus(String aliProductStatus) {
		this.aliProductStatus = aliProductStatus;
	}

	/**
	 * An int here but a boolean in SaleInfo; per its comment 1 means supported, and an unset field
	 * reads 0.
	 */
	private int supportOnlineTrade;//是否支持在线交易 1支持

	public int getSupportOnlineTrade() {
		return supportOnlineTrade;
	}

	public void setSupportOnlineTrade(int supportOnlineTrade) {
		this.supportOnlineTrade = supportOnlineTrade;
	}
	// 最小起售数量
	private int minOrderQuantity;

	/**
	 * Reads 0 when never set, since int fields default to 0; no minimum of 1 is enforced.
	 */
	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}
}

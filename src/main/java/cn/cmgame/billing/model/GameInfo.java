/*
 * Holds a game's name, type, two provider names, a customer service number and its list of
 * ConsumerCodeInfo entries, and publishes a "gameinfo" type descriptor whose field map lets the
 * model layer fill these by lowercase key.
 */
package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.accessor.ListFieldAccessor;
import cn.cmgame.sdk.model.BaseModel;
import cn.cmgame.sdk.model.ModelInfo;

import java.util.List;

public class GameInfo extends BaseModel {

	/**
	 * Holds the same string as the type name registered with ModelInfo in createTypeInfo.
	 */
	public static final String TAG = "gameinfo";

	private String gameType;
	private String gameName;
	private String cpName;
	private String gameCpName;
	private String customerServiceTel;

	/**
	 * Package-private, with a getter and no setter, so outside this package the list is written
	 * only through the consumercodelist accessor.
	 */
	List<ConsumerCodeInfo> consumerCodes;

	public List<ConsumerCodeInfo> getConsumerCodes() {
		return consumerCodes;
	}

	/**
	 * Registers six keys: consumercodelist uses a list accessor with ConsumerCodeInfo as its
	 * element type and stores the list it receives through an unchecked cast, while the other five
	 * map string fields one to one.
	 */
	public static ModelInfo createTypeInfo() {
		ModelInfo info = new ModelInfo(GameInfo.class, "gameinfo") {

			@Override
			public BaseModel createInstance() {
				return new GameInfo();
			}
		};

		info.getFieldMap().put("consumercodelist", new ListFieldAccessor(ConsumerCodeInfo.class) {

			@Override
			public void setValue(BaseModel model, List<?> newVal) {
				((GameInfo) model).consumerCodes = (List<ConsumerCodeInfo>) newVal;
			}

			@Override
			public List<? extends BaseModel> getValue(BaseModel model) {
				return ((GameInfo) model).consumerCodes;
			}
		});

		info.getFieldMap().put("gamename", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String newVal) {
				((GameInfo) model).gameName = newVal;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameInfo) model).gameName;
			}
		});

		// cpname and gamecpname are separate keys that fill separate fields, so a value under one
		// never lands in the other.
		info.getFieldMap().put("cpname", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String newVal) {
				((GameInfo) model).cpName = newVal;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameInfo) model).cpName;
			}
		});

		info.getFieldMap().put("gamecpname", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String newVal) {
				((GameInfo) model).gameCpName = newVal;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameInfo) model).gameCpName;
			}
		});

		info.getFieldMap().put("gametype", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String newVal) {
				((GameInfo) model).gameType = newVal;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameInfo) model).gameType;
			}
		});

		info.getFieldMap().put("customerservicetel", new FieldAccessor() {
			@Override
			public void setValue(BaseModel model, String newVal) {
				((GameInfo) model).customerServiceTel = newVal;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameInfo) model).customerServiceTel;
			}
		});

		return info;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getCustomerServiceTel() {
		return customerServiceTel;
	}

	public void setCustomerServiceTel(String customerServiceTel) {
		this.customerServiceTel = customerServiceTel;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getGameCpName() {
		return gameCpName;
	}

	public void setGameCpName(String gameCpName) {
		this.gameCpName = gameCpName;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}
}

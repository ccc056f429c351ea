package cn.cmgame.billing.model;

import cn.cmgame.sdk.accessor.PropertyAccessor;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended game as the billing SDK keeps it: id and image.
 */
public class GameItem extends ElementFactory {
	private String gameId;
	private String imageUrl;

	public abstract static class GameItemCallback {
		public abstract void onResult(List<GameItem> games);

		public abstract void onFailure(String reason);
	}

	public static ElementType createDefinition() {
		ElementType result = new ElementType(GameItem.class, "gameitem") {
			@Override
			public ElementFactory createInstance() {
				return new GameItem();
			}
		};
		result.getProperties().put("gameid", new PropertyAccessor() {
			@Override
			public void set(ElementFactory instance, String valueString) {
				((GameItem) instance).gameId = valueString;
			}

			@Override
			public String get(ElementFactory instance) {
				return ((GameItem) instance).gameId;
			}
		});
		result.getProperties().put("imageurl", new PropertyAccessor() {
			@Override
			public void set(ElementFactory instance, String valueString) {
				((GameItem) instance).imageUrl = valueString;
			}

			@Override
			public String get(ElementFactory instance) {
				return ((GameItem) instance).imageUrl;
			}
		});
		return result;
	}

	public String getGameId() {
		return gameId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** The recommended-game list of the game hall, one item per game (logo as image). */
	public static void requestList(final GameItemCallback callback) {
		GameDetail.getGameList(new GameDetail.ListCallback() {
			@Override
			public void onList(List<GameDetail> list) {
				List<GameItem> games = null;
				if (list != null) {
					games = new ArrayList<GameItem>();
					for (GameDetail detail : list) {
						GameItem item = new GameItem();
						item.gameId = detail.getGameId();
						item.imageUrl = detail.getLogo();
						games.add(item);
					}
				}
				callback.onResult(games);
			}

			@Override
			public void onError(String error) {
				callback.onFailure(error);
			}
		});
	}

	public static void loadImage(String url, ResultCallback callback) {
		GameDetail.loadBitmap(url, callback);
	}
}

/*
 * Describes one recommended game as a model that a generic model layer can read and write by
 * lowercase key, and fetches game lists, single game details, download links and logo images over
 * HTTP. createTypeInfo builds the table from key to accessor; each static request helper builds a
 * parameter set, runs an anonymous Request or BitmapRequest, and sends the outcome to a small
 * abstract callback. Every helper returns void, so callers get results only through those
 * callbacks. loadImage chains onto loadBitmap and stores the logo as bytes on the instance it was
 * given.
 */
package cn.cmgame.billing.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.cmgame.billing.request.BitmapRequest;
import cn.cmgame.billing.request.Request;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.billing.response.GameDownloadResponse;
import cn.cmgame.billing.response.RecommendGameInfoResponse;
import cn.cmgame.billing.response.RecommendGameListResponse;
import cn.cmgame.billing.util.ImageLoader;
import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.accessor.ListFieldAccessor;
import cn.cmgame.sdk.accessor.LongFieldAccessor;
import cn.cmgame.sdk.callback.Callback;
import cn.cmgame.sdk.callback.ResultCallback;
import cn.cmgame.sdk.entity.BaseEntity;
import cn.cmgame.sdk.model.BaseModel;
import cn.cmgame.sdk.model.ModelInfo;
import cn.cmgame.sdk.util.ImageUtil;
import cn.cmgame.sdk.util.ResourceHelper;

import java.util.List;

public class GameDetail extends BaseEntity {

	protected String gameId;
	protected String mName;
	protected String logo;
	protected String description;
	protected String cpName;
	protected String fileSize;
	protected String downloadTimes;
	protected String category;
	/**
	 * Rank is the one numeric field; it is registered with a LongFieldAccessor, while every other
	 * scalar field goes through a string FieldAccessor.
	 */
	protected long rank;
	protected String price;
	/**
	 * Set through the screenshots list accessor, which stores the list reference it is handed via
	 * setScreenshots.
	 */
	private List<ImageInfo> screenshots;
	/**
	 * Logo image as encoded bytes; no key in createTypeInfo maps to it, so it stays null until
	 * setImageBytes writes it, as loadImage does after a successful download.
	 */
	private byte[] image;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public byte[] getImageBytes() {
		return image;
	}

	public void setImageBytes(byte[] image) {
		this.image = image;
	}

	/**
	 * Builds the type descriptor named "gamedetail": createInstance supplies empty instances, and
	 * each field map entry pairs a lowercase key with an accessor that reads or writes one field.
	 * The keys are written separately from the Java field names, so renaming a field does not
	 * change its key.
	 */
	public static ModelInfo createTypeInfo() {
		ModelInfo info = new ModelInfo(GameDetail.class, "gamedetail") {

			@Override
			public BaseModel createInstance() {
				return new GameDetail();
			}
		};

		info.getFieldMap().put("gameid", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).gameId = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).gameId;
			}
		});

		info.getFieldMap().put("name", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).mName = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).mName;
			}
		});

		info.getFieldMap().put("logo", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).logo = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).logo;
			}
		});

		info.getFieldMap().put("filesize", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).fileSize = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).fileSize;
			}
		});

		info.getFieldMap().put("description", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).description = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).description;
			}
		});

		info.getFieldMap().put("cpname", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).cpName = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).cpName;
			}
		});

		info.getFieldMap().put("downloadtimes", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).downloadTimes = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).downloadTimes;
			}
		});

		info.getFieldMap().put("category", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).category = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).category;
			}
		});

		// Uses the long-typed accessor so rank is read and written as a primitive long instead of
		// as a string.
		info.getFieldMap().put("rank", new LongFieldAccessor() {

			@Override
			public long getValue(BaseModel model) {
				return ((GameDetail) model).rank;
			}

			@Override
			public void setValue(BaseModel model, long arg1) {
				((GameDetail) model).rank = arg1;
			}
		});

		info.getFieldMap().put("price", new FieldAccessor() {

			@Override
			public void setValue(BaseModel model, String arg1) {
				((GameDetail) model).price = arg1;
			}

			@Override
			public String getValue(BaseModel model) {
				return ((GameDetail) model).price;
			}
		});

		// The list accessor is given ImageInfo as its element type; the unchecked cast in setValue
		// assumes the list it receives holds only ImageInfo items.
		info.getFieldMap().put("screenshots", new ListFieldAccessor(ImageInfo.class) {

			@Override
			public void setValue(BaseModel model, List<?> arg1) {
				((GameDetail) model).setScreenshots((List<ImageInfo>) arg1);
			}

			@Override
			public List<? extends BaseModel> getValue(BaseModel model) {
				return ((GameDetail) model).getScreenshots();
			}
		});

		return info;
	}

	/**
	 * Each callback type adds one success method to Callback; failures arrive through the
	 * inherited onError.
	 */
	public abstract static class ListCallback extends Callback {
		public abstract void onList(List<GameDetail> list);
	}

	public abstract static class DownloadUrlCallback extends Callback {
		public abstract void onDownloadUrl(String url);
	}

	public abstract static class DetailCallback extends Callback {
		public abstract void onDetail(GameDetail detail);
	}

	/**
	 * Requests the recommended game list with fixed ua, clientPlatform "03" and channelId values,
	 * so unlike the two helpers below it takes no game or channel arguments.
	 */
	public static void getGameList(final ListCallback callback) {
		RequestParams params = new RequestParams();
		params.put("ua", "HTC_Desire");
		params.put("clientPlatform", "03");

		params.put("channelId", "GH_DEFAULT");

		new Request(params) {
			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getUrl() {
				return "https://billing.example/egsb/recommendGame/gameList";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object result) {
				// With a callback, the result is cast to RecommendGameListResponse and its list
				// handed over; without one there is no receiver, so control falls to onError,
				// which in turn defers to the base Request handling.
				if (callback != null) {
					RecommendGameListResponse resp = (RecommendGameListResponse) result;
					callback.onList(resp.getGameList());
				} else {
					onError(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			// Sends errors to the callback when there is one; otherwise the base Request.onError
			// handles them.
			@Override
			public void onError(String error) {
				if (callback != null) {
					callback.onError(error);
				} else {
					super.onError(error);
				}
			}
		}.execute();
	}

	/**
	 * Asks for a game's download link; gameId, channelId and clientPlatform come from the caller
	 * while ua stays fixed, and the callback receives the URL string taken from
	 * GameDownloadResponse.
	 */
	public static void getDownloadUrl(String gameId, String channelId,
			String clientPlatform, final DownloadUrlCallback callback) {
		RequestParams params = new RequestParams();
		params.put("gameId", gameId);
		params.put("channelId", channelId);
		params.put("ua", "HTC_Desire");
		params.put("clientPlatform", clientPlatform);

		new Request(params) {
			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getUrl() {
				return "https://billing.example/egsb/recommendGame/getDownloadUrl";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					GameDownloadResponse resp = (GameDownloadResponse) result;
					callback.onDownloadUrl(resp.getDownloadUrl());
				} else {
					onError(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public void onError(String error) {
				if (callback != null) {
					callback.onError(error);
				} else {
					super.onError(error);
				}
			}
		}.execute();
	}

	/**
	 * Follows the same request pattern as getDownloadUrl against the game info endpoint, and
	 * delivers the GameDetail carried by RecommendGameInfoResponse.
	 */
	public static void getGameInfo(String gameId, String channelId,
			String clientPlatform, final DetailCallback callback) {
		RequestParams params = new RequestParams();
		params.put("gameId", gameId);
		params.put("channelId", channelId);
		params.put("ua", "HTC_Desire");
		params.put("clientPlatform", clientPlatform);

		new Request(params) {
			@Override
			public String getBody() {
				return "";
			}

			@Override
			public String getUrl() {
				return "https://billing.example/egsb/recommendGame/gameInfo";
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public void onSuccess(Object result) {
				if (callback != null) {
					RecommendGameInfoResponse resp = (RecommendGameInfoResponse) result;
					callback.onDetail(resp.getGameDetail());
				} else {
					onError(ResourceHelper.getString("gc_unexpected_response_format"));
				}
			}

			@Override
			public void onError(String error) {
				if (callback != null) {
					callback.onError(error);
				} else {
					super.onError(error);
				}
			}
		}.execute();
	}

	public static void loadBitmap(final String url, final ResultCallback callback) {
		// A null or empty url sends nothing and never calls the callback, so a caller waiting on
		// it in that case gets no answer.
		if (!TextUtils.isEmpty(url)) {
			new BitmapRequest() {
				@Override
				public String getUrl() {
					return url;
				}

				@Override
				public String getBody() {
					return "";
				}

				// The decoded bitmap goes to the callback as the success result; with a null
				// callback the bitmap is dropped, and onError drops the error in the same way.
				@Override
				public void onBitmap(Bitmap bmp) {
					if (callback != null) {
						callback.onSuccess(bmp);
					}
				}

				@Override
				public void onError(String error) {
					if (callback != null) {
						callback.onError(error);
					}
				}
			}.execute();
		}
	}

	public static void loadImage(Context context, ImageLoader loader,
			final GameDetail detail) {
		// Downloads the detail's logo and stores it as bytes; an empty logo URL or a failed
		// download leaves the stored bytes unchanged, since onError here does nothing.
		loadBitmap(detail.getLogo(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				Bitmap bmp = (Bitmap) result;
				// The bitmap has to be converted before it is recycled, because a recycled
				// bitmap's pixels can no longer be read; the null and isRecycled checks keep
				// recycle from running on a missing or already freed bitmap.
				detail.setImageBytes(ImageUtil.toBytes(bmp));
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	public void setScreenshots(List<ImageInfo> screenshots) {
		this.screenshots = screenshots;
	}

	public List<ImageInfo> getScreenshots() {
		return screenshots;
	}
}

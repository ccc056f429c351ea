/*
 * Carries a version result made of an integer flag, a version string and a URL, and issues the two
 * GET requests that produce it. checkVersion and fetchUpdateUrl each build RequestParams from the
 * caller's arguments and the app's own package info. Each wraps those params in an anonymous
 * Request whose overrides fix the URL, the method and an empty body, then executes it. Outcomes
 * are handed to the two abstract callback types at the end of the class. createTypeInfo registers
 * handlers for the three fields under lowercase keys.
 */
package cn.cmgame.billing.response;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.cmgame.billing.request.Request;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.sdk.callback.BaseCallback;
import cn.cmgame.sdk.element.ElementFactory;
import cn.cmgame.sdk.element.ElementType;
import cn.cmgame.sdk.handler.IntHandler;
import cn.cmgame.sdk.handler.StringHandler;
import cn.cmgame.sdk.model.Response;
import cn.cmgame.sdk.util.Util2;

public class UpdateVersionResponse extends Response
{
    /**
     * Stays 0 until the "updateflag" handler or setUpdateFlag assigns it.
     */
    private int updateFlag;

    private String currentVersionCode;

    private String updateUrl;

    public void setUpdateFlag(int updateFlag)
    {
        this.updateFlag = updateFlag;
    }

    public int getUpdateFlag()
    {
        return updateFlag;
    }

    public void setCurrentVersionCode(String currentVersionCode)
    {
        this.currentVersionCode = currentVersionCode;
    }

    public String getCurrentVersionCode()
    {
        return currentVersionCode;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    /**
     * Builds a fresh descriptor per call; its three handlers write the private fields directly
     * under the keys "updateflag", "currentversioncode" and "updateurl".
     */
    public static ElementType createTypeInfo()
    {
        ElementType type = new ElementType(UpdateVersionResponse.class,
                "updateversionresponse")
        {
            @Override
            public ElementFactory createElement()
            {
                return new UpdateVersionResponse();
            }
        };

        type.getFields().put("updateflag", new IntHandler()
        {
            @Override
            public void set(ElementFactory element, int value)
            {
                ((UpdateVersionResponse) element).updateFlag = value;
            }

            @Override
            public int get(ElementFactory element)
            {
                return ((UpdateVersionResponse) element).updateFlag;
            }
        });

        type.getFields().put("currentversioncode", new StringHandler()
        {
            @Override
            public void set(ElementFactory element, String value)
            {
                ((UpdateVersionResponse) element).currentVersionCode = value;
            }

            @Override
            public String get(ElementFactory element)
            {
                return ((UpdateVersionResponse) element).currentVersionCode;
            }
        });

        type.getFields().put("updateurl", new StringHandler()
        {
            @Override
            public void set(ElementFactory element, String value)
            {
                ((UpdateVersionResponse) element).updateUrl = value;
            }

            @Override
            public String get(ElementFactory element)
            {
                return ((UpdateVersionResponse) element).updateUrl;
            }
        });

        return type;
    }

    /**
     * 检查版本更新信息调用
     * 
     * @param context
     *            上下文
     * @param gameCode
     *            游戏代码
     * @param channelId
     *            渠道号
     * @param callback
     *            回调
     */
    public static void checkVersion(Context context, String gameCode, String channelId, 
            final CheckVersionCallback callback)
    {
        // The params sent are contentId, channelId, versionCode, packageName, ua and clientType;
        // the versionCode value is taken from the package's versionName string.
        RequestParams params = new RequestParams();
        params.put("contentId", gameCode);
        params.put("channelId", channelId);
        // The result is dereferenced at once, so a null from getSelfPackageInfo would throw
        // NullPointerException before any request is sent.
        PackageInfo info = Util2.getSelfPackageInfo(context);
        params.put("versionCode", info.versionName);
        params.put("packageName", info.packageName);
        // ua and clientType are fixed constants, identical on every call whatever the device.
        params.put("ua", "HTC_Desire");
        params.put("clientType", "2");

        // The body is always empty and the method is GET, so the params are the only data this
        // subclass supplies; how they are encoded is left to Request.
        Request request = new Request(
                params)
        {
            @Override
            public String getBody()
            {
                return "";
            }

            @Override
            public String getUrl()
            {
                return "http://billing.example/egsb/verification/checkVersion";
            }

            @Override
            public String getMethod()
            {
                return "GET";
            }

            // A null callback silently drops the result. Otherwise the response is cast to
            // UpdateVersionResponse, which throws ClassCastException if Request delivers any other
            // type.
            @Override
            public void onSuccess(Object response)
            {
                if (callback != null)
                {
                    UpdateVersionResponse resp = (UpdateVersionResponse) response;
                    callback.onVersionChecked(resp);
                }
            }

            @Override
            public void onError(String error)
            {
                if (callback != null)
                {
                    callback.onError(error);
                }
            }
        };
        // execute is called only after every override is defined; whether the callbacks run on
        // this thread or later is decided by Request.
        request.execute();
    }

    /**
     * Follows the same flow as checkVersion, but sends the caller's currentVersionCode instead of
     * the package's version name and omits ua. It hands the callback only the updateUrl field of
     * the reply, which is null if the reply never set it.
     */
    public static void fetchUpdateUrl(Context context, String gameCode, String channelId, 
            String currentVersionCode, final UpdateUrlCallback callback)
    {
        RequestParams params = new RequestParams();
        params.put("contentId", gameCode);
        params.put("channelId", channelId);
        // Only packageName is read from info here, yet a null result still throws
        // NullPointerException on that read.
        PackageInfo info = Util2.getSelfPackageInfo(context);
        params.put("currentVersionCode", currentVersionCode);
        params.put("packageName", info.packageName);
        params.put("clientType", "2");

        Request request = new Request(
                params)
        {
            @Override
            public String getBody()
            {
                return "";
            }

            @Override
            public String getUrl()
            {
                return "http://billing.example/egsb/verification/getUpdateUrl";
            }

            @Override
            public String getMethod()
            {
                return "GET";
            }

            @Override
            public void onSuccess(Object response)
            {
                if (callback != null)
                {
                    UpdateVersionResponse resp = (UpdateVersionResponse) response;
                    callback.onUpdateUrl(resp.getUpdateUrl());
                }
            }

            @Override
            public void onError(String error)
            {
                if (callback != null)
                {
                    callback.onError(error);
                }
            }
        };
        request.execute();
    }

    /**
     * Subclasses implement onVersionChecked for success; onError is inherited from BaseCallback
     * and receives the error string passed to Request.onError.
     */
    public static abstract class CheckVersionCallback extends BaseCallback
    {
        public abstract void onVersionChecked(
                UpdateVersionResponse versionInfo);
    }

    /**
     * Receives just the URL string rather than the whole response; errors arrive through the
     * inherited onError.
     */
    public static abstract class UpdateUrlCallback extends BaseCallback
    {
        public abstract void onUpdateUrl(String updateUrl);
    }
}

/*
 * Describes an app status notice of one of two kinds, maintenance or required update, chosen by
 * which constructor is used. The maintenance constructor sets message and url. The update
 * constructor sets message plus the current and target version names and codes. Fields that the
 * chosen constructor does not set stay null or zero. toJSONString writes only the fields of the
 * chosen kind, while toString prints all of them.
 */
package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class LorreRelAppStatus {


    /**
     * Package-private, so code outside io.lorrerel.common can call getType but cannot name its
     * result type.
     */
    enum STATUS{
        MAINTENANCE,
        NEEDUPDATE
    }

    private STATUS type;
    private String message;
    private String url;
    private String currentAppVersion;
    private String updateAppVersion;
    private int currentAppVersionCode;
    private int updateAppVersionCode;


    public LorreRelAppStatus(String message, String url) {
        type = STATUS.MAINTENANCE;
        this.message = message;
        this.url = url;
    }

    public LorreRelAppStatus(String message, String currentAppVersion, String updateAppVersion, int currentAppVersionCode, int updateAppVersionCode) {
        type = STATUS.NEEDUPDATE;
        this.message = message;
        this.currentAppVersion = currentAppVersion;
        this.updateAppVersion = updateAppVersion;
        this.currentAppVersionCode = currentAppVersionCode;
        this.updateAppVersionCode = updateAppVersionCode;
    }

    public STATUS getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getCurrentAppVersion() {
        return currentAppVersion;
    }

    public String getUpdateAppVersion() {
        return updateAppVersion;
    }

    public int getCurrentAppVersionCode() {
        return currentAppVersionCode;
    }

    public int getUpdateAppVersionCode() {
        return updateAppVersionCode;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("type",type.toString().toLowerCase(Locale.ENGLISH));
            switch (type) {
                case MAINTENANCE: {
                    json.put("message", message);
                    json.put("url", url);
                    break;
                }case NEEDUPDATE: {
                    json.put("message",message);
                    json.put("currentAppVersion",currentAppVersion);
                    json.put("updateAppVersion",updateAppVersion);
                    // Version codes are written as JSON numbers, while the version names are
                    // written as strings.
                    json.put("currentAppVersionCode",currentAppVersionCode);
                    json.put("updateAppVersionCode",updateAppVersionCode);
                    break;
                }
            }
        } catch (JSONException e) {
            // On JSONException, the partial object built so far is still returned.
            LorreRelLog.e("parsing error", e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "LorreRelAppStatus{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", currentAppVersion='" + currentAppVersion + '\'' +
                ", updateAppVersion='" + updateAppVersion + '\'' +
                ", currentAppVersionCode='" + currentAppVersionCode + '\'' +
                ", updateAppVersionCode='" + updateAppVersionCode + '\'' +
                '}';
    }
}

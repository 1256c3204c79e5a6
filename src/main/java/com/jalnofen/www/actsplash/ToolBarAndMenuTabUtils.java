/*
 * Static holder for the toolbar and menu-tab JSON configuration. A setter stores a JSONObject in
 * memory. While the field is null, each getter parses the matching file in the app's files
 * directory on every call, and the result is not cached. Unparseable JSON prints a stack trace and
 * returns null.
 */
package com.jalnofen.www.actsplash;

import android.content.Context;

import com.jalnofen.www.utils.CommonUtils;
import com.jalnofen.www.utils.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * toolbar和menuTab的静态工具类
 */
public class ToolBarAndMenuTabUtils {

    /**
     * Null until a setter runs; setting null makes the getters fall back to the files again.
     */
    private static JSONObject toolBarObj,menuObj;


    public static void setToolBarObj(JSONObject obj){
        toolBarObj = obj;
    }

    public static JSONObject getToolBarObj() {
        // If the file is missing, the getter returns null; the file is read once for the null
        // check and read again for parsing.
        if (toolBarObj == null) {
            if (getAppTitleInfo() != null) {
                try {
                    return new JSONObject(getAppTitleInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return toolBarObj;
        }
        return null;
    }

    public static String getAppTitleInfo() {
        Context mContext = CommonUtils.getContext();
        String filePath = mContext.getFilesDir() + File.separator + "appTitle.txt";
        // Returns null when appTitle.txt does not exist.
        if (FileUtil.fileIsExists(filePath)) {
            return FileUtil.getFileString(filePath);
        }
        return null;
    }

    public static void setMenuObj(JSONObject obj){
        menuObj = obj;
    }

    public static JSONObject getMenuObj() {
        if (menuObj == null) {
            // A non-null text from appInfo.txt is parsed; a null result makes getMenuObj return
            // null.
            if (getAppConfigInfo() != null) {
                try {
                    return new JSONObject(getAppConfigInfo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return menuObj;
        }
        return null;
    }

    public static String getAppConfigInfo() {
        Context mContext = CommonUtils.getContext();
        // Unlike getAppTitleInfo, this reads appInfo.txt without an existence check and returns
        // whatever FileUtil.getFileString yields.
        return FileUtil.getFileString(mContext.getFilesDir() + File.separator + "appInfo.txt");
    }
}

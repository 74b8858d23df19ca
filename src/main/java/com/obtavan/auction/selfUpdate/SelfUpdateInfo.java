/*
 * Update descriptor read through Gson annotations and persisted with toString. It holds the
 * policy, version, download URL, MD5, size and dialog text. The local temp path and the final APK
 * path are both derived from the MD5 and version under one external-storage folder. The downloader
 * writes to the temp path and renames the result to the APK path.
 */
package com.obtavan.auction.selfUpdate;

import android.os.Environment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfUpdateInfo implements Serializable
{
    //1=强制升级，2=非强制升级，4=后台更新
    @Expose
    @SerializedName("policy")
    private int policy;

    //对话框标题
    @Expose
    @SerializedName("title")
    private String title;

    //对话框内容
    @Expose
    @SerializedName("content")
    private String content;

    //新的版本号
    @Expose
    @SerializedName("ver")
    private int ver;

    //新的安装包地址
    @Expose
    @SerializedName("fileUrl")
    private String fileUrl;

    //APK的MD5
    @Expose
    @SerializedName("md5")
    private String md5;

    //安装包大小
    @Expose
    @SerializedName("totalSize")
    private long totalSize;

    public void setPolicy(int policy)
    {
        this.policy = policy;
    }

    public int getPolicy()
    {
        return policy;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setVer(int ver)
    {
        this.ver = ver;
    }

    public int getVer()
    {
        return ver;
    }

    public void setFileUrl(String fileUrl)
    {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl()
    {
        return fileUrl;
    }

    public void setMd5(String md5)
    {
        this.md5 = md5;
    }

    public String getMd5()
    {
        return md5;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    /**
     * For version 13 this gives "Update_<md5>_13.apk.tmp". Keying the name on MD5 and version
     * keeps partial files of different builds apart.
     */
    public String getFileName()
    {
        return "Update_" + getMd5() + "_" + getVer() + ".apk.tmp";
    }

    public String getFilePath()
    {
        // Lives inside getFolderPath, which the downloader creates before writing.
        return getSdcardPath() + "/QMAuction/selfUpdate/" + getFileName();
    }

    public String getApkName()
    {
        // Same pattern as getFileName without ".tmp". The controller, dialog and installer all
        // look for this name.
        return "Update_" + getMd5() + "_" + getVer() + ".apk";
    }

    public String getApkPath()
    {
        return getSdcardPath() + "/QMAuction/selfUpdate/" + getApkName();
    }

    public String getFolderPath()
    {
        return getSdcardPath() + "/QMAuction/selfUpdate";
    }

    /**
     * Environment.getExternalStorageDirectory returns the primary shared storage root.
     */
    private static String getSdcardPath()
    {
        return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public String toString()
    {
        // Writes all seven fields under the same keys as the @SerializedName names, so the string
        // can be parsed back with the same mapping. org.json omits a key whose value is null.
        JSONObject obj = new JSONObject();

        try
        {
            obj.put("policy", policy);
            obj.put("title", title);
            obj.put("content", content);
            obj.put("ver", ver);
            obj.put("fileUrl", fileUrl);
            obj.put("md5", md5);
            obj.put("totalSize", totalSize);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return obj.toString();
    }
}

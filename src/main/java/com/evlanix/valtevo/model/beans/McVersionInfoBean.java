/*
 * Parses the server's version record with fastjson and compares its version codes with the running
 * application's version code. needUpdate is true when a newer build exists. forceUpdate is true
 * when the installed build is below the minimum required one.
 */
package com.evlanix.valtevo.model.beans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.evlanix.app.Application;

import org.json.JSONObject;

public class McVersionInfoBean {

    private int category_versoin;// 服务器分类版本号
    private int latest_version;// 最新版本号(versionCode)
    private int required_version;// 必须安装的最小支持的版本号(versionCode)

    /**
     * fastjson fills the fields through the setters by matching key names. Any parse failure is
     * printed and null is returned, so callers must check for null.
     */
    public static McVersionInfoBean parse(JSONObject object) {
        McVersionInfoBean mcVersionInfoBean = null;
        try {
            mcVersionInfoBean = JSON.parseObject(
                    object.toString(),
                    McVersionInfoBean.class,
                    Feature.InitStringFieldAsEmpty);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mcVersionInfoBean;
    }

    public int getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(int latest_version) {
        this.latest_version = latest_version;
    }

    public int getRequired_version() {
        return required_version;
    }

    public void setRequired_version(int required_version) {
        this.required_version = required_version;
    }

    public int getCategory_versoin() {
        return category_versoin;
    }

    public void setCategory_versoin(int category_versoin) {
        this.category_versoin = category_versoin;
    }

    public boolean needUpdate(){
        return getLatest_version() > Application.getApplication().getVersionCode();
    }

    public boolean forceUpdate(){
        return getRequired_version() > Application.getApplication().getVersionCode();
    }
}

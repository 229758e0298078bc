/*
 * Request part whose name keys its posted data and the reply section passed to onResult.
 */
package com.talrobex.superboost.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface ApiModule {
    public String getModuleName();
    
    public JSONObject getPostData() throws JSONException;
    
    public boolean onResult(boolean success, JSONObject data);
}

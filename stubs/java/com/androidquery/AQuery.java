// Stand-in for android-query's com.androidquery.AQuery (the served 0.25.9 jar's class, same constructors),
// adding post(url, JSONObject, type, callback), which 0.25.9 lacks; it hands on to 0.25.9's ajax.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.Constants;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery(Activity act, View root) {
        super(act, root);
    }

    /** POSTs json as an application/json body to url; the callback gets the response as type. */
    public <K> AQuery post(String url, JSONObject json, Class<K> type, AjaxCallback<K> cb) {
        cb.url(url).type(type).method(Constants.METHOD_POST)
                .header("Content-Type", "application/json")
                .param(Constants.POST_ENTITY, new StringEntity(json.toString(), "UTF-8"));
        return ajax(cb);
    }
}

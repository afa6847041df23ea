// Stand-in for xUtils 2 RequestParams: headers plus a request body (an entity or form fields).
package com.lidroid.xutils.http;

import android.net.Uri;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class RequestParams {
    private final List<String[]> headers = new ArrayList<>();
    private final Uri.Builder form = new Uri.Builder();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        form.appendQueryParameter(name, value);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        if (bodyEntity != null) return bodyEntity;
        String query = form.build().getEncodedQuery();
        return query == null ? null : new StringEntity(query, ContentType.create("application/x-www-form-urlencoded", StandardCharsets.UTF_8));
    }
}

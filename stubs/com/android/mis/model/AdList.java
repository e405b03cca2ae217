// Stand-in for the app-wall ad SDK's lost ad list: the ads of one wall, read from a JSON array of AdItem objects.
package com.android.mis.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdList implements Serializable {
    private final ArrayList<AdItem> ads = new ArrayList<AdItem>();

    public AdList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            ads.add(new AdItem(array.getJSONObject(i).toString(), (byte) 0));
        }
    }

    public List getAds() {
        return ads;
    }
}

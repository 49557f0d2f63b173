package ru.ok.tracer.base.http;

import com.android.billingclient.api.ProductDetails$PricingPhase;

import java.util.ArrayList;

import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A helper class for building a {@link HttpMultipartBody}
 * by adding parts to it.
 */
public final class HttpMultipartBodyBuilder {

    /**
     * Raw list that holds HttpPart from the add methods. The JSONArray constructor fills it with
     * ProductDetails$PricingPhase instead.
     */
    public final ArrayList parts;

    public HttpMultipartBodyBuilder() {
        this.parts = new ArrayList();
    }

    public HttpMultipartBodyBuilder(JSONArray array) {
        ArrayList list = new ArrayList<>();
        // A null array gives an empty list, and entries that are not JSON objects are skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject phaseJson = array.optJSONObject(i);
                if (phaseJson != null) {
                    list.add(new ProductDetails$PricingPhase(phaseJson));
                }
            }
        }
        this.parts = list;
    }

    /**
     * Adds a new part to the multipart form data.
     *
     * @param name The name of the field.
     * @param fileName The name of the file, or null.
     * @param body inner implementation of body
     */
    public void add(String name, String fileName, HttpByteArrayBody body) {
        // The part's Content-Type header is taken from the body.
        HttpPart httpPart = new HttpPart(name, fileName, body.contentType, body);
        parts.add(httpPart);
    }

    /**
     * Adds a new text part to the multipart form data.
     *
     * @param name The name of the text part.
     * @param value The value of the text part.
     */
    public void addString(String name, String value) {
        HttpByteArrayBody httpByteArrayBody = new HttpByteArrayBody("text/plain", value.getBytes(Charsets.UTF_8));
        // The null content type means the part has no Content-Type header, even though the body
        // reports text/plain.
        HttpPart httpPart = new HttpPart(name, null, null, httpByteArrayBody);

        parts.add(httpPart);
    }
}

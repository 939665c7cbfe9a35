/*
 * Builds the link that opens a form: the domain URL, the form id and the given parameters, e.g.
 * http://host/app/index.html?formId=cadm_reviewbill&formPkId=1001.
 */
package kd.tdc.cadm.bussiness.infrastructure.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlBuilder {
    private final String domainUrl;
    private final String formId;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public UrlBuilder(String domainUrl, String formId) {
        this.domainUrl = domainUrl;
        this.formId = formId;
    }

    /** Adds (or replaces) a parameter; parameters keep the order they were first set in. */
    public UrlBuilder setParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String builder() {
        StringBuilder url = new StringBuilder(domainUrl);
        if (!domainUrl.endsWith("/")) {
            url.append('/');
        }
        url.append("index.html?formId=").append(encode(formId));
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append('&').append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

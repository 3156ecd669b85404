// Stand-in for the MMS library's sender: POSTs an encoded PDU to the MMSC over HTTP.
package com.calmeto.nokia;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class MMSender {
    private String mmscUrl;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void setMMSCURL(String url) { mmscUrl = url; }
    public String getMMSCURL() { return mmscUrl; }
    public void addHeader(String name, String value) { headers.put(name, value); }

    public MMResponse send(byte[] pdu, boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
        URL url = new URL(mmscUrl);
        if (url.getPath().isEmpty()) url = new URL(url, "/");
        HttpURLConnection con = (HttpURLConnection) (isProxySet
                ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.trim(), proxyPort)))
                : url.openConnection());
        try {
            con.setConnectTimeout(30000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
            for (Map.Entry<String, String> h : headers.entrySet()) con.setRequestProperty(h.getKey(), h.getValue());
            con.setFixedLengthStreamingMode(pdu.length);
            OutputStream os = con.getOutputStream();
            try { os.write(pdu); } finally { os.close(); }
            return new MMResponse(con.getResponseCode());
        } finally {
            con.disconnect();
        }
    }
}

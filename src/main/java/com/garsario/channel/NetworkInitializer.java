/*
 * Reads the bundled settings through the same key=value parser as channel records, keeps the
 * backup address for ChannelInfo and passes the other values to LTSMS.setParams, loading the logo
 * as a PNG. A missing resource raises IOException, and a missing or non-numeric cost makes
 * Integer.parseInt throw.
 */
package com.garsario.channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 读取计费设置 /channel.txt (key=value) 并交给 LTSMS.setParams
 */
final class NetworkInitializer {
    /** 备用的通道地址 */
    static String backupUrl;

    static void initialize() throws IOException {
        Hashtable settings = read("/channel.txt");
        backupUrl = (String) settings.get("backup");
        LTSMS.setParams((String) settings.get("title"), (String) settings.get("url"),
                (String) settings.get("id"), Integer.parseInt((String) settings.get("cost")),
                (String) settings.get("prompt"), UiUtil.loadImage((String) settings.get("logo")));
    }

    static Hashtable read(String name) throws IOException {
        InputStream in = NetworkInitializer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        return ChannelInfo.parse(ChannelInfo.readText(in));
    }
}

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
        byte[] buffer = new byte[256];
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return ChannelInfo.parse(new String(bytes.toByteArray(), "UTF-8"));
    }
}

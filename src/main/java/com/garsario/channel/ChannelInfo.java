/*
 * Fetches one channel record over HTTP, parses its key=value lines and keeps them for the typed
 * getters. checkConnection can short-circuit to the record cached in RmsStore.savedChannel,
 * otherwise asks the primary or backup address with the id as a query parameter. read replaces
 * fields and record only when the parsed table passes its checks, so a rejected response leaves
 * earlier data in place; parse and readText also serve NetworkInitializer.
 */
package com.garsario.channel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 短信计费通道: 从通道服务器取得的记录 (每行 key=value)
 * type 通道类型 (1、3 可计费), price 每条短信的价格, number 号码, header/prefix/suffix/detail 短信内容,
 * simple 为1时只发 header, text 显示给玩家的说明
 */
final class ChannelInfo {
    private String id;
    private String url;
    /** 服务器返回的原始记录 */
    String record;
    private Hashtable fields = new Hashtable();

    ChannelInfo(String id, String title, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * 向主地址或备用地址请求本通道的记录
     * @param useSaved 有缓存的可用通道时直接用它
     */
    boolean checkConnection(boolean primary, boolean useSaved) {
        if (useSaved && RmsStore.savedChannel != null) {
            // The cached record is parsed again into this object, replacing whatever it held.
            return read(RmsStore.savedChannel.record);
        }
        String address = primary ? url : NetworkInitializer.backupUrl;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(address + "?id=" + id);
            // Any status other than 200 counts as failure without reading the body; the finally
            // block still closes the connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return false;
            }
            return read(readText(connection.openInputStream()));
        } catch (SecurityException e) {
            // Rethrown unlike other failures, so a refused network permission reaches the caller
            // instead of reading as a false result.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 读入一条记录; 没有类型或价格不是数字的记录不收 */
    boolean read(String text) {
        Hashtable parsed = parse(text);
        String price = (String) parsed.get("price");
        try {
            // A price parsing to a negative number is refused, while a missing price is accepted
            // and later reads as 0.
            if (parsed.get("type") == null || price != null && Integer.parseInt(price) < 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        fields = parsed;
        record = text;
        return true;
    }

    /** 读完流中的UTF-8文字并关闭它 */
    static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        // Stops on a read of 0 as well as at end of stream.
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), "UTF-8");
    }

    /** 把 key=value 各行读成表 */
    static Hashtable parse(String text) {
        Hashtable table = new Hashtable();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimming also strips a trailing carriage return; lines starting with # or with no
            // key before = are skipped, and a repeated key keeps its last value.
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#")) {
                table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            start = end + 1;
        }
        return table;
    }

    private String get(String key) {
        String value = (String) fields.get(key);
        return value == null ? "" : value;
    }

    String getChannelType() {
        return (String) fields.get("type");
    }

    int getPriceUnit() {
        String price = (String) fields.get("price");
        return price == null ? 0 : Integer.parseInt(price);
    }

    String getNumber() {
        return get("number");
    }

    String getHeader() {
        return get("header");
    }

    String getPrefix() {
        return get("prefix");
    }

    String getSuffix() {
        return get("suffix");
    }

    String getDetail() {
        return get("detail");
    }

    boolean isSimple() {
        return "1".equals(fields.get("simple"));
    }

    String getErrorText() {
        return (String) fields.get("text");
    }
}

/*
 * Saves and restores two kinds of billing state, choosing the format by store name: the channel
 * store holds one UTF string of a ChannelInfo record, any other name a count followed by key and
 * value UTF pairs of LTSMS.costTable. Both methods are static synchronized, so a load and a save
 * never interleave; each closes its store in a finally block and only logs failures.
 */
package com.garsario.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * 计费记录: "RMS_LT_SMS" 存 LTSMS.costTable (序号 -> "已付|累计"), "RMS_LT_CHANNEL" 存可用的通道;
 * 主备两个通道检查同时存取, 读写共用一把锁
 */
final class RmsStore {
    static ChannelInfo savedChannel;

    static synchronized void loadRecord(String name, int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // A record that does not exist yet leaves the in-memory state untouched.
                if (store.getNumRecords() < recordId) {
                    return;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
                if (name.equals("RMS_LT_CHANNEL")) {
                    // Built with empty id and address; only the parsed record matters here.
                    savedChannel = new ChannelInfo("", "", "");
                    savedChannel.read(in.readUTF());
                } else {
                    // The table is replaced wholesale, so keys missing from the saved record are
                    // dropped.
                    LTSMS.costTable = new Hashtable();
                    for (int count = in.readInt(); count > 0; count--) {
                        LTSMS.costTable.put(in.readUTF(), in.readUTF());
                    }
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized void saveRecord(String name, int recordId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (name.equals("RMS_LT_CHANNEL")) {
                out.writeUTF(savedChannel.record);
            } else {
                Hashtable table = LTSMS.costTable == null ? new Hashtable() : LTSMS.costTable;
                out.writeInt(table.size());
                for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    out.writeUTF(key);
                    out.writeUTF((String) table.get(key));
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // Pads the store with empty records until recordId exists, since setRecord needs
                // an existing id and record ids start at 1.
                while (store.getNumRecords() < recordId) {
                    store.addRecord(null, 0, 0);
                }
                store.setRecord(recordId, data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

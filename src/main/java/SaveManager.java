/*
 * Saves and restores game progress as one record in a named device record store. serializeState
 * writes the save slot, the player's combo and level values, stage and difficulty, the player's
 * four short arrays (each preceded by its length) and 100 entries of Game.flagTable.
 * deserializeState reads them back in exactly that order, so the two must change together. Loading
 * fills Game fields directly but builds the player values into a new Warrior kept in gameData, not
 * into Game.player. Failures are printed and reported as false rather than thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
    /**
     * Set to Game.player after a save and to a fresh Warrior after a load.
     */
    public static Warrior gameData;

    // saveGame
    // Paramètros: nenhum
    // Descrição: Salva estado do jogo serializando o jogador e as variaveis de controle
    public static final boolean saveGame() {
        try {
            return writeRecord(serializeState());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // loadGame
    // Paramètros: nenhum
    // Descrição: Carrega estado/stream salvo
    public static final boolean loadGame() {
        try {
            byte[] record;
            // A missing record, or one of a single byte or less, counts as no save.
            if ((record = readRecord()) != null && record.length > 1) {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
                deserializeState(stream);
                stream.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // deleteSave
    // Paramètros: nenhum
    // Descrição: Deleta save
    public static final void deleteSave() {
        RecordStore store = null;
        try {
            // A missing store throws here and the exception is only printed, so deleting with no
            // save does nothing else.
            if ((store = RecordStore.openRecordStore("BLQW_120_RECORD", false)) != null) {
                // o record store precisa estar fechado para ser apagado
                store.closeRecordStore();
                RecordStore.deleteRecordStore("BLQW_120_RECORD");
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // hasSave
    // Paramètros: nenhum
    // Descrição: Ve se tem um salvo no banco (local) do celular
    public static final boolean hasSave() {
        RecordStore store = null;
        try {
            // Without create, the open throws RecordStoreException if the store is absent, giving
            // false; otherwise the store is closed at once.
            store = RecordStore.openRecordStore("BLQW_120_RECORD", false);
            store.closeRecordStore();
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    // serializeState
    // Paramètros: nenhum
    // Descrição: Agrupa dados do jogo num bloco de bytes para salvar
    private static byte[]  serializeState() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(Game.saveSlot);
        out.writeInt(Game.player.comboDamage);
        out.writeInt(Game.player.levelThreshold);
        out.writeShort(Game.stageNumber);
        out.writeShort(Game.difficulty);
        out.writeInt(Game.player.params.length);
        for (int i = 0; i < Game.player.params.length; i++) {
            out.writeShort(Game.player.params[i]);
        }
        out.writeInt(Game.player.stats.length);
        for (int i = 0; i < Game.player.stats.length; i++) {
            out.writeShort(Game.player.stats[i]);
        }
        out.writeInt(Game.player.baseStats.length);
        for (int i = 0; i < Game.player.baseStats.length; i++) {
            out.writeShort(Game.player.baseStats[i]);
        }
        out.writeInt(Game.player.growthStats.length);
        for (int i = 0; i < Game.player.growthStats.length; i++) {
            out.writeShort(Game.player.growthStats[i]);
        }
        // The flag count is written as a fixed 100, so Game.flagTable needs at least 100 entries.
        out.writeInt(100);
        for (int i = 0; i < 100; i++) {
            out.writeShort(Game.flagTable[i]);
        }
        SaveManager.gameData = Game.player;
        out.close();
        bytes.close();
        return bytes.toByteArray();
    }

    // deserializeState
    // Paramètros: stream stream de bytes do save
    // Descrição: Lê os dados do jogo de uma stream de bytes
    private static boolean deserializeState(DataInputStream stream) throws Exception {
        // Always returns true; errors surface as exceptions to loadGame.
        SaveManager.gameData = new Warrior();
        Game.saveSlot = stream.readByte();
        SaveManager.gameData.comboDamage = stream.readInt();
        SaveManager.gameData.levelThreshold = stream.readInt();
        Game.stageNumber = stream.readShort();
        Game.difficulty = stream.readShort();
        int varsLength = stream.readInt();
        // A params array already present on the new Warrior is reused and must hold at least
        // varsLength entries.
        if (SaveManager.gameData.params == null) {
            SaveManager.gameData.params = new short[varsLength];
        }
        for (int i = 0; i < varsLength; i++) {
            SaveManager.gameData.params[i] = stream.readShort();
        }
        int attrsLength = stream.readInt();
        SaveManager.gameData.stats = new short[attrsLength];
        for (int i = 0; i < attrsLength; i++) {
            SaveManager.gameData.stats[i] = stream.readShort();
        }
        int baseStatsLength = stream.readInt();
        SaveManager.gameData.baseStats = new short[baseStatsLength];
        for (int i = 0; i < baseStatsLength; i++) {
            SaveManager.gameData.baseStats[i] = stream.readShort();
        }
        int growthStatsLength = stream.readInt();
        SaveManager.gameData.growthStats = new short[growthStatsLength];
        for (int i = 0; i < growthStatsLength; i++) {
            SaveManager.gameData.growthStats[i] = stream.readShort();
        }
        int flagCount = stream.readInt();
        // flagCount comes from the record, and each value overwrites Game.flagTable in place from
        // index 0.
        for (int i = 0; i < flagCount; i++) {
            Game.flagTable[i] = stream.readShort();
        }
        return true;
    }

    // writeRecord
    // Paramètros: data bytes a gravar
    private static boolean writeRecord(byte[] data) {
        RecordStore store = null;
        try {
            // Opening with create set to true makes the store on the first save.
            if ((store = RecordStore.openRecordStore("BLQW_120_RECORD", true)) == null) {
                return false;
            }
            // Record ids start at 1, so the first save adds record 1 and later saves overwrite it.
            if (store.getNumRecords() < 1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure, closing the store after every write attempt.
            close(store);
        }
    }

    // readRecord
    // Paramètros: nenhum
    // Descrição: Lê o primeiro registro do save
    private static byte[] readRecord() {
        RecordStore store = null;
        try {
            // Opening without create throws when no store exists; the exception is caught and the
            // method returns null.
            if ((store = RecordStore.openRecordStore("BLQW_120_RECORD", false)) != null && store.getNumRecords() >= 1) {
                byte[] record = store.getRecord(1);
                return record;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
        return null;
    }

    // close
    // Paramètros: store record store aberto, ou null
    // Descrição: Fecha o record store depois de ler ou gravar
    private static void close(RecordStore store) {
        try {
            // A null store, from a failed open, is skipped.
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}

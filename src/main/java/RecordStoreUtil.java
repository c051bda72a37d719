/*
 * Wraps record store create, delete and existence checks so that every failure is swallowed.
 * recordStoreExists opens without creating, so a missing store throws and it answers false; any
 * other failure also gives false.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    public static void createRecordStore(String recordName) {
        try {
            RecordStore.openRecordStore(recordName, true).closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public static void deleteRecordStore(String recordName) {
        try {
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception ex) {
        }
    }

    public static boolean recordStoreExists(String recordName) {
        try {
            RecordStore.openRecordStore(recordName, false).closeRecordStore();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}

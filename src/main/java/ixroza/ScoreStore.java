/*
 * Keeps integer scores in a record store named GAMESCORE, with each int written as its own record
 * through DataOutputStream. The constructor opens or creates the store; if that fails, store stays
 * null and later calls throw inside their try blocks, where the error is ignored. loadScore reads
 * record 1, so until a record exists it returns 0.
 */
package ixroza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    RecordStore store = null;
    private String storeName = "GAMESCORE";

    public ScoreStore() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
        }
        catch (Exception e) {
        }
    }

    // Appends a zeroed record; the argument is not used
    public final void addRecord(int value) {
        int[] values = new int[1];
        for (int i = 0; i < values.length; ++i) {
            values[i] = 0;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            for (int i = 0; i < values.length; ++i) {
                out.writeInt(values[i]);
                out.flush();
                byte[] bytes = buffer.toByteArray();
                this.store.addRecord(bytes, 0, bytes.length);
                buffer.reset();
            }
            buffer.close();
            out.close();
        }
        catch (Exception e) {
        }
    }

    public final int loadScore(int slot) {
        int result = 0;
        try {
            byte[] buffer = new byte[50];
            ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
            DataInputStream in = new DataInputStream(stream);
            // The stream wraps the same array, so readInt sees the first four bytes of record 1; a
            // missing record or any failure leaves result at 0.
            this.store.getRecord(1, buffer, 0);
            result = in.readInt();
            stream.reset();
            stream.close();
            in.close();
        }
        catch (Exception e) {
        }
        return result;
    }
}

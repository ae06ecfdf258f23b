/*
 * Lets a String array travel through SWT data transfer as one custom byte type registered under
 * the class name. javaToNative writes each string as a four-byte length followed by its UTF-8
 * bytes, and nativeToJava reads those pairs back into a new array. Callers pass the singleton
 * instance wherever a Transfer is needed.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class ListTransfer extends ByteArrayTransfer {

    private static final ListTransfer INSTANCE = new ListTransfer();
    private static final String TYPE_NAME = ListTransfer.class.getName();
    private static final int TYPE_ID = registerType(TYPE_NAME);

    public static ListTransfer getInstance() {
        return INSTANCE;
    }

    private ListTransfer() {
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        // Objects other than String arrays, and unsupported target types, produce no native data.
        if (object instanceof String[]) {
            if (!isSupportedType(transferData)) {
                return;
            }

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(out);
                String[] array = (String[]) object;

                for (int i = 0, n = array.length; i < n; i++) {
                    // For example, "ab" is written as the length 2 followed by its two bytes, six
                    // bytes in all.
                    byte[] buffer = array[i].getBytes(StandardCharsets.UTF_8);
                    dataOut.writeInt(buffer.length);
                    dataOut.write(buffer);
                }

                byte[] bytes = out.toByteArray();
                dataOut.close();
                super.javaToNative(bytes, transferData);
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        if (!isSupportedType(transferData)) {
            return null;
        }

        byte[] bytes = (byte[]) super.nativeToJava(transferData);

        if (bytes == null) {
            return null;
        }

        List stringList = new ArrayList();

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            DataInputStream dataIn = new DataInputStream(in);

            // Each record begins with a four-byte length, so reading stops once no more than four
            // bytes remain.
            while (dataIn.available() > 4) {
                byte[] buffer = new byte[dataIn.readInt()];
                dataIn.read(buffer);
                stringList.add(new String(buffer, StandardCharsets.UTF_8));
            }

            dataIn.close();
        } catch (IOException ignore) {
            // A failed read discards any strings already decoded and returns null rather than a
            // partial array.
            return null;
        }

        return stringList.toArray(new String[0]);
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }
}

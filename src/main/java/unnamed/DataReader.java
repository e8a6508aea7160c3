package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.DataInputStream;

/**
 * Wraps a byte array in a DataInputStream. Every read error, checked exceptions included, escapes
 * undeclared.
 */
public final class DataReader {
	DataInputStream reader;

	@SuppressWarnings("unused")
	private DataReader() {
	}

	public DataReader(byte[] binaryData) {
		reader = new DataInputStream(
				new ByteArrayInputStream(binaryData));
	}

	public final byte readByte() {
		try {
			return reader.readByte();
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}

	public final short readShort() {
		try {
			return reader.readShort();
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}

	public final String readString() {
		try {
			return reader.readUTF();
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}

	public final int readInt() {
		try {
			return reader.readInt();
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}

	public final byte[] readBytes(int count) {
		try {
			byte data[] = new byte[count];
			// Loops until count bytes have been read. A -1 return means the array ran short,
			// so an EOFException is thrown.
			for (int i = 0, j; i < count;) {
				if ((j = reader.read(data, i, count - i)) != -1) {
					i += j;
				} else {
					throw new EOFException();
				}
			}
			return data;
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}

	// Rethrows any exception, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

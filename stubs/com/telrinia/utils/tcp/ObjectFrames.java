/*
 * Stand-in for the maker's TCP library, which is not available here: the wire format that the
 * listing clients and the stand-in server share. A frame is a 4-byte length followed by that many
 * bytes of Java serialization of one object.
 */
package com.telrinia.utils.tcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectFrames {

	public static void write(OutputStream out, Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream objects = new ObjectOutputStream(bytes);
		objects.writeObject(value);
		objects.close();
		DataOutputStream data = new DataOutputStream(out);
		data.writeInt(bytes.size());
		bytes.writeTo(data);
		data.flush();
	}

	public static Object read(InputStream in) throws IOException, ClassNotFoundException {
		DataInputStream data = new DataInputStream(in);
		byte[] frame = new byte[data.readInt()];
		data.readFully(frame);
		return new ObjectInputStream(new ByteArrayInputStream(frame)).readObject();
	}
}

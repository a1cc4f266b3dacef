/*
 * Stand-in for the javastruct library, which no package registry serves. Packs and unpacks the
 * @StructField fields of a @StructClass object in their order: int fields as 4 bytes in the given
 * byte order, byte[] fields as their fixed length.
 */
package struct;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JavaStruct {

	public static byte[] pack(Object o, ByteOrder order) {
		List<Field> fields = fields(o);
		int size = 0;
		for (Field f : fields) {
			size += f.getType() == int.class ? 4 : ((byte[]) get(f, o)).length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(size).order(order);
		for (Field f : fields) {
			if (f.getType() == int.class) {
				buffer.putInt((Integer) get(f, o));
			} else {
				buffer.put((byte[]) get(f, o));
			}
		}
		return buffer.array();
	}

	public static void unpack(Object o, byte[] data, ByteOrder order) {
		ByteBuffer buffer = ByteBuffer.wrap(data).order(order);
		try {
			for (Field f : fields(o)) {
				if (f.getType() == int.class) {
					f.setInt(o, buffer.getInt());
				} else {
					buffer.get((byte[]) f.get(o));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> fields(Object o) {
		if (!o.getClass().isAnnotationPresent(StructClass.class)) {
			throw new IllegalArgumentException(o.getClass().getName() + " is no @StructClass");
		}
		List<Field> fields = new ArrayList<Field>();
		for (Field f : o.getClass().getDeclaredFields()) {
			if (f.isAnnotationPresent(StructField.class)) {
				// Only int and byte[] fields are accepted here, unlike the javastruct library,
				// which also packs other primitive types and arrays.
				if (f.getType() != int.class && f.getType() != byte[].class) {
					throw new IllegalArgumentException("unsupported field type of " + f.getName());
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			public int compare(Field a, Field b) {
				return a.getAnnotation(StructField.class).order() - b.getAnnotation(StructField.class).order();
			}
		});
		return fields;
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

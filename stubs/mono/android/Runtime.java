/*
 * Stand-in for the Mono (Xamarin.Android) runtime's mono.android.Runtime. register binds each
 * native method that a Java peer's methods string lists, one "name:signature:handler" a line, to
 * the handler of that name in the small JNI part of this stand-in (stubs/native/monodroid.c,
 * libmonodroid), where the managed runtime would bind it to managed code.
 */
package mono.android;

public class Runtime {
	static {
		System.loadLibrary("monodroid");
	}

	public static void register(String managedType, Class<?> type, String methods) {
		for (String line : methods.split("\n")) {
			if (line.isEmpty())
				continue;
			String[] parts = line.split(":");
			if (!registerNative(type, parts[0], parts[1], parts[2]))
				throw new UnsatisfiedLinkError("no handler " + parts[2] + " for " + managedType + "." + parts[0]);
		}
	}

	private static native boolean registerNative(Class<?> type, String name, String signature, String handler);
}

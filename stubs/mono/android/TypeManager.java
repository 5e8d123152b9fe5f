/*
 * Stand-in for the Mono (Xamarin.Android) runtime's mono.android.TypeManager. The real Activate
 * makes the managed object that belongs to a Java peer; there is no managed side here, so it only
 * reports the activation on stderr.
 */
package mono.android;

public class TypeManager {
	public static void Activate(String typeName, String signature, Object instance, Object[] parameterList) {
		System.err.println("monodroid: activate " + typeName + " (" + signature + ") for "
				+ instance.getClass().getName() + " with " + parameterList.length + " argument(s)");
	}
}

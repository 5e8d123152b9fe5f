/*
 * Stand-in for the Mono (Xamarin.Android) runtime's mono.android.IGCUserPeer, which no registry
 * serves: the interface that the Java peer of a managed object implements, so that the runtime's
 * garbage collector can keep the objects it adds reachable from the peer.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}

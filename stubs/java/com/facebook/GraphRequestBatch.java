// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

/**
 * Stand-in for a batch of Graph requests: each request is sent on its own and answers its own
 * callback.
 */
public class GraphRequestBatch {
	private final GraphRequest[] requests;

	public GraphRequestBatch(GraphRequest... requests) {
		this.requests = requests;
	}

	public void executeAsync() {
		for (GraphRequest request : requests) {
			request.executeAsync();
		}
	}
}

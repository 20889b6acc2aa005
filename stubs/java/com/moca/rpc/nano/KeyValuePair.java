// Stand-in for moca rpc's com.moca.rpc.nano.KeyValuePair (the moca rpc client library is not served):
// one header pair of a request or response frame, see /work/tools/RPC-FRAMING.md.
package com.moca.rpc.nano;

public class KeyValuePair {
	private final String key;
	private final String value;

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Pairs from alternating keys and values: create("s", a, "s", b) gives s=a, s=b.
	 */
	public static KeyValuePair[] create(String... keysAndValues) {
		KeyValuePair[] pairs = new KeyValuePair[keysAndValues.length / 2];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new KeyValuePair(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
		}
		return pairs;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}

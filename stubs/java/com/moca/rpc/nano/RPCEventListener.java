// Stand-in for moca rpc's com.moca.rpc.nano.RPCEventListener (the moca rpc client library is not
// served): the callbacks RPC.loop() makes, see /work/tools/RPC-FRAMING.md.
package com.moca.rpc.nano;

import java.io.InputStream;

public interface RPCEventListener {
	void onRequest(RPC rpc, long id, int code, KeyValuePair[] headers, int payloadSize);

	void onResponse(RPC rpc, long id, int code, KeyValuePair[] headers, int payloadSize);

	void onPayload(RPC rpc, long id, InputStream in, boolean complete);

	void onConnected(RPC rpc);

	void onEstablished(RPC rpc);

	void onDisconnected(RPC rpc);

	void onError(RPC rpc, Throwable e);
}

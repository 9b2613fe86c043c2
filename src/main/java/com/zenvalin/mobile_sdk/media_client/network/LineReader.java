package com.zenvalin.mobile_sdk.media_client.network;

import java.io.IOException;

/** A source of text lines (LF-terminated, CR dropped), such as an RTSP response stream. */
public interface LineReader {

	/** The next line without its terminator, or null at the end of the input. */
	String readNextLine() throws IOException;

	String readNextLine(boolean allowEmptyLines) throws IOException;
}

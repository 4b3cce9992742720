/*
 * A deferred write: writeTo pushes some content into the output stream it is given.
 */
package com.igaworks.imagecache;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWriter {
	void writeTo(OutputStream os) throws IOException;
}

package com.zenvalin.mobile_sdk.media_client.network;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class combines different methods for reading from specialised types
 * of input streams. At present, it can read data from a {@link DataInputStream}
 * that consists of arbitrary binary data, and is also capable of reading
 * newline terminated lines from the same stream.
 * <p>Additionally, this class tracks the number of bytes that have been
 * read from it.</p>
 */
public class CombinedDataInputStream implements LineReader {

	/** The input stream that data is read from. */
	private DataInputStream _in;

	/** Track the number of bytes that this has passed on. */
	private long _bytes;

	/** Reusable buffer for reading lines as bytes. */
	private byte[] _bytesNextLineBuffer = new byte[10240];

	/**
	 * Creates a new CombinedDataInputStream to read from the given
	 * InputStream.
	 *
	 * @param inputStream the stream from which data is read.
	 */
	public CombinedDataInputStream(InputStream inputStream) {
		if(inputStream instanceof BufferedInputStream) {
			_in = new DataInputStream(inputStream);
		} else {
			_in = new DataInputStream(new BufferedInputStream(inputStream));
		}
		_bytes = 0;
	}

	/**
	 * Returns the number of bytes that can be read without blocking.
	 *
	 * @return the value of a variable inside {@code _in}
	 * @exception  IOException  if an I/O error occurs.
	 */
	public int available()
		throws IOException {

		return _in.available();

	}

	/**
	 * Closes this input stream and releases any system resources associated
	 * with the stream. The close method of its {@code _in}
	 * may also be called, if possible.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	public void close()
		throws IOException {

		_in.close();

	}

	/**
	 * Return the number of bytes read by this stream, then reset this
	 * counter to zero.
	 *
	 * @return the number of bytes read by this stream, since the last
	 * time this counter was read.
	 */
	public long getBytesMonitoredAndReset() {
		long b=_bytes;
		_bytes=0;
		return b;
	}

	/**
	 * Returns the data input stream that has been wrapped by this instance.  Last
	 * resort method to interact with a binary data input stream in cases where
	 * this class does not provide sufficient capabilities.
	 *
	 * @return the data input stream that has been wrapped by this instance.
	 */
	public DataInputStream getInputStream() {
		return this._in;
	}

	/**
	 * Marks the current position in this input stream. A subsequent
	 * call to the {@code reset} method repositions this stream at
	 * the last marked position so that subsequent reads re-read the same bytes.
	 * <p>
	 * The {@code readlimit} arguments tells this input stream to
	 * allow that many bytes to be read before the mark position gets
	 * invalidated.
	 * <p>
	 * mark method for the wrapped input stream.
	 *
	 * @param readlimit   the maximum limit of bytes that can be read before
	 *                    the mark position becomes invalid.
	 * @see     java.io.FilterInputStream#in
	 */
	public void mark(int readlimit) {
		_in.mark(readlimit);
	}

	/**
	 * Reads the next byte of data from this input stream. The value
	 * byte is returned as an <code>int</code> in the range
	 * <code>0</code> to <code>255</code>. If no byte is available
	 * because the end of the stream has been reached, an exception is raised.
	 * <p>
	 * read method of its {@code _in}
	 * and counts the number of bytes read.
	 *
	 * @return     the next byte of data.
	 * @exception  EOFException if the end of the stream is reached.
	 * @see        java.io.FilterInputStream#in
	 */
	public int read()
		throws IOException {

		int inRead;

		inRead = _in.read();
		if (inRead < 0) {
			throw new EOFException();
		} else {
			this._bytes++;
			return inRead;
		}

	}

	/**
	 * Reads a specified number of bytes from the source and puts them
	 * into a new byte array.
	 *
	 * @param amount The number of bytes to read.
	 *
	 * @return The specified number of bytes from the source in a byte
	 * array.
	 *
	 * @throws IOException if an I/O error occurs, or the end of the
	 * stream is reached before reading all of the bytes.
	 */
	public byte[] readFully(int amount) throws IOException {

		byte[] buf = new byte[amount];
		this.readFully(buf);
		return buf;

	}

	/**
	 * See the general contract of the {@code readInt}
	 * method of {@code DataInput}.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next four bytes of this input stream, interpreted as an
	 *             {@code int}.
	 *
	 * @exception  EOFException if this input stream reaches the end before
	 *               reading all the bytes.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 */
	public int readInt() throws IOException {

		this._bytes += 4;
		return this._in.readInt();

	}

	/**
	 * Read a complete line using {@link #readNextLine(boolean)} with
	 * <code>false</code> as the argument.
	 *
	 * @return one complete line from the input.
	 */
	public String readNextLine() throws IOException {
		return (this.readNextLine(false));
	}

	/**
	 * This will read the the contents of the next line including
	 * the line feed character (LF) into a byte array.
	 * Assumption: last line ends with LF.
	 *
	 * @return The next line
	 */

	public byte[] readNextLineInBytes() throws IOException{
		int offset = 0;
		int toRead = 128;
		while(true) {
			this.mark(128);
			if(offset + 1024 >= _bytesNextLineBuffer.length) {
				byte[] newBuffer = new byte[_bytesNextLineBuffer.length + 1024];
				System.arraycopy(_bytesNextLineBuffer, 0, newBuffer, 0, _bytesNextLineBuffer.length);
				_bytesNextLineBuffer = newBuffer;
			}

			int receivedBytes = this.read(_bytesNextLineBuffer, offset, toRead);
			if (receivedBytes < 0) {
				throw new EOFException();
			}

			for(int i=offset;i < (offset + receivedBytes);i++) {
				if('\n' == (char)_bytesNextLineBuffer[i]) {
					this._bytes -= receivedBytes;
					this.reset();

					byte[] result = new byte[offset + i - offset + 1];
					// End of line
					// read up to i
					this.read(_bytesNextLineBuffer, offset, i - offset + 1);

					System.arraycopy(_bytesNextLineBuffer, 0, result, 0, offset + i - offset + 1);
					return result;
				}
			}
			offset += receivedBytes;
		}
	}

	/**
	 * See the general contract of the {@code readShort}
	 * method of {@code DataInput}.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next two bytes of this input stream, interpreted as a
	 *             {@code short}.
	 * @exception  EOFException  if this input stream reaches the end before
	 *               reading all the bytes.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 */
	public short readShort()
		throws IOException {

		this._bytes += 2;
		return this._in.readShort();

	}

	/**
	 * Read a 32 bit integer value, and return it as a long value (the
	 * only way to map a 32 bit unsigned int into a Java data type).
	 *
	 * @return a long containing the 32 bit unsigned value.
	 */
	public long readTimestamp()
		throws IOException {

		final byte[] readBandWidth = new byte[4];
		this.readFully(readBandWidth);
		return ((((readBandWidth[0] & 0xff) << 24) | ((readBandWidth[1] & 0xff) << 16)
		| ((readBandWidth[2] & 0xff) << 8) | (readBandWidth[3] & 0xff)))
		& 0xffffffffL;

	}

	/**
	 * Repositions this stream to the position at the time the
	 * mark method was last called on this input stream.
	 * <p>
	 *
	 * @see     java.io.InputStream#mark(int)
	 * @exception  IOException  if this stream has not been marked or if
    				the mark has been invalidated.
	 */
	public void reset() throws IOException {
		this._in.reset();
	}

	/**
	 * See the general contract of the {@code skip}
	 * method of {@code DataInput}.
	 * <p>
	 *
	 * @param n   the number of bytes to be skipped.
	 * @return    the number of bytes actually skipped.
	 * @exception IOException  if the stream does not support seek,
	 *                          or if some other I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 */
	public long skip(long n)
		throws IOException {

		long inSkip;

		inSkip = this._in.skip(n);
		if (inSkip >= 0) {
			this._bytes += inSkip;
		}
		return inSkip;

	}

	/**
	 * Skips a newline on the stream, by reading bytes until it reaches
	 * a newline on the stream, assuming that the bytes read before the
	 * newline are of no interest.
	 *
	 * @throws EOFException if the end of the stream is reached first.
	 * @throws IOException if the line is too long, read the first 2048
	 * and it doesn't encounter a newline byte.
	 */
	public void skipBytes() throws IOException {

		int readByte = 0;
		int index = 0;
		final byte buf[] = new byte[2048];

		// Read up to the newline
		while ( (readByte = this.read()) != '\n') {

			buf[index++] = (byte) readByte;
			if (index == buf.length) {
				throw new IOException("the line is too long");
			}

		}

		if (readByte < 0) {
			throw new EOFException("End of file on stream while reading "
			+ "string");
		}

	}

	/**
	 * This method provides a version of <CODE>InputStream.skip()</CODE>
	 * which will eventually skip the requested number of bytes or raise
	 * an <CODE>EOFException</CODE> exception. It is needed because
	 * <CODE>skip()</CODE> may return before the
	 * requested number of bytes have been skipped.
	 *
	 * @param bytesToSkip the (positive) number of bytes to skip.
	 *
	 * @throws EOFException the end of the stream was encountered before
	 * {@code bytesToSkip} bytes were skipped.
	 */
	public void skipReally(int bytesToSkip)
		throws IOException {

		long skipResult;

		while  (bytesToSkip > 0) {

			skipResult = this.skip(bytesToSkip);
			bytesToSkip -= skipResult;

			if (skipResult == 0 && bytesToSkip > 0) {
				long r = this.read();
				if (r == -1) {
					throw new EOFException();
				} else {
					bytesToSkip -= 1;
				}
			}

			if (bytesToSkip > 0) {
				try {
					Thread.sleep(50);
				} catch (final InterruptedException ioe) {
					Thread.currentThread().interrupt();
				}
			}

		}

	}

	/**
	 * Reads the next line from the input, and returns it. Line
	 * termination takes place via finding the newline character;
	 * carriage return characters are dropped from the result.
	 *
	 * @param allowEmptyLines currently not used.
	 *
	 * @return the terminated line.
	 */
	public String readNextLine(final boolean allowEmptyLines)
	throws IOException {

		int readByte;
		int index = 0;
		final StringBuffer readLine = new StringBuffer();

		do {
			readByte = this.read();
			if (readByte == '\n') {
				break;
			} else if (readByte != '\r') {
				readLine.append((char) readByte);
			}
			if (index++ == 2048) {
				break;
			}
		} while(true);

		if (readByte < 0) {
			throw new EOFException("End of file on stream while reading "
			+ "string");
		}

		if (index > 2048) {
			throw new IOException("the line is too long, read so far: " + readLine.toString());
		}

		return readLine.toString();


	}

	/**
	 * Reads bytes from this stream and stores them in the byte array
	 * {@code readArray}.  Returns only once the entire array
	 * has been filled.
	 *
	 * @param readArray the array to add the bytes to.
	 *
	 * @throws EOFException
	 * 		if this input stream reaches the end before reading all the
	 * 		bytes.
	 * @exception  IOException  if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 */
	public void readFully(final byte readArray[]) throws IOException {
		this.readFully(readArray, 0, readArray.length);
	}

	/**
	 * Reads some number of bytes from the contained input stream and
	 * stores them into the buffer array {@code readArray}.
	 *
	 * <p>
	 * This method simply directs to
	 * {@code read(byte[], int, int)}.
	 *
	 * @return the number of bytes read, or -1 if the end of the stream
	 * has been reached.
	 * @exception  IOException  if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 */
	public int read(final byte readArray[]) throws IOException {
		return this.read(readArray, 0, readArray.length);
	}

	/**
	 * Reads exactly {@code bytesToRead} bytes from the contained input
	 * stream and stores them into the buffer array {@code readArray}.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 * @param readArray the array into which the data is read.
	 * @param messageOffset the start offset in array
	 * {@code readArray} at which the data is written.
	 * @param bytesToRead the number of bytes to read.
	 *
	 * @throws EOFException if the end of file is reached.
	 */
	public void readFully(final byte readArray[],
		final int messageOffset, final int bytesToRead) throws IOException {

		int thisReadCount;
		int readSoFar = 0;

		while (readSoFar < bytesToRead) {

			thisReadCount = this.read(readArray, messageOffset + readSoFar, bytesToRead - readSoFar);
			if (thisReadCount < 0) {
				throw new EOFException("end of file reached in readFully");
			}
			readSoFar += thisReadCount;

		}

	}

	/**
	 * Reads up to {@code bytesToRead} bytes from the contained input
	 * stream into the buffer and counts the bytes read.
	 *
	 * @param readArray   the buffer into which the data is read.
	 * @param messageOffset the start offset in array
	 * {@code readArray} at which the data is written.
	 * @param bytesToRead   the maximum number of bytes to read.
	 * @return the total number of bytes read into the buffer, or
	 * {@code -1} if there is no more data because the end of
	 * the stream has been reached.
	 * @exception  IOException  if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 * @see        java.io.DataInputStream#in
	 */
	public int read(final byte readArray[], final int messageOffset, final int bytesToRead)
		throws IOException {

		int readResult;

		readResult = this._in.read(readArray, messageOffset, bytesToRead);
		if (readResult >= 0) {
			this._bytes += readResult;
		}
		return readResult;

	}

}

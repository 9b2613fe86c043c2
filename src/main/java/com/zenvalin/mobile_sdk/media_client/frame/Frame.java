/*
 * Base class holding a media frame's payload bytes, duration and timestamp, with value equality
 * over those three fields. Subclasses supply the content type and whether the frame is seekable.
 */
package com.zenvalin.mobile_sdk.media_client.frame;

import java.util.Arrays;

public abstract class Frame {
	protected byte[] _data;
	protected int _duration;
	protected long _timestamp;

	/**
	 * Shifts the timestamp by offset, which may be negative.
	 */
	public void appendToTimestamp(long offset) {
		_timestamp += offset;
	}

	/**
	 * Frames of different concrete classes are never equal even with identical fields, and the
	 * payload is compared by content, consistent with the hash built in hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Frame other = (Frame) obj;
		if (_duration != other._duration) {
			return false;
		}
		if (_timestamp != other._timestamp) {
			return false;
		}
		return Arrays.equals(_data, other._data);
	}

	public abstract String getContentType();

	public byte[] getData() {
		return _data;
	}

	public int getDuration() {
		return _duration;
	}

	public int getSize() {
		return this._data.length;
	}

	public long getTimestamp() {
		return _timestamp;
	}

	@Override
	public int hashCode() {
		int result = 31 + Arrays.hashCode(_data);
		result = 31 * result + _duration;
		result = 31 * result + (int) (_timestamp ^ (_timestamp >>> 32));
		return result;
	}

	public abstract boolean isSeekable();

	public void setData(byte[] _data) {
		this._data = _data;
	}

	public void setDuration(int _duration) {
		this._duration = _duration;
	}

	public void setTimestamp(long _timestamp) {
		this._timestamp = _timestamp;
	}
}

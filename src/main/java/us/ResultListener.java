package us;

public interface ResultListener
{
	/**
	 * Receives a ResultCode value; InitialDataTask may call it more than once.
	 */
	void onResult(int resultCode);
}

package us;

public interface ResultListener
{
	/**
	 * Receives a ResultCode value; InitialDataTask calls it at most once.
	 */
	void onResult(int resultCode);
}

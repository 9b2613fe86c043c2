/*
 * Setup screen built on CameraPreviewFragment that inflates a fixed layout. It wires no listeners
 * and reads no arguments of its own.
 */
package ur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.setup.CameraPreviewFragment;

public class UnsecureWifiFragment extends CameraPreviewFragment
{
	public static UnsecureWifiFragment newInstance()
	{
		return new UnsecureWifiFragment();
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(com.norlenex.nubo.R.layout.fragment_unsecure_wifi, container, false);
	}
}

/*
 * Describes two REST endpoints for Retrofit: one deletes the current user's current token, and the
 * other posts a device registration whose fields Gson writes under the given JSON names.
 */
package push;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;

public interface PushService {
	@DELETE("rest/v2.0/users/self/tokens/current")
	Completable unregisterToken();

	@POST("rest/v2.3/users/self/push/devices/")
	Single<String> registerDevice(@Body DeviceRegistrationRequest request);

	public final class DeviceRegistrationRequest {
		@SerializedName("imei")
		public final String deviceId;

		@SerializedName("registrationId")
		public final String registrationToken;

		@SerializedName("os")
		public final String os;

		@SerializedName("appId")
		public final String appId;

		@SerializedName("gcm")
		public final Boolean gcmEnabled;

		@SerializedName("fcm")
		public final Boolean fcmEnabled;

		/**
		 * os is fixed to "android", both the gcm and fcm flags are sent as true, and the uuid is
		 * sent under the JSON key imei.
		 */
		public DeviceRegistrationRequest(String uuid, String token, String applicationId) {
			deviceId = uuid;
			registrationToken = token;
			os = "android";
			appId = applicationId;
			gcmEnabled = true;
			fcmEnabled = gcmEnabled;
		}
	}
}

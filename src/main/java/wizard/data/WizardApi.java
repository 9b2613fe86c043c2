package wizard.data;

import com.norlenex.nubo.data.model.SupportedWizardModel;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.GET;

/** Cloud paths for the camera kinds the add-camera wizard supports and the names of camera products. */
public interface WizardApi {

    @GET("rest/v2.2/wizards/supported")
    Single<List<SupportedWizardModel>> getSupportedWizardModels();

    @GET("rest/v2.2/cameras/products")
    Single<List<ProductName>> getProductNames();

    /** A camera product id and its model name (Gson model). */
    class ProductName {
        public int id;
        public String name;
    }
}

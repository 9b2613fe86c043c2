/*
 * Loads the supported wizard models from the cloud, but first fetches product names and stores
 * them as an id-to-name map, so getModelName can answer later from memory. The map is written on
 * an io thread and read by callers on other threads, so every method that touches it locks on this
 * object.
 */
package app.camera;

import android.util.SparseArray;

import com.norlenex.nubo.data.model.SupportedWizardModel;

import java.util.List;

import app.contract.WizardRepository;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import wizard.data.WizardApi;

/** WizardRepository over the cloud REST API; keeps the product names of the last answer for getModelName. */
public class SupportedCamerasManager implements WizardRepository {

    private final WizardApi api;
    private final SparseArray<String> modelNames = new SparseArray<>();

    public SupportedCamerasManager(Retrofit retrofit) {
        this.api = retrofit.create(WizardApi.class);
    }

    @Override
    public Single<List<SupportedWizardModel>> loadWizards() {
        // Names are stored before the second request starts; if the names call fails, flatMap is
        // skipped and the models are never requested.
        return api.getProductNames()
                .doOnSuccess(this::storeNames)
                .flatMap(names -> api.getSupportedWizardModels())
                .subscribeOn(Schedulers.io());
    }

    private synchronized void storeNames(List<WizardApi.ProductName> names) {
        modelNames.clear();
        for (WizardApi.ProductName name : names) {
            modelNames.put(name.id, name.name);
        }
    }

    @Override
    public synchronized String getModelName(int productId) {
        // An unknown id falls back to the id as text, so 42 gives "42".
        return modelNames.get(productId, String.valueOf(productId));
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public synchronized void release() {
        modelNames.clear();
    }
}

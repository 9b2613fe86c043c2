package app.contract;

import com.norlenex.nubo.data.model.SupportedWizardModel;

import io.reactivex.Single;

import java.util.List;

/**
 * The camera kinds the add-camera wizard supports, and the model names of their product ids.
 */
public interface WizardRepository extends Lifecycle {

    Single<List<SupportedWizardModel>> loadWizards();

    /** The model name of a product id, known once loadWizards has answered; the id itself before. */
    String getModelName(int productId);
}

package app.contract;

import com.norlenex.nubo.data.model.SupportedWizardModel;

import app.camera2.CameraNetworkDetails;
import model.Wizard;
import io.reactivex.Single;

import java.util.List;

/**
 * Step queries are indexed by int stepIndex, while getWizard is keyed by cameraId.
 */
public interface WizardRepository extends Lifecycle {
    String getStepTitle(int stepIndex);

    Single<Wizard.Step> getWizardStep(int stepIndex);

    String getStepName(int stepIndex);

    boolean isStepSkipped(int stepIndex);

    boolean isStepDone(int stepIndex);

    boolean isStepEnabled(int stepIndex);

    Single<CameraNetworkDetails> getWizard(long cameraId);

    List<Wizard> getAll();

    Single<List<SupportedWizardModel>> loadWizards();
}

package up;

/** The screen a DailySummaryPresenter drives. */
public interface DailySummaryView {

    void showSummary(String summary);

    void showError();

    void showAuthorizationError();

    void showDownloadProgress(int percent);
}

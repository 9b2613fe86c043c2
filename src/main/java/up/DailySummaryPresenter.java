/*
 * Presenter that requests a summary for one camera and time range and then shows it.
 * requestSummary asks summaryService to create a job. The response is stored in summary,
 * registered with the shared sensorJobManager, and its updates are subscribed to. Each update that
 * has details records jobId and passes the result to the view. uploadSummary relies on that jobId
 * to start a FileDownloadTask and forwards its progress to the view on the main thread. All
 * subscriptions go into disposables, and detach clears them and removes the registered job from
 * the shared manager.
 */
package up;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.feature.summary.download.AuthorizationException;

import app.download.FileDownloadTask;
import jobs.ApiResponse;
import logging.Logger2;
import jobdetails.JobDetail;
import jobdetails.ServerJobDetails;
import mvp.BasePresenter;
import timeutil.TimeRange;
import jobs.JobManager;
import jobs.ServerJobManagerHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.Map;

public class DailySummaryPresenter extends BasePresenter<DailySummaryView>
{
	// --- Const ---
	public static final String TAG = "DailySummaryPresenter";
	
	// --- Objects ---
	public final SummaryService summaryService;
	
	public final long cameraId;
	
	public final CompositeDisposable disposables = new CompositeDisposable();
	
	public ApiResponse summary;

	public String jobId;
	
	
	public final void onSummaryServerJob(JobDetail summaryServerJob)
	{
		// Updates without details are skipped, and so are any that arrive while no view is
		// attached.
		if(hasView() && summaryServerJob.getDetails() != null) {
			Log.d(TAG, "onSummaryServerJob():: summaryServerJobId" + summaryServerJob.getJobId());
			
			ServerJobDetails jobDetails = summaryServerJob.getDetails();
			// Keeps the latest job id, which uploadSummary passes to the download task.
			jobId = jobDetails.getId();

			getView().showSummary(jobDetails.getResult());
		}
	}
	
	public final void onSummaryError(Throwable throwable)
	{
		// The failure is always logged, but the view is told only while one is attached.
		Logger2.exception(TAG, "onSummaryError()::Failed", throwable);
		if(hasView()) {
			getView().showError();
		}
	}
	
	private void onServerJobCreated(final ApiResponse serverJob) throws Exception
	{
		summary = serverJob;
		// The job is registered with the shared manager before its updates are requested from that
		// manager. detach removes it again.
		ServerJobManagerHolder.sensorJobManager.registerJob(serverJob);
		subscribeToServerJob(serverJob);
	}
	
	private void handleError(Throwable throwable) throws Exception
	{
		if(hasView()) {
			// AuthorizationException gets its own message on the view; every other failure falls
			// back to the generic error.
			if(throwable instanceof AuthorizationException) {
				getView().showAuthorizationError();
			}else{
				getView().showError();
			}
		}
	}
	
	public final void showProgress(int progress){
		if(hasView()) {
			getView().showDownloadProgress(progress);
		}
	}
	
	// --- Construction ---
	public DailySummaryPresenter(SummaryService summaryService, long cameraId) {
		this.summaryService = summaryService;
		this.cameraId = cameraId;
	}
	
	// --- Presenter lifecycle ---
	@Override
	public void attach(DailySummaryView mvpView) {
		super.attach(mvpView);
	}
	
	@Override
	public void detach()
	{
		super.detach();
		
		// clear() disposes the running subscriptions but keeps the container usable, so requests
		// made after a later attach are still tracked.
		disposables.clear();
		
		// remove backend job
		if(summary != null) {
			JobManager<JobDetail> jobManager = ServerJobManagerHolder.sensorJobManager;
			jobManager.removeJob(summary.getJobId());
			jobManager.clearAll();
		}
	}

	// --- Public interface ---
	public void requestSummary(long timestamp)
	{
		// The range is built from the single timestamp. A failure to create the job goes to
		// onSummaryError, not handleError.
		disposables.add(summaryService.createSummaryJob(cameraId, new TimeRange(timestamp))
					.subscribe(this::onServerJobCreated, this::onSummaryError));
	}

	public final void subscribeToServerJob(ApiResponse serverJobResponse) {
		Log.d(TAG, "subscribeToServerJob():: serverJobId" + (serverJobResponse != null ? serverJobResponse.getJobId() : "null"));

		// Updates for this camera and job id come from the shared manager, and each emission goes
		// to onSummaryServerJob.
		disposables.add(ServerJobManagerHolder.sensorJobManager.getOngoingJobUpdates(cameraId, serverJobResponse.getJobId())
						.subscribe(this::onSummaryServerJob, this::onSummaryError));

	}

	public void uploadSummary(File file, Map<String, String> headers) {
		FileDownloadTask task = new FileDownloadTask(file, jobId, headers);
		// Progress values are cast to int and delivered on the main thread. Failures go to
		// handleError, which separates authorization errors from the rest.
		disposables.add(task.observeProgress()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(i -> showProgress((int) i), this::handleError));

	}
}

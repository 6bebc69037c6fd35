/*
 * Sends the main screen's server requests through one shared Volley RequestQueue and turns each
 * reply into view calls, toasts, dialogs, activity launches or Realm writes. For most requests, a
 * success listener wraps the parsed response in a matching Runnable and posts it to MainActivity's
 * UI thread. That Runnable then shows the first error as a toast or hands the data to the
 * MainViewDelegate. The category and hashtag replies also replace whole Realm tables inside one
 * transaction on the presenter's Realm instance. Two listeners, StatusListener and
 * MessageTargetListener, act inside handleResponse with no Runnable. loadDiagnosis can lead to
 * loadProfile when the diagnosis dialog is dismissed as confirmed.
 */
package synorio.mindcafe.ui.view.refactoring.main.requests;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import synorio.mindcafe.diagnosis.SelfDiagnosisActivity;
import synorio.mindcafe.diagnosis.SelfDiagnosisExpListActivity;
import synorio.mindcafe.ui.view.dialog2.DiagnosisDialog;
import synorio.mindcafe.ui.view.dialog2.GenderBirthDialog;
import synorio.mindcafe.ui.view.model.LabelRecord;
import synorio.mindcafe.ui.view.model.MarkerRecord;
import synorio.mindcafe.ui.view.model.ValueRecord;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.main.presenter.MainViewDelegate;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.AllNoticesRequest;
import synorio.mindcafe.volley.request.BannerRequest;
import synorio.mindcafe.volley.request.CategoryRequest;
import synorio.mindcafe.volley.request.CheckCompatibilityRequest;
import synorio.mindcafe.volley.request.LatestQuestionnaireRequest;
import synorio.mindcafe.volley.request.MeRequest;
import synorio.mindcafe.volley.request.NoticesRequest;
import synorio.mindcafe.volley.request.StoryHashtagRequest;
import synorio.mindcafe.volley.request.UpdateMessageTargetRequest;
import synorio.mindcafe.volley.response.AppVersionResponse;
import synorio.mindcafe.volley.response.AuthStatusResponse;
import synorio.mindcafe.volley.response.BannerListResponse;
import synorio.mindcafe.volley.response.CategoryListResponse;
import synorio.mindcafe.volley.response.CommentStatusResponse;
import synorio.mindcafe.volley.response.NoDataResponseD;
import synorio.mindcafe.volley.response.NoticesResponse;
import synorio.mindcafe.volley.response.QuestionnaireAssociationResponse;
import synorio.mindcafe.volley.response.StoryHashtagRecommendResponse;
import synorio.mindcafe.volley.counseling.TranslatedName;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class MainPresenter {

    Context context;
    /**
     * Opened once in the constructor and written only from Runnables posted to the UI thread;
     * Realm instances are confined to the thread that opened them, so the presenter has to be
     * built on that thread.
     */
    Realm realm;
    MainViewDelegate view;
    private RequestQueue requestQueue;

    /**
     * One instance shared by loadConfig and loadAppInfo; the other request methods create a fresh
     * CustomRetryPolicy per request, and loadStatus uses Volley's DefaultRetryPolicy.
     */
    private CustomRetryPolicy retryPolicy;

    public MainPresenter(Context context, MainViewDelegate view) {
        this.context = context;
        this.view = view;
        // The queue comes from the process-wide RequestQueueHolder, so requests from every
        // presenter built on it share one queue.
        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();
        this.retryPolicy = new CustomRetryPolicy();
        realm = Realm.getDefaultInstance();
    }

    /**
     * Fetches the current user with MeRequest; StatusListener then opens the self-diagnosis screen
     * or, for an unregistered user, the gender and birth dialog first. DiagnosisRunnable calls
     * this after a confirmed diagnosis dialog.
     */
    final void loadProfile() {
        MeRequest.MeParams params = new MeRequest.MeParams();

        Request req = MeRequest.create(context, params, new StatusListener(), new ConsentErrorListener());
        req.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(req);
    }

    public void searchChecklist(String[] tags) {
        // 1. 입력 파라미터 설정.
        BannerRequest.BannerQuery params = new BannerRequest.BannerQuery();
        // The given tags go in as exclusions; the reply is handled by ItemsListener, which shows
        // only the first banner returned.
        params.setExcludes(tags);
        params.setAppId(1);

        // 2. 리퀘스트 셋업 및 부가 정보 설정
        Request req = BannerRequest.newBannerRequest(context, params, new MainPresenter.ItemsListener(), new VersionErrorListener());
        req.setRetryPolicy(new CustomRetryPolicy());

        // 3. 리퀘스트 큐에 삽입.
        requestQueue.add(req);
    }

    class ItemsListener extends AbstractCustomSuccessListener<BannerListResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(BannerListResponse response) {
            // With a null context the response is dropped and nothing reaches the view.
            if(context != null){
                // The context must be a MainActivity; any other Context makes this cast throw
                // ClassCastException.
                MainActivity activity = (MainActivity)context;
                MainPresenter.ItemsRunnable runnable = MainPresenter.ItemsRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Static, so it holds no outer MainPresenter; it reaches the context, view and Realm through
     * listener.presenter, which the inner listener captured as MainPresenter.this.
     */
    static class ItemsRunnable implements Runnable{
        final MainPresenter.ItemsListener listener;
        BannerListResponse response;

        ItemsRunnable(MainPresenter.ItemsListener listener) {
            super();
            this.listener = listener;
        }

        static ItemsRunnable ofRunnable(ItemsListener eventListener) {
            return new ItemsRunnable(eventListener);
        }

        /**
         * Returns this for chaining, but every caller ignores the return and posts the runnable
         * itself.
         */
        final Runnable setResponse(BannerListResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            // A null response is ignored with no toast or view call.
            if (this.response == null) {
            } else {
                // Errors win over data: only the first error's message is shown, and the banner
                // list is then not looked at.
                if (this.response.errors != null && this.response.errors.size() > 0) {
                    Toast.makeText(this.listener.presenter.context, this.response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else if (this.response.banners != null && this.response.banners.size() > 0) {
                    // Only the first banner is shown; an empty or null banner list leads to
                    // finishRefactor() instead.
                    this.listener.presenter.view.showResult(this.response.banners.get(0));
                } else {
                    this.listener.presenter.view.finishRefactor();
                }
            }
        }
    }

    private class ItemsErrorListener extends ApiErrorListener {

    }

    private class VersionErrorListener extends ApiErrorListener {

    }

    public void loadConfig() {
        // An empty CategoryQuery is sent; SyncListener takes the reply.
        CategoryRequest.CategoryQuery params = new CategoryRequest.CategoryQuery();

        Request req = CategoryRequest.newCategoryRequest(context, params, new MainPresenter.SyncListener(), new ItemsErrorListener());

        req.setRetryPolicy(retryPolicy);
        requestQueue.add(req);
    }

    class SyncListener extends AbstractCustomSuccessListener<CategoryListResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(CategoryListResponse response) throws BreakException {
            // Same hand-off as ItemsListener: null context drops the response, and a
            // non-MainActivity context fails the cast.
            if(context != null){
                MainActivity activity = (MainActivity)context;
                SyncRunnable runnable = SyncRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Shows the categories and then mirrors them into Realm, replacing every stored
     * TranslatedName.
     */
    static class SyncRunnable implements Runnable {
        final MainPresenter.SyncListener listener;
        private CategoryListResponse response;

        SyncRunnable(MainPresenter.SyncListener listener) {
            super();
            this.listener = listener;
        }

        static SyncRunnable ofRunnable(MainPresenter.SyncListener listener) {
            return new SyncRunnable(listener);
        }

        final Runnable setResponse(CategoryListResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            if (this.response == null) {
            } else {
                if (response.errors != null && !response.errors.isEmpty()) {
                    Toast.makeText(this.listener.presenter.context, this.response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // The view gets the response list before Realm is touched, so it is shown even
                    // if the write that follows fails.
                    listener.presenter.view.showResults(response.categories);
                    // 2. update list data to realm
                    listener.presenter.realm.beginTransaction();
                    // Keep this order: the existing TranslatedName results are fetched and passed
                    // to deleteAllFromRealm() before the new list goes to copyToRealm.
                    RealmResults<TranslatedName> results = listener.presenter.realm.where(TranslatedName.class).findAll();
                    if (results != null) {
                        results.deleteAllFromRealm();
                    }

                    // Each category is copied into a new TranslatedName holding only id and
                    // translated name, and the copies are what go to Realm. For example, two
                    // categories give two new records after the old table is emptied. An empty
                    // list leaves the table empty.
                    RealmList records = new RealmList<>();
                    // categories must be non-null whenever errors is empty, because this loop
                    // iterates it directly.
                    for (TranslatedName cat : response.categories) {
                        TranslatedName record = new TranslatedName();
                        record.assignId(cat.getId());
                        record.assignNameTranslated(cat.getNameTranslated());
                        records.add(record);
                    }

                    listener.presenter.realm.copyToRealm(records);
                    listener.presenter.realm.commitTransaction();
                }
            }
        }
    }

    // 앱 버전 정보를 가져옴.
    public void loadAppInfo() {
        // 1. 입력 파라미터 설정.
        CheckCompatibilityRequest.CheckCompatibilityParams params = new CheckCompatibilityRequest.CheckCompatibilityParams();
        // Describes the running build to the server: platform constant, build number, display
        // version name and OS name.
        params.setAppId(AppConfig.PLATFORM_ANDROID);
        params.setAppVersionCode(AppConfig.getBuildNumber(context));
        params.setAppVersionName(AppConfig.getDisplayVersion(context));
        params.setOs(DeviceInfo.osName);

        // 2. 리퀘스트 셋업 및 부가 정보 설정
        Request req = CheckCompatibilityRequest.createCheckCompatibilityRequest(context, params, new MainPresenter.VersionListener(), new SearchErrorListener());
        req.setRetryPolicy(retryPolicy);

        // 3. 리퀘스트 큐에 삽입.
        requestQueue.add(req);
    }

    private class SearchErrorListener extends ApiErrorListener {

    }

    class VersionListener extends AbstractCustomSuccessListener<AppVersionResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(AppVersionResponse response) throws BreakException {
            if(context != null){
                MainActivity activity = (MainActivity)context;
                VersionRunnable runnable = VersionRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Compares the installed version with the server's forced and recommended versions and shows
     * the matching notice on the view.
     */
    static class VersionRunnable implements Runnable {
        final MainPresenter.VersionListener listener;
        AppVersionResponse response;

        VersionRunnable(MainPresenter.VersionListener listener) {
            super();
            this.listener = listener;
        }

        static VersionRunnable ofRunnable(MainPresenter.VersionListener listener) {
            return new VersionRunnable(listener);
        }
        final Runnable setResponse(AppVersionResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            if (this.response == null) {
            } else {
                if (this.response.errors != null && !this.response.errors.isEmpty()) {
                    Toast.makeText(this.listener.presenter.context, this.response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    AppVersionResponse.AppVersionInfo latest = this.response.latest;
                    // Nothing is compared unless latest and both of its version names are present.
                    if(latest != null && latest.appVersionName != null && latest.forcedVersionName != null) {

                        // Each name is split on dots and needs at least three numeric parts, or
                        // the array access or parseInt throws. The installed name comes from
                        // getVersionName here, not from getDisplayVersion, which loadAppInfo
                        // sends.
                        String current_version = AppConfig.getVersionName(this.listener.presenter.context);
                        String[] aCurrentVersion = current_version.split("\\.");
                        String[] aUpdateVersion = latest.appVersionName.split("\\.");
                        String[] aForceVersion = latest.forcedVersionName.split("\\.");

                        // Folds major.minor.patch into one integer: 2.3.15 becomes 2*1000000 +
                        // 3*1000 + 15 = 2003015. Minor and patch must stay below 1000, or a part
                        // overflows into the next field and the ordering breaks.
                        Integer current_version_code = Integer.parseInt(aCurrentVersion[0])* 1000000 + Integer.parseInt(aCurrentVersion[1])*1000 + Integer.parseInt(aCurrentVersion[2]);
                        Integer update_version_code = Integer.parseInt(aUpdateVersion[0])* 1000000 + Integer.parseInt(aUpdateVersion[1])*1000 + Integer.parseInt(aUpdateVersion[2]);
                        Integer force_version_code = Integer.parseInt(aForceVersion[0])* 1000000 + Integer.parseInt(aForceVersion[1])*1000 + Integer.parseInt(aForceVersion[2]);

                        // 강제 업데이트가 되어야 함.
                        if(force_version_code > current_version_code){
                            // Checked before the recommended version, so a forced notice wins when
                            // both are newer. Example: installed 1.2.0, forced 1.3.0, update 1.4.0
                            // shows forcedText. If neither is newer, nothing is shown.
                            this.listener.presenter.view.showMessage(latest.forcedText);
                        }
                        // 업데이트를 권유함. 그러나 앱은 사용가능함.
                        else if(update_version_code > current_version_code){
                            // Reached only when no forced update applies but the recommended
                            // version is newer than the installed one.
                            this.listener.presenter.view.showTitle(latest.updateText);
                        }
                    }
                }
            }
        }
    }

    /**
     * AllNoticesRequest is built directly rather than through a factory; ConfirmListener handles
     * its CommentStatusResponse.
     */
    public void loadChecklist() {
        // 2. 리퀘스트 셋업 및 부가 정보 설정
        Request<CommentStatusResponse> req = new AllNoticesRequest(context, new MainPresenter.ConfirmListener(), new MainPresenter.ConfirmErrorListener(), null);
        req.setRetryPolicy(new CustomRetryPolicy());

        // 3. 리퀘스트 큐에 삽입.
        requestQueue.add(req);
    }
    // 고지정보를 가져옴.
    class ConfirmListener extends AbstractCustomSuccessListener<CommentStatusResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(CommentStatusResponse response) {
            if(context != null){
                MainActivity activity = (MainActivity)context;
                ConfirmRunnable runnable = ConfirmRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    static class ConfirmRunnable implements Runnable{
        final MainPresenter.ConfirmListener listener;
        CommentStatusResponse response;

        ConfirmRunnable(MainPresenter.ConfirmListener listener) {
            super();
            this.listener = listener;
        }

        static ConfirmRunnable ofRunnable(MainPresenter.ConfirmListener listener) {
            return new ConfirmRunnable(listener);
        }

        final Runnable setResponse(CommentStatusResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            if (this.response == null) {
                // 수신정보 없음. 처리할 로직 없음.
            } else {
                // This reply reports failure with an errYn flag and errMsg instead of an errors
                // list; "y" in any case means failure. A null errYn counts as success.
                if(this.response.errYn != null && this.response.errYn.equalsIgnoreCase("y")){
                    Toast.makeText(this.listener.presenter.context, this.response.errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // 처리로직이 필요한 경우 ..
                    listener.presenter.view.setLoading(false);
                }
            }
        }
    }

    private class ConfirmErrorListener extends ApiErrorListener {

    }

    /**
     * No retry policy is set here, so the request keeps whatever policy it was created with.
     */
    public void loadConsent() {
        // 1. 입력 파라미터 설정.
        StoryHashtagRequest.StoryHashtagQuery params = new StoryHashtagRequest.StoryHashtagQuery();

        // 2. 리퀘스트 셋업 및 부가 정보 설정
        StoryHashtagRequest req = StoryHashtagRequest.newHashtagRequest(context, params, new MainPresenter.CategoryListener(), new SyncErrorListener());

        // 3. 리퀘스트 큐에 삽입.
        requestQueue.add(req);
    }

    class CategoryListener extends AbstractCustomSuccessListener<StoryHashtagRecommendResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(StoryHashtagRecommendResponse response) throws BreakException {
            if(context != null){
                MainActivity activity = (MainActivity)context;
                CategoryRunnable runnable = CategoryRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Replaces the stored LabelRecord, ValueRecord and MarkerRecord tables with the recommended
     * hashtags from the reply.
     */
    static class CategoryRunnable implements Runnable {
        final MainPresenter.CategoryListener listener;
        StoryHashtagRecommendResponse response;

        CategoryRunnable(MainPresenter.CategoryListener listener) {
            super();
            this.listener = listener;
        }

        static CategoryRunnable ofRunnable(MainPresenter.CategoryListener listener) {
            return new CategoryRunnable(listener);
        }
        final Runnable setResponse(StoryHashtagRecommendResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            if (this.response == null) {
            } else {
                if (this.response.errors != null && !this.response.errors.isEmpty()) {
                    Toast.makeText(this.listener.presenter.context, this.response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Keep this order: all three existing result sets are fetched and passed to
                    // deleteAllFromRealm() before any new list goes to copyToRealm.
                    listener.presenter.realm.beginTransaction();
                    // The three queries run inside the open transaction, so the deletes and
                    // inserts that follow commit together.
                    RealmResults<LabelRecord> labels = listener.presenter.realm.where(LabelRecord.class).findAll();
                    RealmResults<ValueRecord> values = listener.presenter.realm.where(ValueRecord.class).findAll();
                    RealmResults<MarkerRecord> markers = listener.presenter.realm.where(MarkerRecord.class).findAll();
                    if (labels != null) {
                        labels.deleteAllFromRealm();
                    }
                    if (values != null) {
                        values.deleteAllFromRealm();
                    }
                    if (markers != null) {
                        markers.deleteAllFromRealm();
                    }

                    // Labels, values and markers are rebuilt as three separate lists, with each
                    // string wrapped in its own record type. They go to copyToRealm in that same order.
                    RealmList list_labels = new RealmList<>();
                    // storyRecommendHashtags and each of its labels, values and markers lists must
                    // be non-null on a success reply, since they are iterated directly.
                    for (String item : response.storyRecommendHashtags.labels) {
                        LabelRecord record = new LabelRecord();
                        record.updateValue(item);
                        list_labels.add(record);
                    }
                    RealmList list_values = new RealmList<>();
                    for (String item : response.storyRecommendHashtags.values) {
                        ValueRecord record = new ValueRecord();
                        record.updateValue(item);
                        list_values.add(record);
                    }
                    RealmList list_markers = new RealmList<>();
                    for (String item : response.storyRecommendHashtags.markers) {
                        MarkerRecord record = new MarkerRecord();
                        record.updateValue(item);
                        list_markers.add(record);
                    }

                    listener.presenter.realm.copyToRealm(list_labels);
                    listener.presenter.realm.copyToRealm(list_values);
                    listener.presenter.realm.copyToRealm(list_markers);
                    // Until this commit, other readers of Realm still see the old tables.
                    listener.presenter.realm.commitTransaction();
                }
            }
        }
    }

    private class SyncErrorListener extends ApiErrorListener {

    }

    /**
     * Adds to the holder's queue directly; that is the same queue the constructor stored in
     * requestQueue. No retry policy is set.
     */
    public void loadDiagnosis() {
        // 1. 입력 파라미터 설정.
        LatestQuestionnaireRequest.LatestQuestionnaireParams params = new LatestQuestionnaireRequest.LatestQuestionnaireParams();

        // 2. 리퀘스트 셋업 및 부가 정보 설정
        LatestQuestionnaireRequest req = LatestQuestionnaireRequest.create(context, params, new MainPresenter.DiagnosisListener(), new MainPresenter.DiagnosisErrorListener());

        // 3. 리퀘스트 큐에 삽입.
        RequestQueueHolder.getInstance(context).getRequestQueue().add(req);
    }

    class DiagnosisListener extends AbstractCustomSuccessListener<QuestionnaireAssociationResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(QuestionnaireAssociationResponse response) throws BreakException {
            if(context != null){
                MainActivity activity = (MainActivity)context;
                DiagnosisRunnable runnable = DiagnosisRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Chooses between a diagnosis prompt and the result-list screen, based on the status of the
     * user's latest questionnaire.
     */
    static class DiagnosisRunnable implements Runnable {
        final MainPresenter.DiagnosisListener listener;
        QuestionnaireAssociationResponse response;

        DiagnosisRunnable(MainPresenter.DiagnosisListener listener) {
            super();
            this.listener = listener;
        }

        static DiagnosisRunnable ofRunnable(MainPresenter.DiagnosisListener listener) {
            return new DiagnosisRunnable(listener);
        }
        final Runnable setResponse(QuestionnaireAssociationResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            if (this.response == null) {
            } else {
                if (this.response.errors != null && !this.response.errors.isEmpty()) {
                    Toast.makeText(this.listener.presenter.context, this.response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is built before the status is checked, but it is shown only in
                    // the branches that call show().
                    final DiagnosisDialog dialog = new DiagnosisDialog(this.listener.presenter.context);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            DiagnosisDialog dialog = (DiagnosisDialog) dialogInterface;
                            // Only a confirmed dismissal continues the flow: loadProfile runs, and
                            // its StatusListener opens the self-diagnosis screen.
                            if(dialog.isConfirmed()){
                                listener.presenter.loadProfile();
                            }
                        }
                    });
                    // No association shows the dialog. A status of "completed" (any case) opens
                    // SelfDiagnosisExpListActivity only when isFirstCheck is true. Any other
                    // status shows the dialog. A null status shows nothing.
                    if(this.response.userQuestionnaireAssociation != null){
                        if(this.response.userQuestionnaireAssociation.statusString != null) {
                            if(this.response.userQuestionnaireAssociation.statusString.equalsIgnoreCase("completed")) {
                                // 처음 로딩시이면 수행함.
                                if(AppConfig.isFirstCheck(this.listener.presenter.context)) {
                                    // 설문에 대한 결과정보 화면표출.
                                    this.listener.presenter.context.startActivity(new Intent(this.listener.presenter.context, SelfDiagnosisExpListActivity.class));
                                }
                            } else {
                                dialog.show();
                            }
                        }
                    } else {
                        dialog.show();
                    }

                    // Written after every non-error reply, whichever branch ran; the isFirstCheck
                    // read above happens before this write.
                    AppConfig.setFirstCheck(this.listener.presenter.context, true);
                }
            }
        }
    }

    private class DiagnosisErrorListener extends ApiErrorListener {

    }

    public void loadStatus() {
        // 1. 입력 파라미터 설정.
        NoticesRequest.NoticesParams params = new NoticesRequest.NoticesParams();

        // 2. 리퀘스트 셋업 및 부가 정보 설정
        Request req = NoticesRequest.create(context, params, new MainPresenter.ConsentListener(), new MainPresenter.StatusErrorListener());
        // Uses Volley's DefaultRetryPolicy rather than the CustomRetryPolicy used elsewhere here.
        req.setRetryPolicy(new DefaultRetryPolicy());

        // 3. 리퀘스트 큐에 삽입.
        requestQueue.add(req);
    }

    // 동의정보를 가져옴.
    class ConsentListener extends AbstractCustomSuccessListener<NoticesResponse> {
        // 결과 처리용 Runnable 에서 presenter 에 접근하기 위한 참조
        final MainPresenter presenter = MainPresenter.this;

        @Override
        protected void handleResponse(NoticesResponse response) throws BreakException {
            if(context != null){
                MainActivity activity = (MainActivity)context;
                ConsentRunnable runnable = ConsentRunnable.ofRunnable(this);
                runnable.setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Turns the notice list into the view's loading flag: true when at least one notice has not
     * been confirmed.
     */
    static class ConsentRunnable implements Runnable{
        final MainPresenter.ConsentListener listener;
        NoticesResponse response;

        ConsentRunnable(MainPresenter.ConsentListener listener) {
            super();
            this.listener = listener;
        }

        static ConsentRunnable ofRunnable(MainPresenter.ConsentListener listener) {
            return new ConsentRunnable(listener);
        }

        final Runnable setResponse(NoticesResponse response) {
            this.response = response;
            return this;
        }

        @Override
        public void run() {
            if (this.response == null) {
                // 수신정보 없음. 처리할 로직 없음.
            } else {
                // Same errYn/errMsg failure convention as ConfirmRunnable; a null or empty notice
                // list makes no view call.
                if(this.response.errYn != null && this.response.errYn.equalsIgnoreCase("y")){
                    Toast.makeText(this.listener.presenter.context, this.response.errMsg, Toast.LENGTH_SHORT).show();
                } else if(response.notices == null || response.notices.isEmpty()) {
                    // 수신으로 데이터가 없음..
                } else {
                    boolean hasAll = false;
                    // Stops at the first notice whose confirmYn is "n" in any case. For example,
                    // [y, n, y] sets true at the second item; all "y" passes false. Each notice
                    // needs a non-null confirmYn for this test.
                    for(NoticesResponse.Notice item : this.response.notices){
                        // 하나라도 미완료이면 ... 전체가 아니다.
                        if(item.confirmYn.equalsIgnoreCase("n")){
                            hasAll = true;
                            break;
                        }
                    }

                    // 처리로직이 필요한 경우 ..
                    listener.presenter.view.setLoading(hasAll);
                }
            }
        }
    }

    private class StatusErrorListener extends ApiErrorListener {

    }

    /**
     * Handles the MeRequest reply inside handleResponse itself, without a UI-thread Runnable, and
     * uses the presenter's context directly.
     */
    private class StatusListener extends AbstractCustomSuccessListener<AuthStatusResponse> {

        @Override
        public void handleResponse(final AuthStatusResponse response) {
            if(response != null){
                // Errors win: only the first message is toasted. Otherwise response.me must be
                // non-null, because its isRegistered is read next.
                if(response.errors != null && response.errors.size() > 0){
                    Toast.makeText(context, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else if (response.me.isRegistered) {
                    // A registered user goes straight to the self-diagnosis screen; an
                    // unregistered one must confirm the gender and birth dialog first.
                    context.startActivity(new Intent(context, SelfDiagnosisActivity.class));
                } else {

                    // 등록을 위한 성별, 생년월일 설정 창을 띄움.
                    final GenderBirthDialog dialog = new GenderBirthDialog(context);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GenderBirthDialog custom_dialog = (GenderBirthDialog)dialog;
                            // Dismissing without confirming leaves the user on the current screen.
                            if(custom_dialog.getConfirmed()) {
                                // 설문조사 페이지 이동
                                context.startActivity(new Intent(context, SelfDiagnosisActivity.class));
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    private class ConsentErrorListener extends ApiErrorListener {

    }

    /**
     * Sends the stored FCM token, the Android ID, the OS name and the given target together in one
     * request.
     */
    public void updateMessageTarget(String target) {
        Request<NoDataResponseD> req = new UpdateMessageTargetRequest(context, AppConfig.getFcmToken(), DeviceInfo.getAndroidId(context), DeviceInfo.osName, target, new MessageTargetListener(), new MessageTargetErrorListener(), null);
        req.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(req);
    }

    private class MessageTargetErrorListener extends ApiErrorListener {

    }

    private class MessageTargetListener extends AbstractCustomSuccessListener<NoDataResponseD> {

        @Override
        protected void handleResponse(NoDataResponseD response) throws BreakException {
            // A success reply with no errors makes no visible change; only the first error is
            // shown as a toast.
            if(response != null){
                if(response.errors != null && !response.errors.isEmpty()){
                    Toast.makeText(context, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

package synorio.mindcafe.ui.view.screen.tab.myspace.contract;

/**
 * Reports that a load has started or has failed.
 */
public interface LoadCallback {
    void onLoadStarted();
    void onLoadFailed();
}

/*
 * Runs a version update check on a background AsyncTask and reports it to the view. onPreChange is
 * called before the work, then onChangeResult gets the biz result code and the version data bean
 * the biz object holds afterwards. versionUpdate starts a new task on each call, and cancalTask
 * cancels the most recent one if there is one.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.VerSionUpdateBiz;
import com.evralix.mvp_view.iview.IVersionUpdateView;
import com.evralix.util.ToolManager;

public class VersionUpdatePresenter {

    private AsyncTask<String, Integer, Integer> asyncTask;
    private VerSionUpdateBiz verSionUpdateBiz;
    private IVersionUpdateView iVersionUpdateView;

    public VersionUpdatePresenter(IVersionUpdateView iVersionUpdateView) {
        this.iVersionUpdateView = iVersionUpdateView;
        this.verSionUpdateBiz = new VerSionUpdateBiz();
    }



    public void versionUpdate() {
        this.asyncTask = new MyAsyn();
        // The task takes no parameters, so an empty array fills the varargs.
        this.asyncTask.execute(new String[0]);
    }


    /**
     * 取消当前Asyn
     */
    public void cancalTask() {
        // cancel(true) may interrupt the running check, and a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, so the view then gets no onChangeResult.
        if (asyncTask != null)
            asyncTask.cancel(true);
    }



    private class MyAsyn extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iVersionUpdateView.onPreChange();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            ToolManager.getCountry();
            return verSionUpdateBiz.updateVersion();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            iVersionUpdateView.onChangeResult(result, verSionUpdateBiz.getVersionDataBean());
        }
    }
}

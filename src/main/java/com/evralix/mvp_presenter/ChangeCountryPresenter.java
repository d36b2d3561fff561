/*
 * Sends a country value to the server on an AsyncTask through PersonDetailBiz.updateProfile. The
 * view gets onPreChange at once on the calling thread. Later, on the main thread, it gets
 * onChangeResult with the integer code that updateProfile returned.
 */
package com.evralix.mvp_presenter;

import android.os.AsyncTask;

import com.evralix.mvp_biz.PersonDetailBiz;
import com.evralix.mvp_view.iview.IChangeCountryView;

/**
 * Stores the user's country ("code|name") on the server.
 */
public class ChangeCountryPresenter {

    private final IChangeCountryView view;
    private final PersonDetailBiz personDetailBiz = new PersonDetailBiz();

    public ChangeCountryPresenter(IChangeCountryView view) {
        this.view = view;
    }

    public void changeCountry(final String codeCountry) {
        view.onPreChange();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The field name is "country". The value is passed on exactly as the caller gave
                // it.
                return personDetailBiz.updateProfile("country", codeCountry);
            }

            @Override
            protected void onPostExecute(Integer code) {
                view.onChangeResult(code);
            }
        }.execute();
    }
}

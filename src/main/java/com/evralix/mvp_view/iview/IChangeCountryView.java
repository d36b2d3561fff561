package com.evralix.mvp_view.iview;

import java.util.List;

/**
 * Country change: respCode 0 means the server stored the new country.
 */
public interface IChangeCountryView {

    void onPreChange();

    void onChangeResult(int respCode);

    void hadGetAllCountry(List<String> countryName);
}
